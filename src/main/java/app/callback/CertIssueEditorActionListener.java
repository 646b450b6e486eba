/*
 * Moves keyboard focus through the certificate-issue form when the soft keyboard's action key is
 * used. Kind 0 reacts to the Next action by focusing the username field. Any other kind reacts to
 * the Done action by focusing the password field. Returning true consumes the action; other action
 * ids return false so the editor's default handling runs.
 */
package app.callback;

import android.view.KeyEvent;
import android.widget.TextView;

import com.fendetra.ccia.ui.activity.CertIssueActivity;

import app.ui.binding.CertIssueBinding;

import kotlin.jvm.internal.Intrinsics;

public final class CertIssueEditorActionListener implements TextView.OnEditorActionListener {

    public final int kind;

    public final CertIssueActivity activity;

    public CertIssueEditorActionListener(CertIssueActivity certIssueActivity, int i) {
        this.kind = i;
        this.activity = certIssueActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                int i2 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // 5 is EditorInfo.IME_ACTION_NEXT; any other action is left unhandled.
                if (i != 5) {
                    return false;
                }
                CertIssueBinding binding = this.activity.binding;
                // binding is late-initialized, so an action that arrives before it is assigned
                // throws rather than returning false.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.usernameInput.requestFocus();
                return true;
            default:
                int i3 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // 6 is EditorInfo.IME_ACTION_DONE.
                if (i != 6) {
                    return false;
                }
                CertIssueBinding binding2 = this.activity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding2.passwordInput.requestFocus();
                return true;
        }
    }
}
