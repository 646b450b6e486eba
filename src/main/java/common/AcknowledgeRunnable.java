package common;

import android.content.Intent;

import app.callback.PasscodeActivity2;

import com.fendetra.ccia.ui.activity.TermsActivity;
import com.seltavel.cloud.AcknowledgeConditionsOfUseReason;

import java.util.function.BiConsumer;

/**
 * The cloud client's request to acknowledge the conditions of use (kind 7, from its delegate screen),
 * written from its callers: hands the agree callback and the reason to TermsActivity through its
 * static fields and opens that screen.
 */
public final class AcknowledgeRunnable implements Runnable {
    public final PasscodeActivity2 activity;
    public final BiConsumer agree;
    public final AcknowledgeConditionsOfUseReason reason;
    public final int kind;

    public AcknowledgeRunnable(PasscodeActivity2 activity, BiConsumer agree, AcknowledgeConditionsOfUseReason reason, int kind) {
        this.activity = activity;
        this.agree = agree;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TermsActivity.resultCallback = agree;
        TermsActivity.acknowledgeReason = reason;
        activity.startActivity(new Intent(activity, TermsActivity.class));
    }
}
