/*
 * Closes the terms activity in one of two ways. Kind 0 handles a decline, and any other kind
 * finishes the activity as accepted.
 */
package app.callback;

import android.app.Activity;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.TermsActivity;
import com.seltavel.cloud.AcknowledgeConditionsOfUseReason;

import kotlin.jvm.internal.Intrinsics;

public final class TermsRunnable implements Runnable {
    public final int kind;
    public final TermsActivity owner;

    public TermsRunnable(TermsActivity termsActivity, int kind) {
        this.kind = kind;
        this.owner = termsActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TermsActivity termsActivity = this.owner;
                Intrinsics.checkNotNullParameter(termsActivity, "this$0");
                // When the terms were updated, a decline asks for confirmation in a dialog that
                // has a cancel button and an ActionClickListener with kind 6. In every other case
                // the activity finishes without a result set here.
                if (TermsActivity.acknowledgeReason == AcknowledgeConditionsOfUseReason.updated) {
                    PasscodeActivity2.showResourceDialog(termsActivity, R.string.terms_notagree_1, R.string.terms_notagree_2, new ActionClickListener(6, termsActivity), termsActivity.getString(android.R.string.cancel), null, 100);
                } else {
                    termsActivity.finish();
                }
                return;
            default:
                Activity activity = this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // RESULT_OK, so the caller sees agreement.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
        }
    }
}
