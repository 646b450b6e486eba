/*
 * A REQ_CERT_LIST request for a user's certificates on one device, answered with
 * GetCertificateListResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import lombok.AllArgsConstructor;
import lombok.Builder;

@RequestType("REQ_CERT_LIST")
@AllArgsConstructor
@Builder
public class GetCertificateListRequest extends ApiRequest<GetCertificateListResponse> {
    @JsonName("user_id")
    private final String userId;

    @JsonName("device_id")
    private final String deviceId;
}
