package response;

import com.google.gson.annotations.SerializedName;

/** The RESPONSE ccia's FidoClient posts: its context and the UAF protocol messages as JSON text. */
public class RegResponseMessage {
    @SerializedName("context")
    private final RegResponseHeader context;
    @SerializedName("uafResponse")
    private final String uafResponse;

    public RegResponseMessage(RegResponseHeader context, String uafResponse) {
        this.context = context;
        this.uafResponse = uafResponse;
    }
}
