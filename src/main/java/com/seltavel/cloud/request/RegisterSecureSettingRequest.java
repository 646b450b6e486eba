/*
 * Request REQ_SET_SECURE_SETTING storing a user's secure settings: two flags, each passed through
 * BooleanConverter, and a start and end time sent as plain strings, answered by a plain
 * BaseResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Builder;

@RequestType("REQ_SET_SECURE_SETTING")
@Builder
public class RegisterSecureSettingRequest extends ApiRequest<BaseResponse> {
    /**
     * No device_id is sent; the settings are keyed by user_id alone.
     */
    @JsonName("user_id")
    private final String userId;
    @FieldConverter(BooleanConverter.class)
    @JsonName("set_local_service")
    private final boolean localService;
    @FieldConverter(BooleanConverter.class)
    @JsonName("set_service_time")
    private final boolean serviceTime;
    @JsonName("start_time")
    private final String startTime;
    @JsonName("end_time")
    private final String endTime;
}
