/*
 * Adapts one of three Client certificate steps to a BiConsumer that receives a user session and a
 * server response. The constructor stores each step's inputs in untyped fields. accept casts them
 * back and calls the Client method chosen by type, adding the session and response as the last two
 * arguments. The casts only succeed when the constructor arguments match what that type's branch
 * expects, so a mismatch surfaces as a ClassCastException inside accept.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.GetCertificateResponse;
import com.seltavel.cloud.request.PlainResponse;

import java.io.Serializable;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class CertificateBiConsumer implements BiConsumer {
    // Selects which Client callback this instance forwards to.
    public final int type;
    public final Object target;
    /**
     * Holds an ISecureData for type 0, a String array for type 1 and a String for the default
     * branch.
     */
    public final Object payload;
    public final Holder storageKey;
    public final Holder secretKey;
    public final Object resultCallback;
    public final Object failureCallback;
    public final BiConsumer clientCallback;

    /**
     * The caller picks the type and must supply objects whose runtime types fit that branch.
     */
    public CertificateBiConsumer(Object obj, Serializable serializable, Holder holder, Holder holder2, Object obj2, Object obj3, BiConsumer biConsumer, int i) {
        this.type = i;
        this.target = obj;
        this.payload = serializable;
        this.storageKey = holder;
        this.secretKey = holder2;
        this.resultCallback = obj2;
        this.failureCallback = obj3;
        this.clientCallback = biConsumer;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        // Any type other than 0 or 1 reaches the default export branch, not just 2.
        switch (this.type) {
            case 0:
                Client.decryptCertificates((String) this.target, this.storageKey, this.secretKey, (ISecureData) this.payload, (BiConsumer) this.resultCallback, (Consumer) this.failureCallback, (ClientCallbackConsumer) this.clientCallback, (UserSession) obj, (GetCertificateResponse) obj2);
                return;
            case 1:
                // Here resultCallback is read as a CertOperation and failureCallback as a nested
                // CertificateBiConsumer, so the field names don't describe their role in this
                // branch.
                Client.onCertificateChallengeForPurpose((Client) this.target, (String[]) this.payload, this.storageKey, this.secretKey, (CertOperation) this.resultCallback, (CertificateBiConsumer) this.failureCallback, (ClientCallbackConsumer) this.clientCallback, (UserSession) obj, (PlainResponse) obj2);
                return;
            default:
                Client.exportCertificates((String) this.target, (String) this.payload, this.storageKey, this.secretKey, (BiConsumer) this.resultCallback, (Consumer) this.failureCallback, (ClientCallbackConsumer) this.clientCallback, (UserSession) obj, (GetCertificateResponse) obj2);
                return;
        }
    }

    /**
     * Fixes type 0 and puts the secure data after the two holders, an order different from the
     * general constructor.
     */
    public CertificateBiConsumer(String str, Holder holder, Holder holder2, ISecureData iSecureData, BiConsumer biConsumer, Consumer consumer, ClientCallbackConsumer clientCallbackConsumer) {
        this.type = 0;
        this.target = str;
        this.storageKey = holder;
        this.secretKey = holder2;
        this.payload = iSecureData;
        this.resultCallback = biConsumer;
        this.failureCallback = consumer;
        this.clientCallback = clientCallbackConsumer;
    }
}
