package app.uaf;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class AuthRequestMessage implements Serializable {

    @SerializedName(value = "accepted")
    private ArrayList<ArrayList<AcceptedAuthenticator>> accepted;

    @SerializedName(value = "disallowed")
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
