package app.uaf;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Has no setters, so it is filled from JSON. authenticators has no getter and shows up only in
 * toString.
 */
public class RequestSession implements Serializable {

    @SerializedName(value = "authenticators")
    private ArrayList<Object> authenticators;

    @SerializedName(value = "challenge")
    private String challenge;

    @SerializedName(value = "header")
    private RequestContext header;

    @SerializedName(value = "policy")
    private AuthRequestMessage policy;

    @SerializedName(value = "username")
    private String username;

    public final String getChallenge() {
        return this.challenge;
    }

    public final RequestContext getHeader() {
        return this.header;
    }

    public final AuthRequestMessage getPolicy() {
        return this.policy;
    }

    public final String getUsername() {
        return this.username;
    }

    @Override
    public final String toString() {
        // String.valueOf keeps this safe for null fields; a null challenge or username prints as
        // 'null' inside the quotes.
        return "{header=" + String.valueOf(this.header) + ", challenge='" + this.challenge + "', username='" + this.username + "', policy=" + String.valueOf(this.policy) + ", authenticators=" + String.valueOf(this.authenticators) + "}";
    }
}
