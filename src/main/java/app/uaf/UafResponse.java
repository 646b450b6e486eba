package app.uaf;

import com.google.gson.annotations.SerializedName;

/**
 * Has no setters, so it is only filled from JSON. The int fields stay 0 unless set, and
 * lifetimeMillis, op and signedDataP7 have no getters.
 */
public class UafResponse {

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "lifetimeMillis")
    private int lifetimeMillis;

    @SerializedName(value = "op")
    private String op;

    @SerializedName(value = "signedDataP7")
    private String signedDataP7;

    @SerializedName(value = "statusCode")
    private int statusCode;

    @SerializedName(value = "transactionSerialCode")
    private String transactionSerialCode;

    @SerializedName(value = "uafRequest")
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
