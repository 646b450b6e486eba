/*
 * Holds one device record. Each field is tagged with its JsonName key, and text and date fields
 * also name a FieldConverter class. There are only getters, and no constructor or setter here
 * assigns the private fields, so their values must be filled in reflectively.
 */
package com.seltavel.cloud.models;

import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.EucKrConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;

import java.util.Date;

import lombok.Getter;

public class AutoConnectDevice {

    @Getter
    @JsonName("device_id")
    private String deviceId;

    @Getter
    @JsonName("device_info")
    private String deviceInfo;

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("hw_model")
    private String hwModel;

    @Getter
    private String ip;

    @Getter
    @FieldConverter(DateTimeConverter.class)
    @JsonName("last_login_date")
    private Date lastLoggedInAt;

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("nick_name")
    private String nickName;

    @Getter
    private String os;

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("platform_version")
    private String platformVersion;

    /**
     * Read from the key date, not a registered-at key; lastLoggedInAt likewise reads
     * last_login_date.
     */
    @Getter
    @FieldConverter(DateTimeConverter.class)
    @JsonName("date")
    private Date registeredAt;

    @Getter
    @FieldConverter(EucKrConverter.class)
    @JsonName("service_name")
    private String serviceName;

}
