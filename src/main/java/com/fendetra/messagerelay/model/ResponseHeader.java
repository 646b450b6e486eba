/*
 * Incoming header built by MessageUtil from the reply's Header JSON and stored in the response
 * Bundle under "Header"; it has the same three Gson fields as RequestHeader.
 */
package com.fendetra.messagerelay.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable for the Bundle, with its Version.
 */
public class ResponseHeader implements Serializable {
    @SerializedName("CMD") public int CMD;
    @SerializedName("Hash") public String Hash;
    @SerializedName("Version") public Version Version;

    public int getCMD() {
        return CMD;
    }

    public String getHash() {
        return Hash;
    }

    public Version getVersion() {
        return Version;
    }

    public void setCMD(int CMD) {
        this.CMD = CMD;
    }

    public void setHash(String hash) {
        Hash = hash;
    }

    public void setVersion(Version version) {
        Version = version;
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike RequestHeader, no trailing comma is trimmed and a space follows the Version
        // comma: Version("1","2"), CMD 3 and Hash "h" give [{"Version":{"Major":"1","Minor":"2"},
        // "CMD":"3","Hash":"h"}].
        return "[{" +
                ((Version != null) ? "\"Version\":" + Version + ", " : "") +
                ((CMD != 0) ? "\"CMD\":\"" + CMD + "\"," : "") +
                ((Hash != null) ? "\"Hash\":\"" + Hash + "\"" : "") +
                "}]";
    }
}
