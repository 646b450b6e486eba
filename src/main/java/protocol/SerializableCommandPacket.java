package protocol;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SerializableCommandPacket implements Serializable {
    @SerializedName("Version")
    public ProtocolVersion version;

    @SerializedName("CMD")
    public int cmd;

    @SerializedName("Hash")
    public String hash;

    @Override
    public final String toString() {

        String startVal = "[{";
        String endVal = "}]";
        // Like RequestHeader, except that Version is followed by ", ". A cmd of 0 is omitted, and
        // no comma follows the last field present.
        String body = (version != null ? "\"Version\":" + version + ", " : "")
                + (cmd != 0 ? "\"CMD\":\"" + cmd + "\"," : "")
                + (hash != null ? "\"Hash\":\"" + hash + "\"" : "");
        if (body.endsWith(",") || body.endsWith(", "))
            body = body.substring(0, body.lastIndexOf(','));
        return startVal + body + endVal;
    }
}
