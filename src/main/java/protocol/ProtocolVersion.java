package protocol;

import json.JsonKey;

public class ProtocolVersion {

    @JsonKey("Major")
    public String major;

    @JsonKey("Minor")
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
