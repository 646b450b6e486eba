/*
 * Dialog click listener that closes the activity hosting an AuthCodeFragment.
 */
package app.history;

import android.app.Activity;
import android.content.DialogInterface;
import kotlin.jvm.internal.Intrinsics;

public final class ImportFinishListener implements DialogInterface.OnClickListener {
    public final int index;
    public final AuthCodeFragment fragment;

    public ImportFinishListener(AuthCodeFragment authCodeFragment, int i) {
        this.index = i;
        this.fragment = authCodeFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Both branches are identical. The button index i is ignored, and the activity is finished
        // only if getActivity still returns one, so a click after detachment is a no-op.
        switch (this.index) {
            case 0:
                AuthCodeFragment authCodeFragment = this.fragment;
                Intrinsics.checkNotNullParameter(authCodeFragment, "this$0");
                Activity activity = authCodeFragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            default:
                AuthCodeFragment authCodeFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(authCodeFragment2, "this$0");
                Activity activity2 = authCodeFragment2.getActivity();
                if (activity2 != null) {
                    activity2.finish();
                    return;
                }
                return;
        }
    }
}
