/*
 * Same JSON shape as RequestAuthContext: ID and CODE map to uppercase keys via @SerializedName and
 * the other fields keep their names as keys, all plain strings with getters and setters.
 */
package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

public class RequestTCContext {

    @SerializedName("ID")
    private String id;
    @SerializedName("CODE")
    private String code;
    @SerializedName("userName")
    private String userName;
    @SerializedName("deviceInfo")
    private String deviceInfo;
    @SerializedName("transaction")
    private String transaction;

    /**
     * No-arg form used by Gson and by callers that fill the fields through setters.
     */
    public RequestTCContext() {
    }

    /**
     * Unlike RequestAuthContext's constructor this one also takes transaction, so all five fields
     * are set at once; nulls are stored as given.
     */
    public RequestTCContext(String id, String code, String userName, String deviceInfo, String transaction) {
        this.id = id;
        this.code = code;
        this.userName = userName;
        this.deviceInfo = deviceInfo;
        this.transaction = transaction;
    }

    public String getCODE() {
        return code;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getID() {
        return id;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getUserName() {
        return userName;
    }

    public void setCODE(String code) {
        this.code = code;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
