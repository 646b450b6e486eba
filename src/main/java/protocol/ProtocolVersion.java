package protocol;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ProtocolVersion implements Serializable {

    @SerializedName("Major")
    public String major;

    @SerializedName("Minor")
    public String minor;

    @Override
    public final String toString() {

        // Both parts are quoted strings, and null parts are dropped, so an empty version prints as
        // {} and a major alone as {"Major":"1"}.
        return "{"
                + (major != null ? "\"Major\":" + "\"" + major + "\"" + (minor != null ? "," : "") : "")
                + (minor != null ? "\"Minor\":" + "\"" + minor + "\"" : "")
                + "}";
    }

}
