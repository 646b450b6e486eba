/*
 * One click listener class that serves two roles, chosen by which constructor is used. The
 * AlertDialog and CertMoveActivity constructor makes a button that dismisses the dialog and then
 * finishes the activity. The CertificateViewHolder constructor makes a list item click that
 * forwards the row's entry to the holder's listener. The two untyped fields hold the pair for
 * whichever role applies, and onClick casts them back.
 */
package app.callback;

import android.view.View;

import com.fendetra.ccia.ui.activity.CertMoveActivity;

import app.crypto.DataEntry;
import app.list.CertificateClickListener;
import app.list.CertificateViewHolder;

public final class DialogOrItemClickListener implements View.OnClickListener {
    // 0: dialog button that closes the activity, 1: certificate list item click
    public final int variant;
    public final Object first;
    public final Object second;

    /**
     * Variant is fixed at 1 whatever int is passed, and onClick handles it in its default branch.
     */
    public DialogOrItemClickListener(CertificateViewHolder certificateViewHolder, int i2, DataEntry dataEntry) {
        this.variant = 1;
        this.first = certificateViewHolder;
        this.second = dataEntry;
    }

    @Override
    public final void onClick(View view) {
        int i2 = this.variant;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (i2) {
            case 0:
                int i3 = CertMoveActivity.moveRequestCode;
                ((androidx.appcompat.app.AlertDialog) obj2).dismiss();
                ((CertMoveActivity) obj).finish();
                return;
            default:
                CertificateViewHolder certificateViewHolder = (CertificateViewHolder) obj2;
                DataEntry dataEntry = (DataEntry) obj;
                // The listener is read at click time, so one assigned after binding still gets
                // clicks; while it is null a tap does nothing.
                CertificateClickListener listener = certificateViewHolder.listener;
                if (listener != null) {
                    View itemView = certificateViewHolder.itemView;
                    listener.onCertificateClick(itemView, dataEntry);
                }
                return;
        }
    }

    public DialogOrItemClickListener(androidx.appcompat.app.AlertDialog alertDialog, CertMoveActivity certMoveActivity) {
        this.variant = 0;
        this.first = alertDialog;
        this.second = certMoveActivity;
    }
}
