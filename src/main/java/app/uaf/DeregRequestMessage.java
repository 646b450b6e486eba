package app.uaf;

import com.google.gson.annotations.SerializedName;

/**
 * JSON keys come from the SerializedName values; previousRequest can only be cleared, never set to
 * content.
 */
public class DeregRequestMessage {

    @SerializedName(value = "context")
    private DeregRequestBuilder context;

    @SerializedName(value = "op")
    private String op;

    @SerializedName(value = "previousRequest")
    private String previousRequest;

    public DeregRequestMessage() {
    }

    public final void setContext(DeregRequestBuilder context) {
        this.context = context;
    }

    public final void setOp(String op) {
        this.op = op;
    }

    public final void clearPreviousRequest() {
        this.previousRequest = "";
    }

    /**
     * The int argument is ignored; this builds the same empty message.
     */
    public DeregRequestMessage(int i) {
    }
}
