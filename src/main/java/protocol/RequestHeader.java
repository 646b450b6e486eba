package protocol;

import com.google.gson.annotations.SerializedName;

public class RequestHeader {

    @SerializedName("Version")
    public ProtocolVersion version;

    @SerializedName("CMD")
    public int cmd;

    @SerializedName("Hash")
    public String hash;

    public RequestHeader() {
    }

    @Override
    public final String toString() {
        // A cmd of 0 counts as unset and is omitted; version is inserted through its own toString,
        // unquoted. No comma follows the last field present.
        String body = (version != null ? "\"Version\":" + version + "," : "")
                + (cmd != 0 ? "\"CMD\":\"" + cmd + "\"," : "")
                + (hash != null ? "\"Hash\":\"" + hash + "\"" : "");
        if (body.endsWith(","))
            body = body.substring(0, body.length() - 1);
        return "[{" + body + "}]";
    }

    /**
     * The argument is ignored; every field keeps its default.
     */
    public RequestHeader(int i) {
    }

}
