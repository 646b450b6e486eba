/*
 * Request REQ_REG_VALID_PWD sending PinValidation entries under cert_ids for a user's device; the
 * reply holds PIN fail counts.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_REG_VALID_PWD")
@Builder
public class RegisterPinValidationRequest extends ApiRequest<PinFailCountResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
    @JsonName("cert_ids")
    private final PinValidation[] validations;
}
