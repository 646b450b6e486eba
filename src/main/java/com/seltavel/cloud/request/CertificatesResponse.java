/*
 * Holds a certificate response: an array of ChangePinCertificate entries under key "certs" and raw
 * bytes under key "plain", with Lombok getters for both.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;

/**
 * 인증서 정보 응답 데이타
 * 
 */
@Getter
public class CertificatesResponse extends BaseResponse {
    @JsonName("certs")
    private ChangePinCertificate[] certificates;
    @FieldConverter(Base64Converter.class)
    @JsonName("plain")
    private byte[] plain;
}
