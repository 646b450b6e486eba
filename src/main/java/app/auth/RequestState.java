package app.auth;

import api.ApiClient;
import config.RequestConfig;

/**
 * Holds per-request data; the config is fixed at version "1", revision "0" on construction.
 */
public final class RequestState extends BaseViewModel {
    public final RequestConfig config;
    public String token;
    public String email;
    public byte[] payload;
    public ApiClient account;

    public RequestState() {
        RequestConfig requestConfig = new RequestConfig();
        // Every new request state starts with the same version and revision; nothing here changes
        // them later.
        requestConfig.version = "1";
        requestConfig.revision = "0";
        this.config = requestConfig;
    }
}
