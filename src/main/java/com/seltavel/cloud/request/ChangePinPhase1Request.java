/*
 * A REQ_BEFORE_UPDATE_PWD request naming the certificates whose PIN is about to change, answered
 * with CertificatesResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

@AllArgsConstructor
@RequestType("REQ_BEFORE_UPDATE_PWD")
@Builder
public class ChangePinPhase1Request extends ApiRequest<CertificatesResponse> {
    @JsonName("user_id")
    @NonNull
    private final String userId;

    @JsonName("device_id")
    @NonNull
    private final String deviceId;

    @JsonName("cert_ids")
    @NonNull
    private final String[] certificateIds;
}
