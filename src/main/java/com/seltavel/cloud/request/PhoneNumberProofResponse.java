/*
 * Reply to the phone identity check request, giving the auth code and the auth code time, which is
 * converted by DateTimeConverter; both fields have getters only.
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;

/**
 * 인증번호 요청 응답 데이타
 * 
 */
public class PhoneNumberProofResponse extends BaseResponse {
    @Getter
    @JsonName("auth_code")
    private String authCode;
    @Getter
    @JsonName("auth_code_time")
    @FieldConverter(DateTimeConverter.class)
    private Date authCodeTime;
}
