/*
 * Models one accepted policy entry, with aaid and keyIDs lists and an int for userVerification,
 * filled from JSON.
 */
package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class UafRequestPolicyAcceptedObj implements Serializable {

    @SerializedName("aaid")
    private ArrayList<String> aaid;

    @SerializedName("keyIDs")
    private ArrayList<String> keyIDs;

    /**
     * This is 0 when the JSON has no userVerification, and absent lists stay null.
     */
    @SerializedName("userVerification")
    private int userVerification;

    public final ArrayList<String> getKeyIDs() {
        return this.keyIDs;
    }

    public final ArrayList getAaid() {
        return this.aaid;
    }

    public final int getUserVerification() {
        return this.userVerification;
    }

    @Override
    public final String toString() {
        return "{aaid=" + String.valueOf(this.aaid) + ", keyIDs=" + String.valueOf(this.keyIDs) + ", userVerification=" + this.userVerification + "}";
    }
}
