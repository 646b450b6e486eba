/*
 * Holds one certificate record read from a response: an id, a last-update Date and five byte
 * arrays, each read under its @JsonName key and passed through the converter named in its
 * @FieldConverter.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import java.util.Date;

import lombok.Getter;

@Getter
public class CertificateDetail {
    @JsonName("cert_id")
    private String id;
    @FieldConverter(DateTimeConverter.class)
    @JsonName("last_update_date")
    private Date updatedAt;
    @FieldConverter(Base64Converter.class)
    @JsonName("cert")
    private byte[] certificate;
    @FieldConverter(Base64Converter.class)
    @JsonName("key")
    private byte[] key;
    @FieldConverter(Base64Converter.class)
    private byte[] seed;
    @FieldConverter(Base64Converter.class)
    @JsonName("kmcert")
    private byte[] kmCertificate;
    @FieldConverter(Base64Converter.class)
    @JsonName("kmkey")
    private byte[] kmKey;
}
