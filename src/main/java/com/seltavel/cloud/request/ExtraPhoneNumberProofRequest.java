/*
 * Request REQ_AUTH_MO_EXT for a user and device, whose reply is read as a
 * PhoneNumberProofResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_AUTH_MO_EXT")
@Builder
public class ExtraPhoneNumberProofRequest extends ApiRequest<PhoneNumberProofResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
}
