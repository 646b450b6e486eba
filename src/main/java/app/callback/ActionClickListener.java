/*
 * Turns a dialog button press into one follow-up action, chosen by the integer kind and applied to
 * the target captured with it. Each kind expects its own target type: a nullable Runnable for 0,
 * the biometric screen for 1, the certificate manage, move and cloud list screens for 2 to 4, an
 * acknowledgement runnable for 5, and the terms screen for any other value. A kind paired with the
 * wrong target fails with a ClassCastException when the button is pressed, not when the listener
 * is built.
 */
package app.callback;

import android.content.DialogInterface;

import com.fendetra.ccia.ui.activity.BiometricActivity;
import com.fendetra.ccia.ui.activity.CertManageActivity;
import com.fendetra.ccia.ui.activity.CertMoveActivity;
import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.fendetra.ccia.ui.activity.MainActivity;
import com.fendetra.ccia.ui.activity.TermsActivity;

import app.fido.passcode.BiometricPromptCompat;
import common.AcknowledgeRunnable;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; values outside 0 to 5, negative ones included, all take the
     * default branch.
     */
    public final int kind;
    /**
     * Held as Object so one listener class can serve several screens; onClick casts it according
     * to kind.
     */
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                // A null runnable means the press only dismisses the dialog, with no further work.
                Runnable runnable = (Runnable) target;
                if (runnable != null) {
                    runnable.run();
                }
                break;
            }
            case 1: {
                int requestCode = BiometricActivity.DEFAULT_FLAG;
                BiometricActivity activity = (BiometricActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The flag is cleared before the prompt is shown again, so the retry starts from
                // the unchecked state.
                activity.checked = false;
                BiometricPromptCompat biometricManager = activity.mBiometricMgr;
                // A press before mBiometricMgr is assigned throws instead of silently skipping the
                // retry.
                if (biometricManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBiometricMgr");
                    throw null;
                }
                biometricManager.authenticate();
                break;
            }
            case 2: {
                int requestCode = CertManageActivity.REQUEST_CODE;
                CertManageActivity activity = (CertManageActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 3: {
                int requestCode = CertMoveActivity.REQUEST_CODE;
                CertMoveActivity activity = (CertMoveActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 4: {
                CloudCertListActivity activity = (CloudCertListActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
            case 5: {
                int requestCode = MainActivity.NO_FLAG;
                ((AcknowledgeRunnable) target).run();
                break;
            }
            default: {
                TermsActivity activity = (TermsActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                break;
            }
        }
    }
}
