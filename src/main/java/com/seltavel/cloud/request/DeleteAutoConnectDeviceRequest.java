/*
 * Request REQ_DELETE_AUTO_CONNECT for one user's device, answered by a plain BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;
import lombok.NonNull;

@RequestType("REQ_DELETE_AUTO_CONNECT")
@Builder
public class DeleteAutoConnectDeviceRequest extends ApiRequest<BaseResponse> {
    @JsonName("user_id")
    @NonNull
    private final String userId;
    @JsonName("device_id")
    @NonNull
    private final String deviceId;
}
