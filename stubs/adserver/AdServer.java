/*
 * STAND-IN for the ad server of the android app (com.fendetra.android.ad.DataDownloaderTask): the JSON feeds
 * /ADBanner/json/bannerAdData.json, mainAdData.json and popAdNewData.json (fetched with POST) and the images they
 * name (fetched with GET). Listens on 127.0.0.1 only, on a free port. The ads are what was put in with addBanner
 * and setPopup; each change raises the feed's version, which is how the app knows to download the images again.
 * The app is pointed here by the system property "fendetra.adServer" (see DataDownloaderTask), e.g.
 * System.setProperty("fendetra.adServer", server.url()).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    private static final String JSON_PATH = "/ADBanner/json/";

    private final HttpServer server;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, List<JSONObject>> banners = new HashMap<>();
    private final Map<String, Integer> versions = new HashMap<>();
    private final Map<String, Integer> runTimes = new HashMap<>();
    private JSONObject popup;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Adds a banner to a feed ("bannerAdData" or "mainAdData"): its image and optional background (file names with
     * their extension, e.g. "cloud.png"), and the link opened on a tap.
     */
    public synchronized void addBanner(String feed, int tag, String imgName, byte[] img, String bgName, byte[] bg,
                                       String linkUrl) throws JSONException {
        JSONObject banner = new JSONObject().put("tag", tag).put("linkUrl", linkUrl)
                .put("imgUrl", putImage(feed + "/" + tag + "/" + imgName, img));
        if (bg != null) {
            banner.put("bgUrl", putImage(feed + "/" + tag + "/" + bgName, bg));
        }
        banners.computeIfAbsent(feed, f -> new ArrayList<>()).add(banner);
        versions.merge(feed, 1, Integer::sum);
    }

    /** Sets the rotation time (ms) that a banner feed tells the app. */
    public synchronized void setRunTime(String feed, int runTime) {
        runTimes.put(feed, runTime);
    }

    /** Sets the popup ad: background, confirm and close images (names with extension) and its link. */
    public synchronized void setPopup(String bgName, byte[] bg, String confirmName, byte[] confirm, String closeName,
                                      byte[] close, String linkUrl) throws JSONException {
        int version = versions.merge("popAdNewData", 1, Integer::sum);
        popup = new JSONObject().put("version", version).put("linkUrl", linkUrl)
                .put("backgroundImgUrl", putImage("popup/" + version + "/" + bgName, bg))
                .put("confirmImgUrl", putImage("popup/" + version + "/" + confirmName, confirm))
                .put("closeImgUrl", putImage("popup/" + version + "/" + closeName, close));
    }

    private String putImage(String path, byte[] data) {
        images.put("/images/" + path, data);
        return url() + "/images/" + path;
    }

    private synchronized byte[] feed(String name) throws JSONException {
        if (name.equals("popAdNewData")) {
            return popup == null ? null : popup.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (!name.equals("bannerAdData") && !name.equals("mainAdData")) {
            return null;
        }
        JSONObject meta = new JSONObject().put("version", versions.getOrDefault(name, 0))
                .put("runTime", runTimes.getOrDefault(name, 0))
                .put("banner", new JSONArray(banners.getOrDefault(name, new ArrayList<>())));
        return meta.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        byte[] body;
        String type;
        try {
            if (path.startsWith(JSON_PATH) && path.endsWith(".json")) {
                body = feed(path.substring(JSON_PATH.length(), path.length() - ".json".length()));
                type = "application/json; charset=UTF-8";
            } else {
                synchronized (this) {
                    body = "GET".equals(exchange.getRequestMethod()) ? images.get(path) : null;
                }
                type = "application/octet-stream";
            }
        } catch (JSONException e) {
            body = null;
            type = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
