package app.callback;

import app.fido.log.PreferenceStore;
import app.history.BaseSigningFragment;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.fragment.SignCloudFragment;

import java.util.function.Consumer;

/**
 * SignCloudFragment's client callbacks: kind 4 takes checkConnect's answer (a Boolean), keeps it
 * as the CLOUD_CONNECTED preference and tells the user; kinds 0 to 3 take the client's error
 * (checkConnect, the history request, disconnect, account deletion) and show it. Written from its
 * callers.
 */
public final class FragmentCallback implements Consumer {
    public final SignCloudFragment fragment;
    public final int kind;

    public FragmentCallback(SignCloudFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        if (kind == 4) {
            boolean connected = Boolean.TRUE.equals(value);
            PreferenceStore.putBoolean("CLOUD_CONNECTED", connected);
            BaseSigningFragment.showAlertByResources(fragment, R.string.ccia_title_sign_cloud, connected ? R.string.ccia_cloud_connected : R.string.ccia_cloud_not_connected, null, null, 124);
        } else {
            fragment.showError((Exception) value, R.string.ccia_title_sign_cloud, null);
        }
    }
}
