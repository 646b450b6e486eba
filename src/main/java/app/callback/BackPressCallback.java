package app.callback;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.fendetra.ccia.ui.activity.MainActivity;

/**
 * Back press handler of the ccia screens, written from its callers: kind 0 (every PasscodeActivity2)
 * finishes the activity, kind 1 (MainActivity) closes the drawer first.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final Activity activity;
    public final int kind;

    public BackPressCallback(Activity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void handleOnBackPressed() {
        if (kind == 1) {
            ((MainActivity) activity).handleBackPress();
        } else {
            activity.finish();
        }
    }
}
