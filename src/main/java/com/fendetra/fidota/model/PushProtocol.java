package com.fendetra.fidota.model;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed by JSON key; the nested request comes from "ccfidoprotocol".
 */
public class PushProtocol {

    @SerializedName("appKey")
    private String appKey;
    @SerializedName("caller_url_scheme")
    private String caller_url_scheme;
    @SerializedName("ccfidoprotocol")
    private FidoProtocol ccFidoProtocol;
    @SerializedName("product_type")
    private String product_type;

    public final String getAppKey() {
        return appKey;
    }

    public final String getCaller_url_scheme() {
        return caller_url_scheme;
    }

    public final FidoProtocol getCcFidoProtocol() {
        return ccFidoProtocol;
    }

    public final String getProduct_type() {
        return product_type;
    }

}
