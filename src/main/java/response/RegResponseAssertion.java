package response;

import com.google.gson.annotations.SerializedName;

/** One signed assertion (URL-safe Base64 TLV) of a UAF response. */
public class RegResponseAssertion {
    @SerializedName("assertionScheme")
    private final String assertionScheme = "UAFV1TLV";
    @SerializedName("assertion")
    private final String assertion;

    public RegResponseAssertion(String assertion) {
        this.assertion = assertion;
    }
}
