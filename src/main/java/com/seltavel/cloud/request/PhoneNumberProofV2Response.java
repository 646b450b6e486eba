/*
 * Reply to the second phone identity check, with the auth code and its time as in
 * PhoneNumberProofResponse, plus a number read from key "sms_number".
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import lombok.Getter;

/**
 * 인증번호 요청 응답 데이타
 * 
 */
public class PhoneNumberProofV2Response extends BaseResponse {
    @Getter
    @JsonName("auth_code")
    private String authCode;
    @Getter
    @JsonName("auth_code_time")
    @FieldConverter(DateTimeConverter.class)
    private Date authCodeTime;
    /**
     * Only this field passes through Utf8StringConverter; the auth code is read as a plain string.
     */
    @JsonName("sms_number")
    @FieldConverter(Utf8StringConverter.class)
    @Getter
    private String feedbackNumber;
}
