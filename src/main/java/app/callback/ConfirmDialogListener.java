/*
 * Dialog button handler shared by several screens; kind decides how the three stored objects are
 * cast and used. Kind 0 finishes CertIssueActivity with a result intent. Kinds 1 and 2 end
 * CloudCertListActivity or UniSignActivity through finishWithResult, unless the message contains
 * "3101". Kind 3 and any other kind ask a SignCloudFragment's cloud client to disconnect or to
 * delete the account. The stored objects must match the kind, or the casts throw
 * ClassCastException.
 */
package app.callback;

import java.util.function.Consumer;
import android.content.DialogInterface;
import android.content.Intent;

import com.fendetra.ccia.ui.activity.CertIssueActivity;
import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.fendetra.ccia.ui.activity.UniSignActivity;
import com.fendetra.ccia.ui.fragment.SignCloudFragment;
import com.seltavel.cloud.Client;

import java.io.Serializable;

import app.auth.CertViewModel;
import app.auth.SignerClientViewModel;


import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    /**
     * Besides choosing the branch, kind fixes the runtime types expected in owner, primary and
     * secondary.
     */
    public final int kind;

    public final Object owner;

    public final Object primary;

    public final Object secondary;

    /**
     * Generic constructor: obj becomes owner, obj2 primary and obj3 secondary.
     * CertIssueResultHandler uses this form.
     */
    public ConfirmDialogListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.owner = obj;
        this.primary = obj2;
        this.secondary = obj3;
    }

    /**
     * The argument order differs from the generic constructor: the string comes first and becomes
     * primary, and the activity comes second and becomes owner.
     */
    public ConfirmDialogListener(String str, PasscodeActivity2 passcodeActivity2, Integer num, int i) {
        this.kind = i;
        this.primary = str;
        this.owner = passcodeActivity2;
        this.secondary = num;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Object obj = this.secondary;
        Object obj2 = this.primary;
        Object obj3 = this.owner;
        switch (this.kind) {
            case 0:
                int i = CertIssueActivity.DEFAULT_STATE;
                CertIssueActivity certIssueActivity = (CertIssueActivity) obj3;
                Intrinsics.checkNotNullParameter(certIssueActivity, "this$0");
                String msg = (String) obj2;
                Intrinsics.checkNotNullParameter(msg, "$msg");
                Intent intent = new Intent();
                // The view model value is cast to Serializable to select that putExtra overload.
                intent.putExtra("resultState", (Serializable) certIssueActivity.getViewModel().isVisible.getValue());
                intent.putExtra("result", msg);
                Integer num = (Integer) obj;
                // The result code must be non-null; a null secondary throws here before any result
                // is set.
                Intrinsics.checkNotNull(num);
                certIssueActivity.setResult(num.intValue(), intent);
                certIssueActivity.finish();
                return;
            case 1:
                String msg2 = (String) obj2;
                Intrinsics.checkNotNullParameter(msg2, "$msg");
                CloudCertListActivity cloudCertListActivity = (CloudCertListActivity) obj3;
                Intrinsics.checkNotNullParameter(cloudCertListActivity, "this$0");
                // A message containing "3101" closes the dialog with no further action; any other
                // message ends the screen with that result.
                if (!StringsKt.contains((CharSequence) msg2, (CharSequence) "3101", false)) {
                    // A null result code throws before finishWithResult is called.
                    Integer num2 = (Integer) obj;
                    Intrinsics.checkNotNull(num2);
                    cloudCertListActivity.finishWithResult(num2, msg2);
                    return;
                }
                return;
            case 2:
                int i3 = UniSignActivity.DEFAULT_STATE;
                String msg3 = (String) obj2;
                Intrinsics.checkNotNullParameter(msg3, "$msg");
                UniSignActivity uniSignActivity = (UniSignActivity) obj3;
                Intrinsics.checkNotNullParameter(uniSignActivity, "this$0");
                // The "3101" rule is the same as in kind 1.
                if (!StringsKt.contains((CharSequence) msg3, (CharSequence) "3101", false)) {
                    Integer num3 = (Integer) obj;
                    Intrinsics.checkNotNull(num3);
                    uniSignActivity.finishWithResult(num3, msg3);
                    return;
                }
                return;
            case 3:
                SignCloudFragment signCloudFragment = (SignCloudFragment) obj3;
                Intrinsics.checkNotNullParameter(signCloudFragment, "this$0");
                Runnable onSuccessListener = (Runnable) obj2;
                Consumer<Exception> onFailureListener = (Consumer<Exception>) obj;
                // If there is no connection or no client, nothing happens and neither listener is
                // ever called.
                SignerClientViewModel cloudViewModel = signCloudFragment.getCloudViewModel();
                if (cloudViewModel.isConnected()) {
                    Client client = cloudViewModel.client;
                    if (client != null) {
                        // The success Runnable and failure Consumer are passed to disconnect
                        // unchanged.
                        client.disconnect(onSuccessListener, onFailureListener);
                        return;
                    }
                    return;
                }
                return;
            default:
                SignCloudFragment signCloudFragment2 = (SignCloudFragment) obj3;
                Intrinsics.checkNotNullParameter(signCloudFragment2, "this$0");
                Runnable onSuccessListener2 = (Runnable) obj2;
                Consumer<Exception> onFailureListener2 = (Consumer<Exception>) obj;
                SignerClientViewModel cloudViewModel2 = signCloudFragment2.getCloudViewModel();
                if (cloudViewModel2.isConnected()) {
                    Client client2 = cloudViewModel2.client;
                    if (client2 != null) {
                        // The guards are the same as in kind 3, but the client is asked to delete
                        // the account instead of disconnecting.
                        client2.deleteAccount(onSuccessListener2, onFailureListener2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
