/*
 * Response holding the connection history as an array of dates under key "connect_history", each
 * element marked for DateTimeConverter, exposed through a getter.
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.ElementConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;

public class ConnectionHistoryResponse extends BaseResponse {
    @Getter
    @ElementConverter(DateTimeConverter.class)
    @JsonName("connect_history")
    private Date[] connectedAt;
}
