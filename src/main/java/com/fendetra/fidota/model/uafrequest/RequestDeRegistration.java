package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

/**
 * JSON keys come from the SerializedName values.
 */
public class RequestDeRegistration {

    @SerializedName("context")
    private RequestDeRegistrationContext context;

    @SerializedName("op")
    private String op;

    @SerializedName("previousRequest")
    private String previousRequest;

    public RequestDeRegistration() {
    }

    public final void setContext(RequestDeRegistrationContext context) {
        this.context = context;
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
    public RequestDeRegistration(int i) {
    }
}
