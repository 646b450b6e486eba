package protocol;

import json.JsonKey;

public class MessageEnvelope {

    @JsonKey("Header")
    public String header;

    @JsonKey("Body")
    public String body;

    @Override
    public final String toString() {
        // Header goes in unquoted, so it must already hold JSON text; Body is quoted.
        return "{\"Header\":" + header + ", \"Body\":\"" + body + "\"}";
    }

}
