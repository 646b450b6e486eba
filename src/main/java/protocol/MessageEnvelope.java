/*
 * Pairs a header string with a body string for printing as one JSON-like object.
 */
package protocol;

import com.google.gson.annotations.SerializedName;

public class MessageEnvelope {

    @SerializedName("Header")
    public String header;

    @SerializedName("Body")
    public String body;

    public MessageEnvelope(String header, String body) {
        this.header = header;
        this.body = body;
    }

    @Override
    public final String toString() {
        // The header goes in unquoted and the body quoted, so header {"a":1} and body b give
        // {"Header":{"a":1}, "Body":"b"}.
        return "{\"Header\":" + header + ", \"Body\":\"" + body + "\"}";
    }

}
