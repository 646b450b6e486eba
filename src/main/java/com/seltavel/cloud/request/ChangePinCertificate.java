/*
 * Certificate material for a PIN change: id, certificate and key, optional km certificate and key,
 * and old and new seed. Every byte array is mapped through Base64Converter.
 */
package com.seltavel.cloud.request;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Builder
@NoArgsConstructor
public class ChangePinCertificate {
    public ChangePinCertificate(@NonNull String id, @NonNull byte[] certificate, @NonNull byte[] key, byte[] kmCertificate, byte[] kmKey, byte[] oldSeed, @NonNull byte[] newSeed) {
        this.id = id;
        this.certificate = certificate;
        this.key = key;
        this.kmCertificate = kmCertificate;
        this.kmKey = kmKey;
        this.oldSeed = oldSeed;
        this.newSeed = newSeed;
    }

    @JsonName("cert_id")
    @Getter
    private String id;

    @JsonName("cert")
    @Getter
    @FieldConverter(Base64Converter.class)
    private byte[] certificate;

    @JsonName("key")
    @Getter
    @FieldConverter(Base64Converter.class)
    private byte[] key;

    @JsonName("kmcert")
    @Getter
    @FieldConverter(Base64Converter.class)
    private byte[] kmCertificate;

    @JsonName("kmkey")
    @Getter
    @FieldConverter(Base64Converter.class)
    private byte[] kmKey;

    @JsonName("old_seed")
    @Getter
    @FieldConverter(Base64Converter.class)
    private byte[] oldSeed;

    @JsonName("new_seed")
    @Getter
    @FieldConverter(Base64Converter.class)
    private byte[] newSeed;
}
