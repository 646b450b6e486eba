/*
 * Status request tagged "REQ_AUTH_MOBILE_MO_STATUS" for the second phone identity check, answered
 * with BaseResponse. Unlike PhoneNumberProofStatusRequest, it sends only a name, a phone number
 * and a birthday, with no auth code or time.
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.CompactDateConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import lombok.Builder;

@RequestType("REQ_AUTH_MOBILE_MO_STATUS")
public class PhoneNumberProofV2StatusRequest extends ApiRequest<BaseResponse> {
    @FieldConverter(Utf8StringConverter.class)
    private final String name;
    @JsonName("phone_number")
    private final String phoneNumber;
    @FieldConverter(CompactDateConverter.class)
    private final Date birthday;

    /**
     * No argument is checked, so missing values stay null.
     */
    @Builder
    public PhoneNumberProofV2StatusRequest(
            String name,
            String phoneNumber,
            Date birthday) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.birthday = birthday;
    }
}
