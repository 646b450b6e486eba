package app.history;

import android.app.Activity;
import android.content.DialogInterface;
import p4.g_2;

/**
 * Listener that finishes the hosting activity of an AuthCodeFragment; both indices behave the
 * same.
 */
public final class ImportFinishListener implements DialogInterface.OnClickListener {
    public final int index;
    public final AuthCodeFragment fragment;

    public ImportFinishListener(AuthCodeFragment authCodeFragment, int i) {
        this.index = i;
        this.fragment = authCodeFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.index) {
            case 0:
                AuthCodeFragment authCodeFragment = this.fragment;
                g_2.f(authCodeFragment, "this$0");
                // A detached fragment has no activity, so the click then does nothing.
                Activity activity = authCodeFragment.l();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            default:
                AuthCodeFragment authCodeFragment2 = this.fragment;
                g_2.f(authCodeFragment2, "this$0");
                Activity activity2 = authCodeFragment2.l();
                if (activity2 != null) {
                    activity2.finish();
                    return;
                }
                return;
        }
    }
}
