/*
 * Reacts to a connection or session result in one of two ways, fixed by the constructor used. The
 * first constructor sets type 0, storing a Client and AcquiredUserInfo; accept then passes a
 * ConnectionSettingsResponse to Client.onUserConnected. The second sets type 1, storing two
 * strings; accept then passes a UserSession to Client.requestSecureSettingUpdate.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.ConnectionSettingsResponse;

import java.util.function.Consumer;

public final class StatusConsumer implements Consumer {
    // Selects which Client callback this instance forwards to.
    public final int type;
    /**
     * Both constructors share these fields: target and value hold a Client and AcquiredUserInfo
     * for type 0, but two strings for type 1.
     */
    public final Object target;
    public final boolean flag;
    public final Object value;
    public final Consumer consumer;
    public final Consumer callback;
    public final boolean secondFlag;

    public StatusConsumer(Client client, boolean z, AcquiredUserInfo info, Consumer consumer, Consumer consumer2, boolean z2) {
        this.type = 0;
        this.target = client;
        this.flag = z;
        this.value = info;
        this.consumer = consumer;
        this.callback = consumer2;
        this.secondFlag = z2;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Client.onUserConnected((Client) this.target, this.flag, (AcquiredUserInfo) this.value, this.consumer, this.callback, this.secondFlag, (ConnectionSettingsResponse) obj);
                return;
            default:
                // The call takes the two flags first, then the two strings, the RunOnResult and
                // the consumer.
                Client.requestSecureSettingUpdate(this.flag, this.secondFlag, (String) this.target, (String) this.value, (RunOnResult) this.callback, this.consumer, (UserSession) obj);
                return;
        }
    }

    public StatusConsumer(boolean z, boolean z2, String str, String str2, RunOnResult runOnResult, Consumer consumer) {
        this.type = 1;
        this.flag = z;
        this.secondFlag = z2;
        this.target = str;
        this.value = str2;
        this.callback = runOnResult;
        this.consumer = consumer;
    }
}
