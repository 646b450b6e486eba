/*
 * Response that adds to BaseResponse the device id sent as device_id.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;

@Getter
public class DeviceIdResponse extends BaseResponse {
    @JsonName("device_id")
    private String deviceId;
}
