/*
 * Response to GetCertificateRequest, with the certs array and plain bytes. The plain bytes are
 * mapped through Base64Converter.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

public class GetCertificateResponse extends BaseResponse {
    @JsonName("certs")
    private CertificateDetail[] certificates;

    @JsonName("plain")
    @FieldConverter(Base64Converter.class)
    private byte[] plain;

    public CertificateDetail[] getCertificates() {
        return certificates;
    }

    public byte[] getPlain() {
        return plain;
    }
}
