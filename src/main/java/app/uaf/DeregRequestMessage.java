package app.uaf;

import json.JsonKey;

/**
 * JSON keys come from the JsonKey values; previousRequest can only be cleared, never set to
 * content.
 */
public class DeregRequestMessage {

    @JsonKey(value = "context")
    private DeregRequestBuilder context;

    @JsonKey(value = "op")
    private String op;

    @JsonKey(value = "previousRequest")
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
