package app.uaf;

import com.google.gson.annotations.SerializedName;
import util.StringBuilders;

public class RequestContext {

    @SerializedName(value = "appID")
    private String appID;

    @SerializedName(value = "op")
    private String op;

    @SerializedName(value = "upv")
    private UafRequestHeaderUpv upv;

    /**
     * The third argument becomes appID, and it comes after op and upv.
     */
    public RequestContext(String op, UafRequestHeaderUpv uafRequestHeaderUpv, String str) {
        this.op = op;
        this.upv = uafRequestHeaderUpv;
        this.appID = str;
    }

    public final String getAppID() {
        return this.appID;
    }

    public final String getOp() {
        return this.op;
    }

    public final UafRequestHeaderUpv getUpv() {
        return this.upv;
    }

    @Override
    public final String toString() {
        // The output is labelled UafRequestHeader, not RequestContext; a null op prints as null.
        return StringBuilders.appendAndBuild(new StringBuilder("UafRequestHeader{op='").append(this.op).append("', upv=").append(this.upv).append(", appID='"), this.appID, "'}");
    }
}
