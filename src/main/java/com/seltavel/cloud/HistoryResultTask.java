/*
 * Defers delivery of a certificate history response: run takes no arguments, so the consumer and
 * response are captured at construction. run then passes both to Client.acceptCertificateHistory
 * for type 0, or to Client.deliverCertificateHistory for any other type.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.CertificateHistoryResponse;

import java.util.function.Consumer;

public final class HistoryResultTask implements Runnable {
    // Selects which Client callback this instance forwards to.
    public final int type;
    public final Consumer callback;
    public final CertificateHistoryResponse value;

    public HistoryResultTask(Consumer consumer, CertificateHistoryResponse response, int i) {
        this.type = i;
        this.callback = consumer;
        this.value = response;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                Client.acceptCertificateHistory(this.callback, this.value);
                return;
            default:
                Client.deliverCertificateHistory(this.callback, this.value);
                return;
        }
    }
}
