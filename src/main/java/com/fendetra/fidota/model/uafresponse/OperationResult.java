package com.fendetra.fidota.model.uafresponse;

import com.google.gson.annotations.SerializedName;

/**
 * The RESPONSE message: its context and the UAF response messages as JSON.
 */
public class OperationResult {

    @SerializedName("context")
    private ResponseContext context;
    @SerializedName("uafResponse")
    private String uafResponse;

    public OperationResult(ResponseContext context, String uafResponse) {
        this.context = context;
        this.uafResponse = uafResponse;
    }
}
