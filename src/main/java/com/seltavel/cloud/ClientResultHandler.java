/*
 * Routes a login check outcome to Client: tag 0 treats the value as a UserSession for
 * onUserInfoSession, and any other tag treats it as an Exception for onConnectCheckFailed, with
 * the same client and both callbacks.
 */
package com.seltavel.cloud;

import java.util.function.Consumer;

// Forwards a login result or failure to the Client.
public final class ClientResultHandler implements Consumer {

    public final int tag;
    public final Client client;
    public final Consumer onSuccess;
    public final Consumer onError;

    public ClientResultHandler(Client client, Consumer onSuccess, Consumer onError, int tag) {
        this.tag = tag;
        this.client = client;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void accept(Object value) {
        switch (tag) {
            case 0 -> Client.onUserInfoSession(client, (UserSession) value, onSuccess, onError);
            default -> Client.onConnectCheckFailed(client, onSuccess, onError, (Exception) value);
        }
    }
}
