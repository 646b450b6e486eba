/*
 * Takes a PIN and a password as a two-argument callback and exports the certificate at a fixed
 * list position through the view model's cloud client. The activity, position and export callback
 * are fixed at construction. The operation, target path and connection state are read from the
 * activity and its view model only when accept runs. The message dialog titled with the current
 * operation appears before the connection check, so it is shown even when nothing is exported.
 */
package app.callback;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.CloudTaskBiConsumer;
import com.seltavel.cloud.models.CertificateInfo;

import app.auth.CertificateViewModel;
import kotlin.jvm.internal.Intrinsics;
import model.CloudCertOperation;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class CertExportCallbackConsumer implements BiConsumer {
    public final CloudCertListActivity activity;
    /**
     * Index into the view model's certificate list, looked up only when accept runs, so it must
     * still point at the intended entry at that moment.
     */
    public final int position;
    public final Consumer exportCallback;

    public CertExportCallbackConsumer(CloudCertListActivity cloudCertListActivity, int i, Consumer exportCallback) {
        this.activity = cloudCertListActivity;
        this.position = i;
        this.exportCallback = exportCallback;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        // Both arguments are cast to String, so any other type throws ClassCastException, and a
        // null PIN or password then fails the non-null checks below.
        String pin = (String) obj;
        String pw = (String) obj2;
        CloudCertListActivity cloudCertListActivity = this.activity;
        Intrinsics.checkNotNullParameter(cloudCertListActivity, "this$0");
        Consumer exportCallback = this.exportCallback;
        Intrinsics.checkNotNullParameter(pin, "pin");
        Intrinsics.checkNotNullParameter(pw, "pw");
        CloudCertOperation certOperation2 = cloudCertListActivity.mOperation;
        if (certOperation2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mOperation");
            throw null;
        }
        cloudCertListActivity.showMessageDialog(certOperation2.getTitle(), cloudCertListActivity.getString(2131951944));
        CertificateViewModel viewModel = cloudCertListActivity.getViewModel();
        String str = cloudCertListActivity.mPath;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPath");
            throw null;
        }
        // When the client is not connected, nothing is exported and no callback is
        // run.
        if (viewModel.isConnected()) {
            CertificateInfo info = viewModel.getCertificate(this.position);
            CloudTaskBiConsumer cloudTaskBiConsumer = new CloudTaskBiConsumer(4, viewModel, str);
            Client client = viewModel.client;
            if (client != null) {
                // Only this one certificate's id is sent, in a one-element array; a null client
                // skips the export without any error.
                client.exportCertificate(new String[]{info.getId()}, pin, pw, cloudTaskBiConsumer, exportCallback);
            }
        }
    }
}
