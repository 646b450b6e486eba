/*
 * Carries the string fields of a request body, each mapped to a wire key for Gson, and prints them
 * as a bracketed JSON-like object with backslash-escaped quotes. All fields are public, so callers
 * set whichever apply and leave the rest null; toString then leaves the null ones out.
 */
package protocol;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The SerializedName value on each field is the wire key, and it differs in case from the field name.
 */
public class RequestBody {

    @SerializedName("PublicKey")
    public String publicKey;

    @SerializedName("R1")
    public String r1;

    @SerializedName("TID")
    public String tid;

    @SerializedName("CipherSmartText")
    public String cipherSmartText;

    @SerializedName("Random")
    public String random;

    @SerializedName("PhoneToken")
    public String phoneToken;

    @SerializedName("PhoneOS")
    public String phoneOS;

    @SerializedName("AppNumber")
    public String appNumber;

    @SerializedName("AppUUID")
    public String appUuid;

    @SerializedName("ResultState")
    public String resultState;

    @SerializedName("SidResult")
    public String sidResult;

    @SerializedName("SidCheck")
    public String sidCheck;

    @SerializedName("SidValue")
    public String sidValue;

    @SerializedName("Cert")
    public String cert;

    public RequestBody() {
    }

    @Override
    public final String toString() {
        // Only non-null fields enter the map, so a body with every field null prints [{}]. HashMap
        // iteration order is not declaration order, so keys can come out in any order.
        HashMap<String, String> hashMap = new HashMap<>();

        if (publicKey != null) hashMap.put("PublicKey", publicKey);
        if (r1 != null) hashMap.put("R1", r1);
        if (tid != null) hashMap.put("TID", tid);
        if (cipherSmartText != null) hashMap.put("CipherSmartText", cipherSmartText);
        if (random != null) hashMap.put("Random", random);
        if (phoneToken != null) hashMap.put("PhoneToken", phoneToken);
        if (phoneOS != null) hashMap.put("PhoneOS", phoneOS);
        if (appNumber != null) hashMap.put("AppNumber", appNumber);
        if (appUuid != null) hashMap.put("AppUUID", appUuid);
        if (resultState != null) hashMap.put("ResultState", resultState);
        if (sidResult != null) hashMap.put("SidResult", sidResult);
        if (sidCheck != null) hashMap.put("SidCheck", sidCheck);
        if (sidValue != null) hashMap.put("SidValue", sidValue);
        if (cert != null) hashMap.put("Cert", cert);


        Iterator<String> iterator = hashMap.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        // s counts the entries still to write, and a comma follows an entry only while some
        // remain. For example, R1 "x" and TID "y" give [{\"R1\":\"x\",\"TID\":\"y\"}], with the
        // two pairs in HashMap order and no trailing comma.
        int s = hashMap.size();
        sb.append("[{");
        while (iterator.hasNext()) {
            String key = iterator.next();
            String val = hashMap.get(key);
            sb.append("\\\"").append(key).append("\\\":\\\"").append(val).append("\\\"");
            if (--s > 0)
                sb.append(",");
        }
        sb.append("}]");

        return sb.toString();
    }

    public RequestBody(int i) {
    }

}
