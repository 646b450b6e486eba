/*
 * A REQ_BEFORE_CERT request naming certificates by id, answered with PlainResponse, whose plain
 * bytes come back Base64-decoded.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor
@RequestType("REQ_BEFORE_CERT")
@Builder
public class GetCertificatePhase1Request extends ApiRequest<PlainResponse> {
    @JsonName("user_id")
    private final String userId;

    @JsonName("device_id")
    private final String deviceId;

    @JsonName("cert_ids")
    private final String[] certificateIds;
}
