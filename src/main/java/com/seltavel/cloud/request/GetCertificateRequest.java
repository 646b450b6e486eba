/*
 * A REQ_CERT request for the listed certificates, carrying a signature and a purpose string. It is
 * answered with GetCertificateResponse.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor
@RequestType("REQ_CERT")
@Builder
public class GetCertificateRequest extends ApiRequest<GetCertificateResponse>
{
    @JsonName("user_id")
    private final String userId;

    @JsonName("device_id")
    private final String deviceId;

    @JsonName("cert_ids")
    private final String[] certificateIds;

    /**
     * Written through BooleanConverter; the builder leaves it false when unset.
     */
    @JsonName("only_seed")
    @FieldConverter(BooleanConverter.class)
    private final boolean onlySeed;

    /**
     * Sent through Base64Converter, so raw bytes are given here.
     */
    @JsonName("sign")
    @FieldConverter(Base64Converter.class)
    private final byte[] signature;

    @JsonName("purpose")
    private final String purpose;
}
