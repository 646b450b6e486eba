/*
 * Lets nine Client result handlers share one Consumer type: the tag picks the handler, and accept
 * passes it the stored consumer plus the incoming value cast to that handler's expected type. The
 * tag must match what the caller delivers, or a ClassCastException is thrown.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.CertificateHistoryResponse;
import com.seltavel.cloud.request.ConnectionHistoryResponse;
import com.seltavel.cloud.request.DeviceListResponse;
import com.seltavel.cloud.request.ServiceTimeResponse;
import com.seltavel.cloud.request.UserHistoryResponse;
import com.seltavel.cloud.request.UserInfoResponse;

import java.util.function.Consumer;

// Passes a result together with a consumer to the Client handler selected by tag.
public final class ConsumerDispatcher implements Consumer {

    public final int tag;
    public final Consumer consumer;

    public ConsumerDispatcher(Consumer consumer, int tag) {
        this.tag = tag;
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object value) {
        // Tag 6 is the only branch taking an Exception and tag 1 the only one taking a
        // UserSession; the rest take response objects, and any tag above 7 or below 0 reaches
        // postSecureSetting.
        switch (tag) {
            case 0 -> Client.postConnectionDates(consumer, (ConnectionHistoryResponse) value);
            case 1 -> Client.acceptIsConnected(consumer, (UserSession) value);
            case 2 -> Client.postUserHistory(consumer, (UserHistoryResponse) value);
            case 3 -> Client.postCertificateHistory(consumer, (CertificateHistoryResponse) value);
            case 4 -> Client.deliverCertificateHistory(consumer, (CertificateHistoryResponse) value);
            case 5 -> Client.postAutoConnectInfo(consumer, (DeviceListResponse) value);
            case 6 -> Client.postError(consumer, (Exception) value);
            case 7 -> Client.postUserInfo(consumer, (UserInfoResponse) value);
            default -> Client.postSecureSetting(consumer, (ServiceTimeResponse) value);
        }
    }
}
