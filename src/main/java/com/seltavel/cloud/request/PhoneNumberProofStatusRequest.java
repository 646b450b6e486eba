/*
 * Status request tagged "REQ_AUTH_MO_STATUS" for a phone identity check, answered with a plain
 * BaseResponse. It repeats the name, phone number and birthday of the first request. It also adds
 * the auth code and auth code time, under the same keys as the fields of PhoneNumberProofResponse.
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.CompactDateConverter;
import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import lombok.Builder;

/**
 * 휴대전화 본인 인증 요청 데이타
 * 
 */
@RequestType("REQ_AUTH_MO_STATUS")
public class PhoneNumberProofStatusRequest extends ApiRequest<BaseResponse> {
    @FieldConverter(Utf8StringConverter.class)
    private final String name;
    @JsonName("phone_number")
    private final String phoneNumber;
    @FieldConverter(CompactDateConverter.class)
    private final Date birthday;
    /**
     * Because these keys match PhoneNumberProofResponse, the code and time read from that reply
     * can be passed back as they are.
     */
    @JsonName("auth_code")
    private final String authCode;
    /**
     * Unlike birthday, this date uses DateTimeConverter, the same converter its response
     * counterpart uses.
     */
    @JsonName("auth_code_time")
    @FieldConverter(DateTimeConverter.class)
    private final Date authCodeTime;

    @Builder
    public PhoneNumberProofStatusRequest(
            String name,
            String phoneNumber,
            Date birthday,
            String authCode,
            Date authCodeTime) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.birthday = birthday;
        this.authCode = authCode;
        this.authCodeTime = authCodeTime;
    }
}
