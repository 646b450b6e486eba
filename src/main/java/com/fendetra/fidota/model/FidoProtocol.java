/*
 * A Gson-mapped bean for a protocol message: each field carries a @SerializedName key, so the JSON
 * keys, not the Java field names, fix the wire format. Values are plain strings passed through
 * unchanged, except serviceType, which is an int. Fields absent from the JSON stay at their Java
 * defaults, which is null for the strings.
 */
package com.fendetra.fidota.model;

import com.google.gson.annotations.SerializedName;

public class FidoProtocol {
    /**
     * OP CODE
     */
    @SerializedName("op")
    private String operation;
    /**
     * fido server url
     */
    @SerializedName("fidoServerUrl")
    private String fidoServerUrl;
    /**
     * content string
     */
    @SerializedName("content")
    private String content;
    /**
     * serviceName
     */
    @SerializedName("serviceName")
    private String serviceName;
    /**
     * 해당 트랜잭션 아이디
     */
    @SerializedName("id")
    private String id;
    /**
     * 약관 보여주기 YES / NO
     */
    @SerializedName("fidoShowTC")
    private String fidoShowTC;
    /**
     * 생체 타입
     */
    @SerializedName("bioType")
    private String bioType;

    /**
     * An int, so a missing key leaves 0 and a non-numeric JSON value makes Gson fail the whole
     * parse.
     */
    @SerializedName("serviceType")
    private int serviceType;

    @SerializedName("appKey")
    private String appKey;

    public String getAppKey() {
        return this.appKey;
    }

    public String getBioType() {
        return this.bioType;
    }

    public String getContent() {
        return this.content;
    }

    public String getFidoServerUrl() {
        return this.fidoServerUrl;
    }

    public String getFidoShowTC() {
        return this.fidoShowTC;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Reads the operation field, which the JSON key "op" fills; the accessor pair follows the key
     * name rather than the field name.
     */
    public String getOp() {
        return this.operation;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setAppKey(String str) {
        this.appKey = str;
    }

    public void setBioType(String str) {
        this.bioType = str;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setFidoServerUrl(String str) {
        this.fidoServerUrl = str;
    }

    public void setFidoShowTC(String str) {
        this.fidoShowTC = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setOp(String str) {
        this.operation = str;
    }

    public void setServiceName(String str) {
        this.serviceName = str;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
