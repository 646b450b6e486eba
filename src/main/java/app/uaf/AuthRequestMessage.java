package app.uaf;

import json.JsonKey;
import java.io.Serializable;
import java.util.ArrayList;

public class AuthRequestMessage implements Serializable {

    @JsonKey(value = "accepted")
    private ArrayList<ArrayList<AcceptedAuthenticator>> accepted;

    @JsonKey(value = "disallowed")
    private ArrayList<Object> disallowed;

    /**
     * Returns the nested list field itself, so callers can change this object's data through it.
     */
    public final ArrayList getAccepted() {
        return this.accepted;
    }

    @Override
    public final String toString() {
        return "{accepted=" + String.valueOf(this.accepted) + ", disallowed=" + String.valueOf(this.disallowed) + "}";
    }
}
