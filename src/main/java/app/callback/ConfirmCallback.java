package app.callback;

import android.content.DialogInterface;

import app.auth.CertificateViewModel;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.models.CertificateInfo;

import java.util.function.Consumer;

/**
 * The OK of the delete confirmation in CloudCertListActivity (ToolbarHolder kind 13, ordinal 4):
 * the certificate of the tapped row is deleted on the cloud server; the client then runs
 * onSuccess or onError. Nothing is sent while the view model is not ready. Written from its caller.
 */
public final class ConfirmCallback implements DialogInterface.OnClickListener {
    public final CloudCertListActivity activity;
    public final int position;
    public final Runnable onSuccess;
    public final Consumer<Exception> onError;

    public ConfirmCallback(CloudCertListActivity activity, int position, Runnable onSuccess, Consumer<Exception> onError) {
        this.activity = activity;
        this.position = position;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setProgressVisibility(0);
        CertificateViewModel viewModel = activity.getViewModel();
        if (!viewModel.isConnected()) {
            return;
        }
        CertificateInfo info = viewModel.getCertificate(position);
        Client client = viewModel.client;
        if (client != null) {
            client.deleteCertificate(new String[]{info.getId()}, onSuccess, onError);
        }
    }
}
