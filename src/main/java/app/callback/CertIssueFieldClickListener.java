/*
 * Click handler for the certificate-issue password fields that passes the tapped field to the
 * activity's attachEditText. Kind 0 passes the password input; any other kind passes the
 * confirmation input. Both kinds read the activity's binding, which must be assigned before a
 * click arrives, or an UninitializedPropertyAccessException is thrown.
 */
package app.callback;

import android.view.View;

import com.fendetra.ccia.ui.activity.CertIssueActivity;
import com.google.android.material.textfield.TextInputEditText;

import app.ui.binding.CertIssueBinding;

import kotlin.jvm.internal.Intrinsics;

public final class CertIssueFieldClickListener implements View.OnClickListener {

    public final int kind;

    public final CertIssueActivity activity;

    public CertIssueFieldClickListener(CertIssueActivity certIssueActivity, int i) {
        this.kind = i;
        this.activity = certIssueActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CertIssueBinding binding = this.activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The label "editPw" only appears in the null-check exception message; the field
                // actually read is passwordInput.
                TextInputEditText textInputEditText = binding.passwordInput;
                Intrinsics.checkNotNullExpressionValue(textInputEditText, "editPw");
                // attachEditText decides what is done with the field; this listener only chooses
                // which field it receives.
                this.activity.attachEditText(textInputEditText);
                return;
            default:
                int i2 = CertIssueActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CertIssueBinding binding2 = this.activity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The same pattern applies to the confirmation field, labelled "editPwConfirm" in
                // the check message.
                TextInputEditText textInputEditText2 = binding2.confirmInput;
                Intrinsics.checkNotNullExpressionValue(textInputEditText2, "editPwConfirm");
                this.activity.attachEditText(textInputEditText2);
                return;
        }
    }
}
