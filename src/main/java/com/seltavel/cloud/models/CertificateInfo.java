/*
 * Describes a certificate's identity, validity and lock state, with each field's key and converter
 * given by annotations. The from factories parse raw bytes through the core Certificate class and
 * fill the identity and validity fields, with an optional id and the lock state reset. Certificate
 * reuses them through the shared SuperBuilder.
 */
package com.seltavel.cloud.models;

import com.seltavel.cloud.annotation.BooleanConverter;
import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class CertificateInfo {

    @FieldConverter(Utf8StringConverter.class)
    @NonNull
    @JsonName("subject_dn")
    private String subject;

    @FieldConverter(Utf8StringConverter.class)
    @NonNull
    @JsonName("issue_dn")
    private String issuer;

    /**
     * Has no JsonName or converter, unlike its neighbours; from fills it with the serial number in
     * hex.
     */
    private String serial;

    @FieldConverter(Utf8StringConverter.class)
    @NonNull
    @JsonName("oid")
    private String objectId;

    @FieldConverter(DateTimeConverter.class)
    @NonNull
    @JsonName("cert_start_date")
    private Date notBefore;

    @FieldConverter(DateTimeConverter.class)
    @NonNull
    @JsonName("cert_end_date")
    private Date notAfter;

    @JsonName("cert_id")
    private String id;

    @JsonName("ver")
    private String version;

    @FieldConverter(DateTimeConverter.class)
    @JsonName("last_update_date")
    private Date updatedAt;

    @FieldConverter(BooleanConverter.class)
    @JsonName("is_lock")
    private boolean locked;

    @JsonName("error_count")
    private int pinFailedCount;

    /**
     * The only field with a setter, so it can be set after building.
     */
    @Setter
    @FieldConverter(DateTimeConverter.class)
    @JsonName("download_date")
    private Date downloadDate;

    public static CertificateInfo from(
            final byte[] certificate
    ) throws Exception {
        // Delegates with a null id, so the result's id is null.
        return from(certificate, null);
    }

    public static CertificateInfo from(
            final byte[] certificate,
            final String certificateId
    ) throws Exception {
        final com.seltavel.cloud.core.Certificate c = new com.seltavel.cloud.core.Certificate(certificate);
        // The pattern has no zone, so parsing uses the default time zone. A string that does not
        // start in this shape makes parse throw ParseException, which from passes on.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date notBefore = format.parse(c.getNotBefore());
        final Date notAfter = format.parse(c.getNotAfter());

        // Here version, updatedAt and downloadDate stay null, and a null subject, issuer, OID or
        // date makes build throw NullPointerException through the NonNull checks.
        return builder()
                .id(certificateId)
                .subject(c.getSubjectDn())
                .issuer(c.getIssuerDn())
                .serial(c.getSerialNumberHex())
                .objectId(c.getOID())
                .notBefore(notBefore)
                .notAfter(notAfter)
                .locked(false)
                .pinFailedCount(0)
                .build();
    }

}
