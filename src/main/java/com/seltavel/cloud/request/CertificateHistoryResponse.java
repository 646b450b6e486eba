/*
 * Response to CertificateHistoryRequest, adding the cert_history array to the base result code and
 * message.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.models.CertificateHistory;

public class CertificateHistoryResponse extends BaseResponse {
    @JsonName("cert_history")
    private CertificateHistory[] history;

    public CertificateHistory[] getHistory() {
        return history;
    }
}
