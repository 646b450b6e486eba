/*
 * Request REQ_AUTH_MOBILE_MO_EXT for a user and device; its reply type is
 * PhoneNumberProofV2Response rather than PhoneNumberProofResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_AUTH_MOBILE_MO_EXT")
@Builder
public class ExtraPhoneNumberProofV2Request extends ApiRequest<PhoneNumberProofV2Response> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
}
