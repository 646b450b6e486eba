/*
 * A REQ_REG_MEMBER request with name, phone, birthday, agreed term versions and a rejoin flag. It
 * carries no user or device id, and its response returns the user id.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.CompactDateConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;
import lombok.AllArgsConstructor;
import lombok.Builder;

import java.util.Date;

@AllArgsConstructor
@RequestType("REQ_REG_MEMBER")
@Builder
public class RegisterUserRequest extends ApiRequest<RegisterUserResponse> {
    @FieldConverter(Utf8StringConverter.class)
    private final String name;

    @JsonName("phone_number")
    private final String phoneNumber;

    @FieldConverter(CompactDateConverter.class)
    private final Date birthday;

    // Version of the terms agreed by the user.
    @JsonName("terms_of_use_ver")
    private final String termsOfUseVer;

    // Version of the privacy policy agreed by the user.
    @JsonName("privacy_agree_ver")
    private final String privacyPolicyVer;

    /**
     * Written through BooleanConverter; false unless the builder sets it.
     */
    @JsonName("rejoin")
    @FieldConverter(BooleanConverter.class)
    private final boolean rejoin;
}
