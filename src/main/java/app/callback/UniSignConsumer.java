/*
 * Receives a password string and, depending on the variant, starts a revoke or an update of one
 * certificate through UniSignActivity's view model. Before the call it shows a message dialog
 * titled by the activity's current operation. The target string and the integer code come from
 * Kotlin Ref holders that are read only when accept runs, so whatever was stored in them by then
 * is what gets used.
 */
package app.callback;

import kotlin.jvm.internal.Ref;
import com.fendetra.ccia.ui.activity.UniSignActivity;

import java.util.function.Consumer;

import app.auth.CertViewModel;
import app.crypto.DataEntry;
import model.CertOperation;

public final class UniSignConsumer implements Consumer {
    // 0: revoke the certificate, anything else: update it
    public final int variant;
    public final UniSignActivity activity;
    public final Ref.ObjectRef holder;
    public final Ref.IntRef intHolder;
    public final DataEntry cert;

    public UniSignConsumer(UniSignActivity uniSignActivity, Ref.ObjectRef resultHolder, Ref.IntRef intHolder, DataEntry dataEntry, int i2) {
        this.variant = i2;
        this.activity = uniSignActivity;
        this.holder = resultHolder;
        this.intHolder = intHolder;
        this.cert = dataEntry;
    }

    /**
     * Passes the holder's string, the holder's int, the certificate and the password to
     * revokeCert, in that order; a holder element that is not a String fails the cast.
     */
    private final void onOperationWithPassword(String str) {
        CertOperation certOperation = this.activity.mOperation;
        this.activity.showMessageDialog(certOperation.getTitle(), this.activity.getString(2131951989));
        CertViewModel n = this.activity.getViewModel();
        Object t = this.holder.element;
        n.revokeCert((String) t, this.intHolder.element, this.cert, str);
    }

    /**
     * Mirrors the revoke path, with its own message resource, and calls updateCert with the same
     * arguments in the same order.
     */
    private final void onUpdateFromPassword(String str) {
        CertOperation certOperation = this.activity.mOperation;
        this.activity.showMessageDialog(certOperation.getTitle(), this.activity.getString(2131951984));
        CertViewModel n = this.activity.getViewModel();
        Object t = this.holder.element;
        n.updateCert((String) t, this.intHolder.element, this.cert, str);
    }

    @Override
    public final void accept(Object obj) {
        int i2 = this.variant;
        switch (i2) {
            case 0:
                onOperationWithPassword((String) obj);
                return;
            default:
                onUpdateFromPassword((String) obj);
                return;
        }
    }
}
