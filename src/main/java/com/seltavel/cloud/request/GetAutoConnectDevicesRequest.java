/*
 * Request REQ_AUTO_CONNECT_INFO for a user and device, whose reply is read as a
 * DeviceListResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_AUTO_CONNECT_INFO")
@Builder
public class GetAutoConnectDevicesRequest extends ApiRequest<DeviceListResponse> {
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
}
