package app.uaf;

import json.JsonKey;

/**
 * Has no setters, so it is only filled from JSON. The int fields stay 0 unless set, and
 * lifetimeMillis, op and signedDataP7 have no getters.
 */
public class UafResponse {

    @JsonKey(value = "description")
    private String description;

    @JsonKey(value = "lifetimeMillis")
    private int lifetimeMillis;

    @JsonKey(value = "op")
    private String op;

    @JsonKey(value = "signedDataP7")
    private String signedDataP7;

    @JsonKey(value = "statusCode")
    private int statusCode;

    @JsonKey(value = "transactionSerialCode")
    private String transactionSerialCode;

    @JsonKey(value = "uafRequest")
    private String uafRequest;

    public final String getDescription() {
        return this.description;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final String getTransactionSerialCode() {
        return this.transactionSerialCode;
    }

    public final String getUafRequest() {
        return this.uafRequest;
    }
}
