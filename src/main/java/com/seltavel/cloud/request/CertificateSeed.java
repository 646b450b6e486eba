/*
 * Pairs a certificate id with seed bytes, which go through Base64Converter on mapping.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

public class CertificateSeed {
    @JsonName("cert_id")
    private String certificateId;

    @FieldConverter(Base64Converter.class)
    private byte[] seed;

    public String getCertificateId() {
        return certificateId;
    }

    /**
     * Returns the array itself, so changes made by the caller show in this object.
     */
    public byte[] getSeed() {
        return seed;
    }
}
