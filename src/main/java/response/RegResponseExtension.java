package response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.fendetra.fidota.model.uafresponse.Assertion;
import request.RequestContext;

/** One UAF protocol message of the response: the assertions, the final challenge params and the header. */
public class RegResponseExtension {
    @SerializedName("assertions")
    private final List<Assertion> assertions;
    @SerializedName("fcParams")
    private final String fcParams;
    @SerializedName("header")
    private final RequestContext header;

    public RegResponseExtension(List<Assertion> assertions, String fcParams, RequestContext header) {
        this.assertions = assertions;
        this.fcParams = fcParams;
        this.header = header;
    }
}
