package protocol;

import com.google.gson.annotations.SerializedName;

public class ProtocolVersion {

    @SerializedName("Major")
    public String major;

    @SerializedName("Minor")
    public String minor;

    @Override
    public final String toString() {

        // Both parts are quoted strings, and null parts are dropped, so an empty version prints as
        // {}.
        return "{"
                + (major != null ? "\"Major\":" + "\"" + major + "\"," : "")
                + (minor != null ? "\"Minor\":" + "\"" + minor + "\"" : "")
                + "}";
    }

}
