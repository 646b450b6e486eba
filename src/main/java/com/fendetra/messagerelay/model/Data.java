/*
 * Holds the CipherText and R2 strings that Gson fills by their serialized names; it is
 * Serializable so it can travel inside a ResponseBody placed in a Bundle.
 */
package com.fendetra.messagerelay.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data implements Serializable {

    @SerializedName("CipherText") private String cipherText;
    @SerializedName("R2") private String r2;

    public String getCipherText() {
        return this.cipherText;
    }

    public String getR2() {
        return this.r2;
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }

    public void setR2(String r2) {
        this.r2 = r2;
    }

    /**
     * With R2 "a" and CipherText "b" the result is {\"R2\":\"a\",\"CipherText\":\"b\"}, R2 always
     * first; null fields are dropped.
     */
    @NonNull
    @Override
    public String toString() {
        // Keys are wrapped in escaped quotes.
        return "{" +
                ((this.r2 != null) ? "\\\"R2\\\":\\\"" + this.r2 + "\\\"," : "") +
                ((this.cipherText != null) ? "\\\"CipherText\\\":\\\"" + this.cipherText + "\\\"" : "") +
                '}';
    }
}
