/*
 * Forwards a session and a second value to Client. Type 0 stores a certificate list response
 * through the captured BiConsumer; any other type passes an Exception to the captured Consumer.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.GetCertificateListResponse;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class ResultBiConsumer implements BiConsumer {
    // Selects which Client callback this instance forwards to.
    public final int type;
    public final Object target;

    public ResultBiConsumer(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        // This cast runs before the switch, so both branches need a UserSession (or null) as the
        // first argument.
        UserSession session = (UserSession) obj;
        switch (this.type) {
            case 0:
                Client.storeCertificateList((BiConsumer) this.target, session, (GetCertificateListResponse) obj2);
                return;
            default:
                Client.acceptSessionError((Consumer) this.target, session, (Exception) obj2);
                return;
        }
    }
}
