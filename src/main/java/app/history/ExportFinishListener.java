/*
 * Dialog click listener that closes the activity hosting an ExportV2Fragment.
 */
package app.history;

import android.app.Activity;
import android.content.DialogInterface;
import kotlin.jvm.internal.Intrinsics;

public final class ExportFinishListener implements DialogInterface.OnClickListener {
    public final int index;
    public final ExportV2Fragment fragment;

    public ExportFinishListener(ExportV2Fragment exportV2Fragment, int i) {
        this.index = i;
        this.fragment = exportV2Fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // All three index branches behave the same. The clicked button i is ignored, and the
        // fragment's activity is finished if it is still attached. getActivity returns null once
        // the fragment is detached, so a late click does nothing instead of throwing.
        switch (this.index) {
            case 0:
                ExportV2Fragment exportV2Fragment = this.fragment;
                Intrinsics.checkNotNullParameter(exportV2Fragment, "this$0");
                Activity activity = exportV2Fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            case 1:
                ExportV2Fragment exportV2Fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(exportV2Fragment2, "this$0");
                Activity activity2 = exportV2Fragment2.getActivity();
                if (activity2 != null) {
                    activity2.finish();
                    return;
                }
                return;
            default:
                ExportV2Fragment exportV2Fragment3 = this.fragment;
                Intrinsics.checkNotNullParameter(exportV2Fragment3, "this$0");
                Activity activity3 = exportV2Fragment3.getActivity();
                if (activity3 != null) {
                    activity3.finish();
                    return;
                }
                return;
        }
    }
}
