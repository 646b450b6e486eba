/*
 * Extends BaseResponse with the device array read from the auto_device_info key.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.models.AutoConnectDevice;

import lombok.Getter;

public class DeviceListResponse extends BaseResponse {

    @JsonName("auto_device_info")
    @Getter
    private AutoConnectDevice[] devices;

}
