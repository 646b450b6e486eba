/*
 * STAND-IN for a web caller's proxy server (the "procURL" that a web page hands the android app's certificate
 * screens). view.BasisActivity.doIntent posts the reply there through util.HTTPHelper: a POST to
 * procURL?resultState=..&result=..[&sidCheck=..&sidResult=..][&rtnParam=..], then sends the browser back to retURL.
 * This server keeps each reply under its first rtnParam (the caller's transaction key), where the caller's page
 * fetches it with GET ?rtnParam=KEY (200 with the stored query, or 404). Listens on 127.0.0.1 only, on a free port;
 * the caller names url() as procURL.
 */
package proxyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProxyServer {
    private final HttpServer server;
    private final Map<String, String> replies = new HashMap<>();
    private final List<Map<String, List<String>>> received = new ArrayList<>();

    public ProxyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port/reply */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reply";
    }

    /** The replies posted so far, each as its parameters (decoded), in order. */
    public synchronized List<Map<String, List<String>>> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, List<String>> params = parse(query);
        int status;
        String body;
        synchronized (this) {
            String key = params.containsKey("rtnParam") ? params.get("rtnParam").get(0) : "";
            if ("POST".equals(ex.getRequestMethod())) {
                ex.getRequestBody().readAllBytes();
                received.add(params);
                replies.put(key, query == null ? "" : query);
                status = 200;
                body = "OK";
            } else if (replies.containsKey(key)) {
                status = 200;
                body = replies.get(key);
            } else {
                status = 404;
                body = "";
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return params;
    }
}
