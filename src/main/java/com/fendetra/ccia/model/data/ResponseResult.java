package com.fendetra.ccia.model.data;

import json.JsonKey;

public final class ResponseResult {
    /**
     * Read from the "ErrCode" JSON key. It stays null until set.
     */
    @JsonKey("ErrCode")
    private String errCode;

    public final String getErrCode() {
        return this.errCode;
    }

    public final void setErrCode(String errCode) {
        this.errCode = errCode;
    }
}
