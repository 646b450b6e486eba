/*
 * Models a UAF request header with op, upv, appID and serverData. The constructor sets three of
 * these, and Gson may fill all four when reading JSON.
 */
package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

public class UafRequestHeader {

    @SerializedName("appID")
    private String appID;

    @SerializedName("op")
    private String op;

    @SerializedName("upv")
    private UafRequestHeaderUpv upv;

    @SerializedName("serverData")
    private String serverData;

    public final String getServerData() {
        return this.serverData;
    }

    /**
     * The constructor does not set serverData, so it stays null unless the object comes from JSON.
     */
    public UafRequestHeader(String op, UafRequestHeaderUpv uafRequestHeaderUpv, String str) {
        this.op = op;
        this.upv = uafRequestHeaderUpv;
        this.appID = str;
    }

    public final String getAppID() {
        return this.appID;
    }

    public final String getOp() {
        return this.op;
    }

    public final UafRequestHeaderUpv getUpv() {
        return this.upv;
    }

    /**
     * serverData is left out of this text, while a null upv or appID is printed as null.
     */
    @Override
    public final String toString() {
        // The output is labelled UafRequestHeader, not UafRequestHeader; a null op prints as null.
        return "UafRequestHeader{op='" + this.op + "', upv=" + this.upv + ", appID='" + this.appID + "'}";
    }
}
