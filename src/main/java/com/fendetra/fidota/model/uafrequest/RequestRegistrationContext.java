package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

/**
 * transaction and id have no setter in this class, so code here never assigns them.
 */
public class RequestRegistrationContext {

    @SerializedName(value = "CODE")
    private String code;

    @SerializedName(value = "deviceInfo")
    private String deviceInfo;

    @SerializedName(value = "transaction")
    private String transaction;

    @SerializedName(value = "userName")
    private String userName;

    @SerializedName(value = "ID")
    private String id;

    public RequestRegistrationContext() {
    }

    public final void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setCODE(String code) {
        this.code = code;
    }

    /**
     * The int argument is ignored; the result matches the no-argument constructor.
     */
    public RequestRegistrationContext(int i) {
    }
}
