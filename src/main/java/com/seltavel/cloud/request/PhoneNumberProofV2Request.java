/*
 * Second phone identity check request, tagged "REQ_AUTH_MOBILE_MO". It has the same name, phone
 * number and birthday fields as PhoneNumberProofRequest, but it is answered by
 * PhoneNumberProofV2Response, which adds an SMS number.
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.CompactDateConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import lombok.Builder;

@RequestType("REQ_AUTH_MOBILE_MO")
public class PhoneNumberProofV2Request extends ApiRequest<PhoneNumberProofV2Response> {
    @FieldConverter(Utf8StringConverter.class)
    private final String name;
    @JsonName("phone_number")
    private final String phoneNumber;
    @FieldConverter(CompactDateConverter.class)
    private final Date birthday;

    /**
     * Nothing is validated, so any argument left out of the builder stays null.
     */
    @Builder
    public PhoneNumberProofV2Request(
            String name,
            String phoneNumber,
            Date birthday) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.birthday = birthday;
    }
}
