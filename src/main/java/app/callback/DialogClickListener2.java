/*
 * Handles a button press in a dialog shown over the certificate-list activity. Kind 0 closes the
 * activity; any other kind opens the password screen for the activity's current certificate
 * operation.
 */
package app.callback;

import android.content.DialogInterface;
import android.content.Intent;

import com.fendetra.ccia.ui.activity.CertListActivity;
import com.fendetra.ccia.ui.activity.PasswordActivity;

import kotlin.jvm.internal.Intrinsics;

import model.CertOperation;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final CertListActivity activity;

    public DialogClickListener2(CertListActivity certListActivity, int kind) {
        this.kind = kind;
        this.activity = certListActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                CertListActivity certListActivity = this.activity;
                int state = CertListActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(certListActivity, "this$0");
                certListActivity.finish();
                break;
            default:
                CertListActivity certListActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(certListActivity2, "this$0");
                // The operation must be set before this dialog can be answered; otherwise an
                // uninitialized-property exception is thrown and nothing is launched.
                CertOperation certOperation = certListActivity2.mOperation;
                if (certOperation == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                    throw null;
                }
                Intent intent = new Intent(certListActivity2, PasswordActivity.class);
                // The operation travels under the key "CERT_OPERATION", so the password screen
                // must read it with that same key.
                intent.putExtra("CERT_OPERATION", certOperation);
                // Starting through the activity's launcher sends the password screen's result to
                // the callback registered with that launcher, not back to this listener.
                certListActivity2.launcher.launch(intent);
                break;
        }
    }
}
