/*
 * Holds the ErrCode value that Gson maps from JSON; it stays null when that key is absent.
 */
package com.fendetra.ccia.model.data;

import com.google.gson.annotations.SerializedName;

public final class ResponseResult {
    @SerializedName("ErrCode")
    private String errCode;

    public final String getErrCode() {
        return this.errCode;
    }

    public final void setErrCode(String errCode) {
        this.errCode = errCode;
    }
}
