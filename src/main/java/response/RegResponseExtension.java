package response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import request.RequestContext;

/** One UAF protocol message of the response: the assertions, the final challenge params and the header. */
public class RegResponseExtension {
    @SerializedName("assertions")
    private final List<RegResponseAssertion> assertions;
    @SerializedName("fcParams")
    private final String fcParams;
    @SerializedName("header")
    private final RequestContext header;

    public RegResponseExtension(List<RegResponseAssertion> assertions, String fcParams, RequestContext header) {
        this.assertions = assertions;
        this.fcParams = fcParams;
        this.header = header;
    }
}
