package com.fendetra.fidota.model.uafresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Context of a RESPONSE message: ASM token, user, key ID and company code.
 */
public class ResponseContext {

    @SerializedName("ASMToken")
    private String ASMToken;
    @SerializedName("userName")
    private String userName;
    @SerializedName("ID")
    private String ID;
    @SerializedName("CODE")
    private String CODE;

    public ResponseContext(String ASMToken, String userName, String ID, String CODE) {
        this.ASMToken = ASMToken;
        this.userName = userName;
        this.ID = ID;
        this.CODE = CODE;
    }
}
