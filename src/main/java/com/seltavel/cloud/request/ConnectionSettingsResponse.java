/*
 * Reply to the connect request, with public mutable fields: auto-connect, membership and
 * terms-update flags that each go through BooleanConverter, plus an integer mode, a user id and a
 * uuid.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

/**
 * 데이몬 접속 정보 응답 데이타
 * 
 */
public class ConnectionSettingsResponse extends BaseResponse {
    @JsonName("auto_connect")
    @FieldConverter(BooleanConverter.class)
    public boolean autoConnect;
    @JsonName("is_member")
    @FieldConverter(BooleanConverter.class)
    public boolean member;
    /**
     * Read as a plain int from key "option" with no converter, unlike the boolean flags.
     */
    @JsonName("option")
    public int operationMode;
    @JsonName("clause")
    @FieldConverter(BooleanConverter.class)
    public boolean updateConditionsOfUse;
    @JsonName("user_id")
    public String userId;
    @JsonName("uuid")
    public String uuid;
}
