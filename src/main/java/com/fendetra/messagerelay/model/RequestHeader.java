/*
 * Outgoing header holding a command number, a hash and a Version, tagged for Gson; unlike
 * ResponseHeader it is not Serializable.
 */
package com.fendetra.messagerelay.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class RequestHeader {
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
        // When CMD is 0 it is omitted, and no comma follows the last field present.
        String body =
                ((Version != null) ? "\"Version\":" + Version + "," : "") +
                ((CMD != 0) ? "\"CMD\":\"" + CMD + "\"," : "") +
                ((Hash != null) ? "\"Hash\":\"" + Hash + "\"" : "");
        // At most one comma can trail, so one trim is enough; with every field unset the result is
        // [{}].
        if (body.endsWith(",")) {
            body = body.substring(0, body.length() - 1);
        }
        return "[{" + body + "}]";
    }
}
