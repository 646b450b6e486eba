package com.fendetra.fidota.model;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed by JSON key; the nested request comes from "ccfidoprotocol".
 */
public class PushProtocol {

    @SerializedName("appKey")
    private String appKey;
    @SerializedName("caller_url_scheme")
    private String caller;
    @SerializedName("ccfidoprotocol")
    private FidoProtocol ccFidoProtocol;
    @SerializedName("product_type")
    private String product;

    public final String getAppKey() {
        return appKey;
    }

    /**
     * Returns the "caller_url_scheme" value.
     */
    public final String getCaller() {
        return caller;
    }

    public final FidoProtocol getCcFidoProtocol() {
        return ccFidoProtocol;
    }

    public final String getProduct() {
        return product;
    }

}
