/*
 * Models a UAF request read from JSON, made up of a header, a challenge, a username, a policy and
 * authenticators. There are no setters, so Gson fills the fields, and the getters expose all of
 * them except authenticators.
 */
package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class UafRequest implements Serializable {

    @SerializedName("authenticators")
    private ArrayList<Object> authenticators;

    @SerializedName("challenge")
    private String challenge;

    @SerializedName("header")
    private UafRequestHeader header;

    @SerializedName("policy")
    private UafRequestPolicy policy;

    @SerializedName("username")
    private String username;

    public final String getChallenge() {
        return this.challenge;
    }

    public final UafRequestHeader getHeader() {
        return this.header;
    }

    public final UafRequestPolicy getPolicy() {
        return this.policy;
    }

    public final String getUsername() {
        return this.username;
    }

    @Override
    public final String toString() {
        // The challenge and username are wrapped in single quotes, so a missing value prints as
        // 'null'.
        return "{header=" + String.valueOf(this.header) + ", challenge='" + this.challenge + "', username='" + this.username + "', policy=" + String.valueOf(this.policy) + ", authenticators=" + String.valueOf(this.authenticators) + "}";
    }
}
