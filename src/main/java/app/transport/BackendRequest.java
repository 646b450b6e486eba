/*
 * Holds a target URL, a BatchedRequest body and an API key in public final fields, each set once
 * by the constructor.
 */
package app.transport;

import protocol.BatchedRequest;

import java.net.URL;

public final class BackendRequest {
    public final URL url;
    public final BatchedRequest body;
    public final String apiKey;

    public BackendRequest(URL url, BatchedRequest events, String apiKey) {
        this.url = url;
        this.body = events;
        this.apiKey = apiKey;
    }
}
