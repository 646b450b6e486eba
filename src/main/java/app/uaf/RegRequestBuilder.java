package app.uaf;

import json.JsonKey;

/**
 * transaction and id have no setter in this class, so code here never assigns them.
 */
public class RegRequestBuilder {

    @JsonKey(value = "CODE")
    private String code;

    @JsonKey(value = "deviceInfo")
    private String deviceInfo;

    @JsonKey(value = "transaction")
    private String transaction;

    @JsonKey(value = "userName")
    private String userName;

    @JsonKey(value = "ID")
    private String id;

    public RegRequestBuilder() {
    }

    public final void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    /**
     * The int argument is ignored; the result matches the no-argument constructor.
     */
    public RegRequestBuilder(int i) {
    }
}
