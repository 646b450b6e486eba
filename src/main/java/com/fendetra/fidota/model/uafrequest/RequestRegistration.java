package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

/**
 * JSON keys come from the SerializedName values.
 */
public class RequestRegistration {

    @SerializedName("context")
    private RequestRegistrationContext context;

    @SerializedName("EXTDATA")
    private String extData;

    @SerializedName("op")
    private String op;

    @SerializedName("previousRequest")
    private String previousRequest;

    public RequestRegistration() {
    }

    public final void setContext(RequestRegistrationContext context) {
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
     * The int argument is ignored; this builds the same empty message as the no-argument
     * constructor.
     */
    public RequestRegistration(int i) {
    }
}
