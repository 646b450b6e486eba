/*
 * A Gson-mapped request context: ID and CODE use uppercase JSON keys, matched by the getID/getCODE
 * accessor names, while userName, deviceInfo and transaction keep their Java names as keys.
 */
package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

public class RequestAuthContext {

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
     * No-arg form for Gson and for callers that fill the fields one by one through the setters.
     */
    public RequestAuthContext() {
    }

    /**
     * Leaves transaction null until setTransaction is called; with default Gson settings a null
     * field is left out of the serialized JSON.
     */
    public RequestAuthContext(String id, String code, String userName, String deviceInfo) {
        this.id = id;
        this.code = code;
        this.userName = userName;
        this.deviceInfo = deviceInfo;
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
