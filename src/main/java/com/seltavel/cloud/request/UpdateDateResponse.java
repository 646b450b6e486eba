/*
 * Response that adds a single last_update_date value, passed through DateTimeConverter into a
 * Date; REQ_INSERT_CERT replies are read as this type.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import java.util.Date;

import lombok.Getter;

@Getter
public class UpdateDateResponse extends BaseResponse {
    @FieldConverter(DateTimeConverter.class)
    @JsonName("last_update_date")
    private Date updatedAt;
}
