/*
 * Connection request tagged "REQ_CONNECT_IN", answered by ConnectionSettingsResponse. It carries
 * identity data (user id, device id, phone number, birthday and name) and device details (model,
 * OS and library versions, extra ids, extra text and a device name). Each field is final and set
 * once through the Lombok builder. App id and name are marked with Utf8StringConverter, while the
 * device detail strings use EucKrConverter.
 */
package com.seltavel.cloud.request;

import java.util.Date;

import com.seltavel.cloud.annotation.CompactDateConverter;
import com.seltavel.cloud.annotation.EucKrConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonName;
import com.seltavel.cloud.annotation.Utf8StringConverter;

import lombok.Builder;

/**
 * 데이몬 접속 정보 전송용 데이타
 * 
 */
@RequestType("REQ_CONNECT_IN")
public class ConnectRequest extends ApiRequest<ConnectionSettingsResponse> {
    @JsonName("app_id")
    @FieldConverter(Utf8StringConverter.class)
    private final String appId;
    @JsonName("user_id")
    private final String userId;
    @JsonName("device_id")
    private final String deviceId;
    @JsonName("phone_number")
    private final String phoneNumber;
    @FieldConverter(CompactDateConverter.class)
    private final Date birthday;
    @FieldConverter(Utf8StringConverter.class)
    private final String name;
    /**
     * From here down, each device detail string is marked with EucKrConverter rather than the
     * Utf8StringConverter used for app id and name.
     */
    @JsonName("hw_model")
    @FieldConverter(EucKrConverter.class)
    private final String deviceModel;
    @JsonName("platform_version")
    @FieldConverter(EucKrConverter.class)
    private final String osVersion;
    @JsonName("lib_version")
    @FieldConverter(EucKrConverter.class)
    private final String libraryVersion;
    @JsonName("app_id2")
    @FieldConverter(EucKrConverter.class)
    private final String appId2;
    @JsonName("mobile_id")
    @FieldConverter(EucKrConverter.class)
    private final String mobileId;
    @JsonName("ext_field")
    @FieldConverter(EucKrConverter.class)
    private final String extraInfo;
    @JsonName("nick_name")
    @FieldConverter(EucKrConverter.class)
    private final String deviceName;

    /**
     * Nothing is validated, so a builder call that skips a value leaves that field null.
     */
    @Builder
    public ConnectRequest(String appId,
            String userId,
            String deviceId,
            String phoneNumber,
            Date birthday,
            String name,
            String deviceModel,
            String osVersion,
            String libraryVersion,
            String appId2,
            String mobileId,
            String extraInfo,
            String deviceName) {
        this.appId = appId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.phoneNumber = phoneNumber;
        this.birthday = birthday;
        this.name = name;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.libraryVersion = libraryVersion;
        this.appId2 = appId2;
        this.mobileId = mobileId;
        this.extraInfo = extraInfo;
        this.deviceName = deviceName;
    }
}
