/*
 * One entry of a PIN check: a certificate id, whether the password was valid and a signature
 * passed through Base64Converter, sent inside a cert_ids array.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor
@Builder
public class PinValidation {
    @JsonName("cert_id")
    private final String certificateId;
    @JsonName("valid_pwd")
    private final boolean valid;
    @FieldConverter(Base64Converter.class)
    @JsonName("sign")
    private final byte[] signature;
}
