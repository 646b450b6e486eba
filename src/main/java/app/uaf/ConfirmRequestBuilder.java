package app.uaf;

import json.JsonKey;

/**
 * Unlike the other request builders, transaction can be set here; id still has no setter.
 */
public class ConfirmRequestBuilder {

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

    public ConfirmRequestBuilder() {
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The int argument is ignored; the result matches the no-argument constructor.
     */
    public ConfirmRequestBuilder(int i) {
    }
}
