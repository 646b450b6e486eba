package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

/**
 * JSON keys come from the SerializedName values.
 */
public class RequestAuth {

    @SerializedName("context")
    private RequestAuthContext context;

    @SerializedName("EXTDATA")
    private String extData;

    @SerializedName("op")
    private String op;

    @SerializedName("previousRequest")
    private String previousRequest;

    public RequestAuth() {
    }

    public final void setContext(RequestAuthContext context) {
        this.context = context;
    }

    public final void setExtData(String extData) {
        this.extData = extData;
    }

    public final void setOp(String op) {
        this.op = op;
    }

    public final void setPreviousRequest(String previousRequest) {
        this.previousRequest = previousRequest;
    }

    public final void clearPreviousRequest() {
        this.previousRequest = "";
    }

    /**
     * The int argument is ignored; this builds the same empty message.
     */
    public RequestAuth(int i) {
    }
}
