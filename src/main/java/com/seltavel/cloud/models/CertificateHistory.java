/*
 * Holds one certificate history entry read by JsonName key. Text fields use EucKrConverter except
 * subjectDn, which uses Utf8StringConverter, and date uses DateTimeConverter. There are only
 * getters, so nothing here assigns the fields.
 */
package com.seltavel.cloud.models;

import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.EucKrConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import java.util.Date;

import lombok.Getter;

public class CertificateHistory {

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("action")
    private String action;

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("customer_name")
    private String customerName;

    @Getter
    @FieldConverter(DateTimeConverter.class)
    @JsonName("date")
    private Date date;

    /**
     * The field is named device but reads the connect_device key.
     */
    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("connect_device")
    private String device;

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("service_name")
    private String serviceName;

    @Getter
    @FieldConverter(Utf8StringConverter.class)
    @JsonName("subject_dn")
    private String subjectDn;

}
