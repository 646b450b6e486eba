package com.seltavel.cloud.callbacks;

import com.seltavel.cloud.Client;
import com.seltavel.cloud.SecureSetting;
import com.seltavel.cloud.UserInfo;
import com.seltavel.cloud.request.ConnectionHistoryResponse;
import com.seltavel.cloud.request.DeviceListResponse;
import com.seltavel.cloud.request.GetCertificateListResponse;
import com.seltavel.cloud.request.UserHistoryResponse;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Runnable lambda group of Client, run on the main thread; kind selects the delivery. */
public final class MainThreadTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MainThreadTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7:
                Client.acceptSecureSetting((Consumer) this.target, (SecureSetting) this.argument);
                return;
            case 8:
                Client.acceptAutoConnectInfo((Consumer) this.target, (DeviceListResponse) this.argument);
                return;
            case 9:
                Client.acceptUserInfo((Consumer) this.target, (UserInfo) this.argument);
                return;
            case 10:
                Client.acceptConnectionDates((Consumer) this.target, (ConnectionHistoryResponse) this.argument);
                return;
            case 11:
                Client.acceptUserHistory((Consumer) this.target, (UserHistoryResponse) this.argument);
                return;
            case 12:
                Client.deliverCertificateList((BiConsumer) this.target, (GetCertificateListResponse) this.argument);
                return;
            default:
                Client.onClearSession((Client) this.target, (Runnable) this.argument);
                return;
        }
    }
}
