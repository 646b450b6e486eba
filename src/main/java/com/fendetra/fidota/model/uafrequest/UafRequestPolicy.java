/*
 * Models a request policy made of nested groups of accepted entries and a list of disallowed
 * items, and can flatten the accepted entries' key ids into one list.
 */
package com.fendetra.fidota.model.uafrequest;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class UafRequestPolicy implements Serializable {

    @SerializedName("accepted")
    private ArrayList<ArrayList<UafRequestPolicyAcceptedObj>> accepted;

    @SerializedName("disallowed")
    private ArrayList<Object> disallowed;

    public final ArrayList getAccepted() {
        return this.accepted;
    }

    /** The keyIDs the accepted entries name (empty when none do). */
    public final ArrayList<String> getAllowedKeyIds() {
        // The result is a new list each time, so callers may change it without touching the
        // policy.
        ArrayList<String> ids = new ArrayList<>();
        if (accepted != null) {
            for (ArrayList<UafRequestPolicyAcceptedObj> set : accepted) {
                for (UafRequestPolicyAcceptedObj entry : set) {
                    // Entries with null keyIDs are skipped, while duplicates are kept in order.
                    // For example, [[{keyIDs:[a]},{keyIDs:null}],[{keyIDs:[a,b]}]] gives [a,a,b].
                    if (entry.getKeyIDs() != null) ids.addAll(entry.getKeyIDs());
                }
            }
        }
        return ids;
    }

    @Override
    public final String toString() {
        return "{accepted=" + String.valueOf(this.accepted) + ", disallowed=" + String.valueOf(this.disallowed) + "}";
    }
}
