/*
 * Holds a status code, message, data string, nested CipherMessage and integrity flag. toString
 * prints only status, message and data as a bracketed JSON-like object with plain quotes.
 */
package protocol;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ResultPayload implements Serializable {

    @SerializedName("Status")
    public int status;

    @SerializedName("Message")
    public String message;

    @SerializedName("Data")
    public String data;

    @SerializedName("instanceData")
    public CipherMessage instanceData;

    @SerializedName("dataIntegrity")
    public boolean dataIntegrity;

    public ResultPayload() {
    }

    @Override
    public final String toString() {
        HashMap<String, Object> hashMap = new HashMap<>();

        // Status is put unconditionally, so an empty payload still prints [{"Status":0}]. Message
        // and data are added only when non-null.
        hashMap.put("Status", status);

        if (message != null) hashMap.put("Message", message);
        if (data != null) hashMap.put("Data", data);

        Iterator<String> iterator = hashMap.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        int s = hashMap.size();
        sb.append("[{");
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();

                // Status is written as a bare number and every other key as a quoted string. Keys
                // appear in HashMap iteration order, and the countdown on s keeps the last one
                // free of a comma.
                if (key.equals("Status")) {
                    int val = (Integer) hashMap.get(key);

                    sb.append("\"").append(key).append("\"").append(":").append(val);
                } else {
                    String val = hashMap.get(key).toString();

                    sb.append("\"").append(key).append("\"").append(":\"").append(val).append("\"");
                }

                if (--s > 0)
                    sb.append(",");

            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        sb.append("}]");

        return sb.toString();
    }

    public ResultPayload(int i) {
    }
}
