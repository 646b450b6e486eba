package com.seltavel.cloud.callbacks;

import com.seltavel.cloud.Client;
import com.seltavel.cloud.UserSession;
import com.seltavel.cloud.request.ConnectionSettingsResponse;

import java.util.function.Consumer;

/** Runnable lambda group of Client; kind 6 applies a connect result to the session. */
public final class SessionUpdateTask implements Runnable {
    public final Object response;
    public final Object session;
    public final Object completion;
    public final int kind;

    public SessionUpdateTask(Object response, Object session, Object completion, int kind) {
        this.response = response;
        this.session = session;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                Client.applyConnectResult((ConnectionSettingsResponse) this.response, (UserSession) this.session,
                        (Consumer) this.completion);
                return;
        }
    }
}
