package app.callback;

import com.fendetra.ccia.ui.fragment.SignCloudFragment;
import com.seltavel.cloud.UserInfo;

import java.util.function.Consumer;

/**
 * SignCloudFragment's user-info request: kind 0 shows the user's name and phone number under the
 * given title, kind 1 shows the client's error under it. Written from its caller.
 */
public final class StringFragmentCallback implements Consumer {
    public final SignCloudFragment fragment;
    public final String title;
    public final int kind;

    public StringFragmentCallback(SignCloudFragment fragment, String title, int kind) {
        this.fragment = fragment;
        this.title = title;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        PasscodeActivity2 host = fragment.getDialogHost();
        if (host == null) {
            return;
        }
        if (kind == 0) {
            UserInfo info = (UserInfo) value;
            PasscodeActivity2.showSimpleDialog(host, title, info.getName() + "\n" + info.getPhoneNumber(), null, null, null, 116);
        } else {
            host.handleCloudError((Exception) value, title, null);
        }
    }
}
