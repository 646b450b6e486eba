/*
 * Handles, on the given looper, the reply to a PC-connect request carried in a Message. It first
 * closes the activity's secondary dialog. It then reads a ResponseBody from the bundle key "Body"
 * and shows a network-error, success or failure dialog under the certificate-issue title.
 */
package app.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.PcConnectActivity;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.fendetra.messagerelay.model.ResponseBody;

public final class PcConnectHandler extends Handler {
    public final PcConnectActivity activity;
    public final Ref.ObjectRef callback;

    public PcConnectHandler(PcConnectActivity activity, Ref.ObjectRef callback, Looper looper) {
        super(looper);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void handleMessage(Message message) {
        final PcConnectActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(message, "msg");
        activity.dismissSecondaryDialog();
        Bundle data = message.getData();
        Serializable serializable = data != null ? data.getSerializable("Body") : null;
        // A message with no bundle or no "Body" entry gets the network-error dialog.
        if (serializable == null) {
            PasscodeActivity2.showResourceDialog(this.activity, R.string.title_certissue, R.string.msg_network, null, null, null, 124);
            return;
        }
        final ResponseBody responseBody = (ResponseBody) serializable;
        // Success needs both dataIntegrity and status 200. Only this dialog gets a listener:
        // DialogClickListener kind 5, which is given the shared ObjectRef and the activity.
        if (responseBody.dataIntegrity && responseBody.mStatus == 200) {
            PasscodeActivity2.showResourceDialog(this.activity, R.string.title_certissue, R.string.msg_savecert_pc, new DialogClickListener(5, this.callback, activity), null, null, 116);
            return;
        }
        // Status 404 with message "x" gives the base text followed by "\n[404] x"; status 0 leaves
        // the base text alone.
        String string = responseBody.mStatus != 0 ? activity.getString(R.string.msg_savecert_pc2) + "\n[" + responseBody.mStatus + "] " + responseBody.mMessage : activity.getString(R.string.msg_savecert_pc2);
        PasscodeActivity2.showSimpleDialog(activity, activity.getString(R.string.title_certissue), string, null, null, null, 124);
    }
}
