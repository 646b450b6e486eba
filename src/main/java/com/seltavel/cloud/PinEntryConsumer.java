/*
 * Handles the value that follows a PIN or session step, in one of three ways chosen by type. Types
 * 0 and 1 forward a captured string, index, RunOnResult and consumer, plus the incoming
 * UserSession, to Client.requestBillTrail or Client.sendBillTrail. Any other type treats the
 * incoming value as a PIN and requests one certificate through the activity's view model client.
 */
package com.seltavel.cloud;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.seltavel.cloud.models.CertificateInfo;

import app.fido.util.ButtonPanelBinding;
import app.callback.ExportCallback;
import app.auth.CertificateViewModel;

import java.util.function.Consumer;

public final class PinEntryConsumer implements Consumer {
    // Selects which handler this instance forwards to.
    public final int type;
    public final Object target;
    public final int index;
    public final Object extra;
    public final Consumer callback;

    public PinEntryConsumer(Object obj, int i, Object obj2, Consumer consumer, int i2) {
        this.type = i2;
        this.target = obj;
        this.index = i;
        this.extra = obj2;
        this.callback = consumer;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Client.requestBillTrail((String) this.target, this.index, (RunOnResult) this.extra, this.callback, (UserSession) obj);
                return;
            case 1:
                Client.sendBillTrail((String) this.target, this.index, (RunOnResult) this.extra, this.callback, (UserSession) obj);
                return;
            default:
                {
                    String pin = (String) obj;
                    CloudCertListActivity activity = (CloudCertListActivity) this.target;
                    ButtonPanelBinding binding = (ButtonPanelBinding) this.extra;
                    ExportCallback exportCallback = (ExportCallback) this.callback;
                    // The progress call runs before the connection check, whatever that check
                    // decides.
                    activity.setProgressVisibility(0);
                    CertificateViewModel viewModel = activity.getViewModel();
                    // When the view model is not connected, or its client field is null, the
                    // branch returns without issuing a request.
                    if (viewModel.isConnected()) {
                        // index picks the certificate whose id is sent, as a one-element array, to
                        // getCertificate.
                        CertificateInfo info = viewModel.getCertificate(this.index);
                        // Built with type 3 around the view model and binding, and handed to
                        // getCertificate beside the export callback.
                        CloudTaskBiConsumer taskCallback = new CloudTaskBiConsumer(3, viewModel, binding);
                        Client client = viewModel.client;
                        if (client != null) {
                            client.getCertificate(new String[]{info.getId()}, pin, binding, taskCallback, exportCallback);
                        }
                    }
                    return;
                }
        }
    }
}
