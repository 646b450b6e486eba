package app.callback;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fendetra.ccia.ui.activity.MainActivity;

import app.fido.util.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity, int i) {
        this.type = i;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                int i2 = MainActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                break;
            default:
                int i3 = MainActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // The link is started through AppUtils.startActivitySafely rather than a plain
                // startActivity; the activity stays open in this branch.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + this.activity.getPackageName()));
                AppUtils.startActivitySafely(this.activity, intent);
                break;
        }
    }
}
