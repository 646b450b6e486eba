/*
 * A BiConsumer that binds a client, certificate ids, two holders and two follow-up callbacks. It
 * hands them, with the incoming session and PlainResponse, to Client.onExportChallenge.
 * ContinuationConsumer type 0 takes an instance of it as its second value.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.PlainResponse;

import java.util.function.BiConsumer;

public final class ResultDispatcher implements BiConsumer {
    public final Client client;
    public final String[] ids;
    public final Holder storageKey;
    public final Holder secretKey;
    /**
     * Typed as CertificateBiConsumer, so the follow-up step is one of that class's three branches.
     */
    public final CertificateBiConsumer callback;
    public final ClientCallbackConsumer failureCallback;

    public ResultDispatcher(Client client, String[] ids, Holder storageKey, Holder secretKey, CertificateBiConsumer callback, ClientCallbackConsumer failureCallback) {
        this.client = client;
        this.ids = ids;
        this.storageKey = storageKey;
        this.secretKey = secretKey;
        this.callback = callback;
        this.failureCallback = failureCallback;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        Client.onExportChallenge(this.client, this.ids, this.storageKey, this.secretKey, this.callback, this.failureCallback, (UserSession) obj, (PlainResponse) obj2);
    }
}
