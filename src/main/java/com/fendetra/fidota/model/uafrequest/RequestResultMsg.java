package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

/**
 * Has no setters, so it is only filled from JSON. The int fields stay 0 unless set, and
 * lifetimeMillis and op have no getters.
 */
public class RequestResultMsg {

    @SerializedName("description")
    private String description;

    @SerializedName("lifetimeMillis")
    private int lifetimeMillis;

    @SerializedName("op")
    private String op;

    @SerializedName("signedDataP7")
    private String signedDataP7;

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("transactionSerialCode")
    private String transactionSerialCode;

    @SerializedName("uafRequest")
    private String uafRequest;

    public final String getDescription() {
        return this.description;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final String getTransactionSerialCode() {
        return this.transactionSerialCode;
    }

    public final String getSignedDataP7() {
        return this.signedDataP7;
    }

    public final String getUafRequest() {
        return this.uafRequest;
    }
}
