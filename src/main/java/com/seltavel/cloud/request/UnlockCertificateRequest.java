/*
 * A REQ_ACTIVE_CERT request naming certificates of a user and device, answered with a bare
 * BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor
@RequestType("REQ_ACTIVE_CERT")
@Builder
public class UnlockCertificateRequest extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    private final String userId;

    @JsonName("device_id")
    private final String deviceId;

    @JsonName("cert_ids")
    private final String[] certificateIds;
}
