/*
 * Request REQ_DELETE_CERT carrying a user, a device and an array of certificate ids under
 * cert_ids, answered by a plain BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_DELETE_CERT")
@Builder
public class DeleteCertificateRequest extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
    @JsonName("cert_ids")
    private final String[] certificateIds;
}
