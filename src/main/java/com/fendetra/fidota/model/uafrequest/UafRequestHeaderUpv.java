/*
 * Holds a major and minor version number read from JSON; both are 0 when absent.
 */
package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;

public class UafRequestHeaderUpv {

    @SerializedName("major")
    private int major;

    @SerializedName("minor")
    private int minor;

    @Override
    public final String toString() {
        return "UafRequestHeaderUpv{major=" + this.major + ", minor=" + this.minor + "}";
    }
}
