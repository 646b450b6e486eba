package app.uaf;

import com.google.gson.annotations.SerializedName;

/**
 * JSON keys come from the SerializedName values; extData has no setter, and previousRequest is only ever
 * cleared.
 */
public class RegRequestMessage {

    @SerializedName(value = "context")
    private RegRequestBuilder context;

    @SerializedName(value = "EXTDATA")
    private String extData;

    @SerializedName(value = "op")
    private String op;

    @SerializedName(value = "previousRequest")
    private String previousRequest;

    public RegRequestMessage() {
    }

    public final void setContext(RegRequestBuilder context) {
        this.context = context;
    }

    public final void setOp(String op) {
        this.op = op;
    }

    public final void clearPreviousRequest() {
        this.previousRequest = "";
    }

    /**
     * The int argument is ignored; this builds the same empty message as the no-argument
     * constructor.
     */
    public RegRequestMessage(int i) {
    }
}
