package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class UafRequestPolicy implements Serializable {

    @SerializedName("accepted")
    private ArrayList<ArrayList<UafRequestPolicyAcceptedObj>> accepted;

    @SerializedName("disallowed")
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
