package response;

import com.google.gson.annotations.SerializedName;

/** The UAF final challenge params ccia's FidoClient hashes and sends (fcParams). */
public class ClientData {
    @SerializedName("appID")
    private final String appID;
    @SerializedName("challenge")
    private final String challenge;
    @SerializedName("facetID")
    private final String facetID;
    @SerializedName("channelBinding")
    private final ClientDataBuilder channelBinding;

    public ClientData(String appID, String challenge, String facetID, ClientDataBuilder channelBinding) {
        this.appID = appID;
        this.challenge = challenge;
        this.facetID = facetID;
        this.channelBinding = channelBinding;
    }
}
