package app.uaf;

import com.google.gson.annotations.SerializedName;

/**
 * Version pair read from JSON; both parts stay 0 unless set.
 */
public class UafRequestHeaderUpv {

    @SerializedName(value = "major")
    private int major;

    @SerializedName(value = "minor")
    private int minor;

    @Override
    public final String toString() {
        return "UafRequestHeaderUpv{major=" + this.major + ", minor=" + this.minor + "}";
    }
}
