/*
 * Holds the fields of a confirmation request, which Gson writes under the annotated names. Unlike
 * the auth request, it can also set transaction.
 */
package app.uaf;

import com.google.gson.annotations.SerializedName;

public class ConfirmRequestBuilder {

    @SerializedName(value = "CODE")
    private String code;

    @SerializedName(value = "deviceInfo")
    private String deviceInfo;

    @SerializedName(value = "transaction")
    private String transaction;

    @SerializedName(value = "userName")
    private String userName;

    @SerializedName(value = "ID")
    private String id;

    public ConfirmRequestBuilder() {
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * This constructor ignores its argument, and every field starts null until a setter runs.
     */
    public ConfirmRequestBuilder(int i) {
    }
}
