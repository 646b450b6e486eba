/*
 * Response with a user's name and phone number; only name goes through Utf8StringConverter, while
 * phone_number is read with no converter.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import lombok.Getter;

@Getter
public class UserInfoResponse extends BaseResponse {
    @FieldConverter(Utf8StringConverter.class)
    @JsonName("name")
    private String name;
    @JsonName("phone_number")
    private String phoneNumber;
}
