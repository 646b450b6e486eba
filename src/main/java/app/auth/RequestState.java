/*
 * Mutable holder for a request's token, email, payload bytes and client, whose config version is
 * built once at construction with major "1" and minor "0".
 */
package app.auth;

import api.ApiClient;
import com.fendetra.messagerelay.model.Version;

public final class RequestState extends BaseViewModel {
    public final Version config;
    public String token;
    public String email;
    public byte[] payload;
    public ApiClient account;

    public RequestState() {
        Version requestConfig = new Version(null, null);
        requestConfig.Major = "1";
        requestConfig.Minor = "0";
        this.config = requestConfig;
    }
}
