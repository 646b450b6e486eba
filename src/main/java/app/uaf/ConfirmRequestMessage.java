package app.uaf;

import json.JsonKey;

/**
 * JSON keys come from the JsonKey values; extData has no setter, and previousRequest is only ever
 * cleared.
 */
public class ConfirmRequestMessage {

    @JsonKey(value = "context")
    private ConfirmRequestBuilder context;

    @JsonKey(value = "EXTDATA")
    private String extData;

    @JsonKey(value = "op")
    private String op;

    @JsonKey(value = "previousRequest")
    private String previousRequest;

    public ConfirmRequestMessage() {
    }

    public final void setContext(ConfirmRequestBuilder context) {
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
    public ConfirmRequestMessage(int i) {
    }
}
