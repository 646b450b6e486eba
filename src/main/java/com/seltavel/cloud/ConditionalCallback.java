/*
 * Routes the outcome of a session connection attempt to Client. Type 0 treats the value as a
 * ConnectionSettingsResponse and calls onSessionConnected, while any other type treats it as an
 * Exception and calls onSessionConnectFailed. Both paths receive the same captured client, flags,
 * callbacks and session. Two instances built from identical arguments that differ only in type can
 * therefore serve as the success and failure handlers of one request.
 */
package com.seltavel.cloud;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.seltavel.cloud.request.ConnectionSettingsResponse;

public final class ConditionalCallback implements Consumer {
    // Selects which Client callback this instance forwards to.
    public final int type;
    public final Client client;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Consumer consumer;
    public final BiConsumer biConsumer;
    public final UserSession request;

    public ConditionalCallback(Client client, boolean z, boolean z2, Consumer consumer, BiConsumer biConsumer, UserSession userSession, int i) {
        this.type = i;
        this.client = client;
        this.firstFlag = z;
        this.secondFlag = z2;
        this.consumer = consumer;
        this.biConsumer = biConsumer;
        this.request = userSession;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Client.onSessionConnected(this.client, this.firstFlag, this.secondFlag, this.consumer, this.biConsumer, this.request, (ConnectionSettingsResponse) obj);
                return;
            default:
                Client.onSessionConnectFailed(this.client, this.firstFlag, this.secondFlag, this.consumer, this.biConsumer, this.request, (Exception) obj);
                return;
        }
    }
}
