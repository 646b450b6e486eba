/*
 * Service time settings returned for GetSecureSettingRequest: start and end times as public
 * strings, plus two flags for local service and service time that are converted by
 * BooleanConverter and read through getters.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;

/**
 * 서비스 시간 설정 응답 데이타
 * 
 */
public class ServiceTimeResponse extends BaseResponse {
    /**
     * The times stay raw strings, since no converter parses them.
     */
    @JsonName("end_time")
    public String endTime;

    @Getter
    @FieldConverter(BooleanConverter.class)
    @JsonName("set_local_service")
    private boolean localService;

    @Getter
    @FieldConverter(BooleanConverter.class)
    @JsonName("set_service_time")
    private boolean serviceTime;

    @JsonName("start_time")
    public String startTime;
}
