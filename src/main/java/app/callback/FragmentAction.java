package app.callback;

import app.fido.log.PreferenceStore;
import app.history.BaseSigningFragment;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.fragment.SignCloudFragment;

/**
 * SignCloudFragment's completions: kind 2 after disconnect, kind 3 after the account was deleted
 * (both leave the app not connected, CLOUD_CONNECTED false, and say it is done); kind 0 follows the
 * dialog of a client that can't start (nothing more to do). Written from its callers.
 */
public final class FragmentAction implements Runnable {
    public final SignCloudFragment fragment;
    public final int kind;

    public FragmentAction(SignCloudFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 2 || kind == 3) {
            PreferenceStore.putBoolean("CLOUD_CONNECTED", false);
            BaseSigningFragment.showAlertByResources(fragment, R.string.ccia_title_sign_cloud, R.string.ccia_cloud_done, null, null, 124);
        }
    }
}
