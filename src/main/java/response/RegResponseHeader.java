package response;

import com.google.gson.annotations.SerializedName;

/** The "context" of ccia's UAF response: the app version, the user and the licensed company code. */
public class RegResponseHeader {
    @SerializedName("version")
    private final String version;
    @SerializedName("userName")
    private final String userName;
    @SerializedName("CODE")
    private final String code;

    public RegResponseHeader(String version, String userName, String code) {
        this.version = version;
        this.userName = userName;
        this.code = code;
    }
}
