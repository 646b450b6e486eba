package request;

import com.google.gson.annotations.SerializedName;

/** The header a UAF response repeats from its request: server data, challenge and app id. */
public class RequestContext {
    @SerializedName("serverData")
    private final String serverData;
    @SerializedName("challenge")
    private final String challenge;
    @SerializedName("appID")
    private final String appID;

    public RequestContext(String serverData, String challenge, String appID) {
        this.serverData = serverData;
        this.challenge = challenge;
        this.appID = appID;
    }
}
