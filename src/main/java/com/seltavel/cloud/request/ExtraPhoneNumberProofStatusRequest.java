/*
 * Request REQ_AUTH_MO_EXT_STATUS with the same user and device fields as REQ_AUTH_MO_EXT, answered
 * by a plain BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_AUTH_MO_EXT_STATUS")
@Builder
public class ExtraPhoneNumberProofStatusRequest extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
}
