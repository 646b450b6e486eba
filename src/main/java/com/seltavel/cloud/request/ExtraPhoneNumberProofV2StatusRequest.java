/*
 * Request REQ_AUTH_MOBILE_MO_EXT_STATUS, sending user_id and device_id like
 * REQ_AUTH_MOBILE_MO_EXT, with the reply read as a plain BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_AUTH_MOBILE_MO_EXT_STATUS")
@Builder
public class ExtraPhoneNumberProofV2StatusRequest extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
}
