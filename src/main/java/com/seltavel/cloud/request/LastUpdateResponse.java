/*
 * Response carrying one date, the last update time under key "last_update_date", converted by
 * DateTimeConverter; ChangePinRequest expects this reply.
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;

/**
 * 최종 업데이트 일시 응답 데이타
 * 
 */
public class LastUpdateResponse extends BaseResponse {
    @Getter
    @JsonName("last_update_date")
    @FieldConverter(DateTimeConverter.class)
    private Date updatedAt;
}
