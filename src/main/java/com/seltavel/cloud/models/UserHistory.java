/*
 * Holds one user history entry, read by JsonName key, with EucKrConverter on each text field and
 * DateTimeConverter on date. There are only getters, so nothing here assigns the fields.
 */
package com.seltavel.cloud.models;

import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.EucKrConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import java.util.Date;

import lombok.Getter;

public class UserHistory {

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

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("connect_device")
    private String device;

    /**
     * Named result but read from the service_result key; device likewise reads connect_device.
     */
    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("service_result")
    private String result;

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("service_name")
    private String serviceName;

}
