/*
 * Request REQ_DISCONNECT for one user and device; the reply is read only as a BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_DISCONNECT")
@Builder
public class Disconnect extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
}
