/*
 * A REQ_CERT_HISTORY request for one certificate of a user and device, answered with
 * CertificateHistoryResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor
@RequestType("REQ_CERT_HISTORY")
@Builder
public class CertificateHistoryRequest extends ApiRequest<CertificateHistoryResponse> {
    @JsonName("user_id")
    private final String userId;

    @JsonName("device_id")
    private final String deviceId;

    @JsonName("cert_id")
    private final String certId;
}
