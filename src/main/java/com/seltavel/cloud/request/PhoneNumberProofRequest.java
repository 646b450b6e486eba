/*
 * Phone identity check request tagged "REQ_AUTH_MO" that sends a name, a phone number and a
 * birthday; its reply, PhoneNumberProofResponse, carries an auth code and the auth code's time.
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.CompactDateConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import lombok.Builder;

/**
 * 휴대전화 본인 인증 요청 데이타
 * 
 */
@RequestType("REQ_AUTH_MO")
public class PhoneNumberProofRequest extends ApiRequest<PhoneNumberProofResponse> {
    @FieldConverter(Utf8StringConverter.class)
    private final String name;
    @JsonName("phone_number")
    private final String phoneNumber;
    @FieldConverter(CompactDateConverter.class)
    private final Date birthday;

    @Builder
    public PhoneNumberProofRequest(
            String name,
            String phoneNumber,
            Date birthday) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.birthday = birthday;
    }
}
