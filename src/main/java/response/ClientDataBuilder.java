package response;

import com.google.gson.annotations.SerializedName;

/** The channel bindings of the final challenge params; ccia sends none, so all stay unset. */
public class ClientDataBuilder {
    @SerializedName("serverEndPoint")
    private String serverEndPoint;
    @SerializedName("tlsServerCertificate")
    private String tlsServerCertificate;
    @SerializedName("tlsUnique")
    private String tlsUnique;
    @SerializedName("cid_pubkey")
    private String cidPubkey;
}
