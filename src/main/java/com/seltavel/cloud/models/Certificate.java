/*
 * Adds the raw certificate, the key and an optional km pair, as byte arrays, to the parsed
 * certificate metadata. The string factory Base64-decodes its inputs and passes them to the byte
 * factory. That factory parses the certificate through CertificateInfo.from and copies the
 * metadata into a new builder along with the arrays.
 */
package com.seltavel.cloud.models;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class Certificate extends CertificateInfo {
    @JsonName("cert")
    @FieldConverter(Base64Converter.class)
    @NonNull
    private final byte[] certificate;

    @JsonName("key")
    @FieldConverter(Base64Converter.class)
    @NonNull
    private final byte[] key;

    @JsonName("kmcert")
    @FieldConverter(Base64Converter.class)
    private final byte[] kmCertificate;

    @JsonName("kmkey")
    @FieldConverter(Base64Converter.class)
    private final byte[] kmKey;

    /**
     * Neither factory sets seed, so objects built by from leave it null.
     */
    @FieldConverter(Base64Converter.class)
    private final byte[] seed;

    public static Certificate from(
            final String certificate,
            final String key,
            final String kmCertificate,
            final String kmKey
    ) throws Exception {
        final byte[] cert = android.util.Base64.decode(certificate, android.util.Base64.DEFAULT);
        final byte[] k = android.util.Base64.decode(key, android.util.Base64.DEFAULT);

        byte[] km_cert = null;
        byte[] km_k = null;
        // The km pair is decoded only when both strings are present; if just one is given, for
        // example kmCertificate without kmKey, both stay null.
        if (kmCertificate != null && kmKey != null) {
            km_cert = android.util.Base64.decode(kmCertificate, android.util.Base64.DEFAULT);
            km_k = android.util.Base64.decode(kmKey, android.util.Base64.DEFAULT);
        }

        return from(cert, k, km_cert, km_k);
    }

    public static Certificate from(
            final byte[] certificate,
            final byte[] key,
            final byte[] kmCertificate,
            final byte[] kmKey
    ) throws Exception {
        // Parsing runs first, so any exception from it escapes before the builder runs. Afterwards
        // id, version, updatedAt and downloadDate stay null, and a null certificate or key makes
        // build throw NullPointerException.
        final CertificateInfo ci = CertificateInfo.from(certificate);

        return Certificate.builder()
                .subject(ci.getSubject())
                .issuer(ci.getIssuer())
                .serial(ci.getSerial())
                .objectId(ci.getObjectId())
                .notBefore(ci.getNotBefore())
                .notAfter(ci.getNotAfter())
                .locked(false)
                .pinFailedCount(0)
                .certificate(certificate)
                .key(key)
                .kmCertificate(kmCertificate)
                .kmKey(kmKey)
                .build();
    }
}
