package app.uaf;

import json.JsonKey;

/**
 * JSON keys come from the JsonKey values; extData has no setter, and previousRequest is only ever
 * cleared.
 */
public class AuthRequestMessageBuilder {

    @JsonKey(value = "context")
    private AuthRequestBuilder context;

    @JsonKey(value = "EXTDATA")
    private String extData;

    @JsonKey(value = "op")
    private String op;

    @JsonKey(value = "previousRequest")
    private String previousRequest;

    public AuthRequestMessageBuilder() {
    }

    public final void setContext(AuthRequestBuilder context) {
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
    public AuthRequestMessageBuilder(int i) {
    }
}
