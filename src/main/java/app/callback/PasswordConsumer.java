/*
 * Takes the password entered for a certificate and starts a view-model operation on it: kind 0
 * revokes the certificate, and any other kind updates it. Both paths first show a message dialog
 * titled with the activity's current operation. They then pass the view model the string held in
 * the ObjectRef, the int in the IntRef, the certificate and the password.
 */
package app.callback;

import app.auth.CertViewModel;
import app.crypto.DataEntry;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.CertListActivity;

import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import model.CertOperation;

public final class PasswordConsumer implements Consumer {
    public final int kind;
    public final CertListActivity activity;
    /**
     * Both Ref holders are read when accept runs, not at construction, so values written to
     * element later are the ones used.
     */
    public final Ref.ObjectRef callback;
    public final Ref.IntRef item;
    public final DataEntry certificate;

    public PasswordConsumer(CertListActivity certListActivity, Ref.ObjectRef callback, Ref.IntRef item, DataEntry certificate, int kind) {
        this.kind = kind;
        this.activity = certListActivity;
        this.callback = callback;
        this.item = item;
        this.certificate = certificate;
    }

    @Override
    public final void accept(Object pw) {
        switch (this.kind) {
            case 0:
                CertListActivity activity = this.activity;
                CertListActivity certListActivity = activity;
                Ref.ObjectRef callback = this.callback;
                Ref.IntRef item = this.item;
                DataEntry certificate = this.certificate;
                int state = CertListActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(certListActivity, "this$0");
                Intrinsics.checkNotNullParameter(certificate, "$cert");
                // The password must be a non-null String: null throws here before any dialog
                // appears, and a non-String value fails the cast.
                Intrinsics.checkNotNullParameter((String) pw, "pw");
                // mOperation must be set before a password arrives, or an uninitialized-property
                // exception is thrown instead of revoking.
                CertOperation certOperation = certListActivity.mOperation;
                if (certOperation == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                    throw null;
                }
                // The message dialog is shown before revokeCert is called.
                certListActivity.showMessageDialog(certOperation.getTitle(), certListActivity.getString(R.string.msg_revoking));
                CertViewModel viewModel = certListActivity.getViewModel();
                Object obj = callback.element;
                // The ObjectRef must hold a non-null value, which is passed on as a String.
                Intrinsics.checkNotNullExpressionValue(obj, "element");
                viewModel.revokeCert((String) obj, item.element, certificate, (String) pw);
                break;
            default:
                CertListActivity activity1 = this.activity;
                CertListActivity certListActivity2 = activity1;
                Ref.ObjectRef callback2 = this.callback;
                Ref.IntRef item2 = this.item;
                DataEntry certificate2 = this.certificate;
                int state2 = CertListActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(certListActivity2, "this$0");
                Intrinsics.checkNotNullParameter(certificate2, "$cert");
                Intrinsics.checkNotNullParameter((String) pw, "pw");
                CertOperation certOperation2 = certListActivity2.mOperation;
                if (certOperation2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                    throw null;
                }
                // Same sequence as revoking, with a different message resource and updateCert in
                // place of revokeCert.
                certListActivity2.showMessageDialog(certOperation2.getTitle(), certListActivity2.getString(2131951984));
                CertViewModel viewModel2 = certListActivity2.getViewModel();
                Object obj2 = callback2.element;
                Intrinsics.checkNotNullExpressionValue(obj2, "element");
                viewModel2.updateCert((String) obj2, item2.element, certificate2, (String) pw);
                break;
        }
    }
}
