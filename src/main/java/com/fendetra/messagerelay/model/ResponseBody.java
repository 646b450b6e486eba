/*
 * Result object that MRHttpConnection hands to the Handler, either in the Bundle under Body or as
 * msg.obj, which is why it is Serializable. Besides status and message it has Gson-tagged Data
 * text, a nested Data object and an integrity flag, the last two of which toString leaves out.
 */
package com.fendetra.messagerelay.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResponseBody implements Serializable {
    @SerializedName("dataIntegrity") public boolean dataIntegrity;
    @SerializedName("Data") public String mData;
    @SerializedName("instanceData") public Data instanceData;
    @SerializedName("Message") public String mMessage;
    /**
     * Being an int, an unset status reads 0, the same value MRHttpConnection reports when a
     * failure comes before any HTTP reply.
     */
    @SerializedName("Status") public int mStatus;

    public String getData() {
        return mData;
    }

    public Data getInstanceData() {
        return instanceData;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isDataIntegrity() {
        return dataIntegrity;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

    public void setDataIntegrity(boolean dataIntegrity) {
        this.dataIntegrity = dataIntegrity;
    }

    public void setInstanceData(Data instanceData) {
        this.instanceData = instanceData;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    @NonNull
    @Override
    public String toString() {
        // Status is always written; Message and Data appear only when non-null, and the order
        // follows HashMap iteration.
        Map<String, Object> body = new HashMap<>();
        body.put("Status", this.mStatus);

        if (this.mMessage != null)
            body.put("Message", this.mMessage);

        if (this.mData != null)
            body.put("Data", this.mData);

        Iterator<String> keys = body.keySet().iterator();
        StringBuilder result = new StringBuilder();
        result.append("[{");

        int size = body.size();
        while (keys.hasNext()) {
            String key = keys.next();

            // Status is written as a bare number, the others quoted: status 404 with message
            // "RESPONSE IS EMPTY" yields "Status":404 and "Message":"RESPONSE IS EMPTY" inside
            // [{...}], separated by one comma.
            if (key.equals("Status")) {
                // The cast unboxes the Integer that autoboxing stored in the map.
                int value = (int) body.get(key);
                result.append("\"").append(key).append("\":").append(value);
            } else {
                String value = body.get(key).toString();
                result.append("\"").append(key).append("\":\"").append(value).append("\"");
            }
            if(--size > 0)
                result.append(",");
        }
        result.append("}]");
        return result.toString();
    }
}
