/*
 * Stand-in for the message relay server (MRS) that com.fendetra.messagerelay.MessageRelay posts to
 * (".../MRS/bo/spi/ReqSPIInterface.do"). It listens on 127.0.0.1 only, on a free port; url() gives the address
 * to hand to MessageRelay, or to store under "serverUrl" in the "MsgRelayInfo" preferences that the screens read.
 * It speaks the client's protocol: a POST whose body is "REQUEST=" + {"Header":[{CMD,Hash,Version}],"Body":"<json>"},
 * the Hash being URL-safe Base64 (no padding) of SHA-256 over the Body text. Each answer is
 * {"Header":[{Version,CMD,Hash}],"Body":"[{Status,Message,Data}]"}, hashed the same way.
 * - 1025 (secret SP data): binds the phone's push token to a connect code that the PC side opened (openConnectCode).
 * - 1003 (handshake): for a transaction the PC side started (startTransaction), keeps the phone's RSA public key and R1.
 * - 1009 (final secret share): 300 while the PC side has supplied no data (supply); then a fresh R2, sent RSA-encrypted
 *   (PKCS#1) with the phone's key, and the data (URL-safe Base64 text) AES-CBC-encrypted under SHA-256(SHA-256(R1)||R2):
 *   key bytes 0-16, IV 16-32.
 * - 1011 (application SP data): decrypts CipherSmartText with that key, checks its leading SHA-256 of the message and
 *   keeps the message for the PC side (result).
 * A bad hash gets 403, an unknown command 401, anything else refused 400. State lives in memory for the server's life.
 */
package relayserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RelayServer {

    private static final int OK = 200;
    private static final int WAIT = 300;
    private static final int FAIL = 400;
    private static final int INVALID_CMD = 401;
    private static final int INVALID_HASH = 403;

    private static final class Transaction {
        final String phoneToken;
        PublicKey publicKey;
        byte[] r1;
        byte[] sessionKey;
        byte[] spData;
        byte[] result;

        Transaction(String phoneToken) {
            this.phoneToken = phoneToken;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    /** connect code -> push token of the phone bound to it ("" until a phone sends 1025). */
    private final Map<String, String> connectCodes = new ConcurrentHashMap<>();
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/MRS/bo/spi/ReqSPIInterface.do";
    }

    public void stop() {
        server.stop(0);
    }

    // The PC (service provider) side ------------------------------------------------------------

    /** A new connect code for the user to type on the phone. */
    public String openConnectCode() {
        String code = String.format("%08d", random.nextInt(100000000));
        connectCodes.put(code, "");
        return code;
    }

    /** The push token of the phone bound to the code, or null. */
    public String phoneToken(String connectCode) {
        String token = connectCodes.get(connectCode);
        return token == null || token.isEmpty() ? null : token;
    }

    /** Starts a transaction for the phone bound to the code; its id is what the push carries ("tid"). */
    public String startTransaction(String connectCode) {
        String token = phoneToken(connectCode);
        if (token == null) throw new IllegalStateException("no phone bound to " + connectCode);
        byte[] id = new byte[16];
        random.nextBytes(id);
        String tid = new java.math.BigInteger(1, id).toString(16);
        transactions.put(tid, new Transaction(token));
        return tid;
    }

    /** The data for the phone (e.g. the FIDO push protocol text); until it is given, 1009 answers 300. */
    public void supply(String tid, byte[] spData) {
        transactions.get(tid).spData = spData;
    }

    /** The message the phone sent back with 1011, or null. */
    public byte[] result(String tid) {
        Transaction t = transactions.get(tid);
        return t == null ? null : t.result;
    }

    // The phone side ------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int cmd = 0;
        JsonObject reply;
        try {
            int eq = text.indexOf('=');
            if (!"POST".equals(exchange.getRequestMethod()) || eq < 0 || !"REQUEST".equals(text.substring(0, eq))) {
                throw new IllegalArgumentException("NOT A RELAY REQUEST");
            }
            JsonObject request = JsonParser.parseString(text.substring(eq + 1)).getAsJsonObject();
            JsonObject header = request.getAsJsonArray("Header").get(0).getAsJsonObject();
            cmd = header.get("CMD").getAsInt();
            String bodyText = request.get("Body").getAsString();
            if (!hash(bodyText).equals(header.get("Hash").getAsString())) {
                reply = status(INVALID_HASH, "INVALID HASH");
            } else {
                reply = dispatch(cmd, JsonParser.parseString(bodyText).getAsJsonArray().get(0).getAsJsonObject());
            }
        } catch (Exception e) {
            reply = status(FAIL, String.valueOf(e.getMessage()));
        }
        byte[] out = answer(cmd, reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject dispatch(int cmd, JsonObject body) throws Exception {
        switch (cmd) {
            case 1025: {
                String code = field(body, "Random");
                String token = field(body, "PhoneToken");
                if (code == null || !connectCodes.containsKey(code)) return status(FAIL, "UNKNOWN CONNECT CODE");
                if (token == null || token.isEmpty()) return status(FAIL, "PHONE TOKEN IS EMPTY");
                connectCodes.put(code, token);
                return status(OK, "SUCCESS");
            }
            case 1003: {
                Transaction t = transaction(body);
                if (t == null) return status(FAIL, "UNKNOWN TID");
                String publicKey = field(body, "PublicKey");
                String r1 = field(body, "R1");
                if (publicKey == null || r1 == null) return status(FAIL, "PUBLIC KEY OR R1 IS EMPTY");
                t.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(publicKey)));
                t.r1 = decode(r1);
                t.sessionKey = null;
                return status(OK, "SUCCESS");
            }
            case 1009: {
                Transaction t = transaction(body);
                if (t == null) return status(FAIL, "UNKNOWN TID");
                if (t.publicKey == null) return status(FAIL, "NO HANDSHAKE");
                if (t.spData == null) return status(WAIT, "WAIT");
                byte[] r2 = new byte[20];
                random.nextBytes(r2);
                t.sessionKey = sha256(concat(sha256(t.r1), r2));
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, t.publicKey);
                JsonObject data = new JsonObject();
                data.addProperty("R2", encode(rsa.doFinal(r2)));
                data.addProperty("CipherText", encode(aes(Cipher.ENCRYPT_MODE, t.sessionKey,
                        encode(t.spData).getBytes(StandardCharsets.UTF_8))));
                JsonObject reply = status(OK, "SUCCESS");
                reply.addProperty("Data", gson.toJson(data));
                return reply;
            }
            case 1011: {
                Transaction t = transaction(body);
                if (t == null) return status(FAIL, "UNKNOWN TID");
                if (t.sessionKey == null) return status(FAIL, "NO SESSION KEY");
                String cipherText = field(body, "CipherSmartText");
                if (cipherText == null || cipherText.isEmpty()) return status(FAIL, "CIPHER TEXT IS EMPTY");
                byte[] plain = aes(Cipher.DECRYPT_MODE, t.sessionKey, decode(cipherText));
                byte[] message = Arrays.copyOfRange(plain, Math.min(32, plain.length), plain.length);
                if (plain.length < 32 || !Arrays.equals(sha256(message), Arrays.copyOf(plain, 32))) {
                    return status(FAIL, "MESSAGE HASH MISMATCH");
                }
                t.result = message;
                return status(OK, "SUCCESS");
            }
            default:
                return status(INVALID_CMD, "INVALID CMD");
        }
    }

    private Transaction transaction(JsonObject body) {
        String tid = field(body, "TID");
        return tid == null ? null : transactions.get(tid);
    }

    private static String field(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.addProperty("Message", message);
        return o;
    }

    private String answer(int cmd, JsonObject replyBody) throws IOException {
        JsonArray bodyArray = new JsonArray();
        bodyArray.add(replyBody);
        String bodyText = gson.toJson(bodyArray);
        JsonObject version = new JsonObject();
        version.addProperty("Major", "1");
        version.addProperty("Minor", "0");
        JsonObject header = new JsonObject();
        header.add("Version", version);
        header.addProperty("CMD", cmd);
        header.addProperty("Hash", hash(bodyText));
        JsonArray headerArray = new JsonArray();
        headerArray.add(header);
        JsonObject out = new JsonObject();
        out.add("Header", headerArray);
        out.addProperty("Body", bodyText);
        return gson.toJson(out);
    }

    private static byte[] aes(int mode, byte[] sessionKey, byte[] in) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(Arrays.copyOfRange(sessionKey, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(sessionKey, 16, 32)));
        return aes.doFinal(in);
    }

    private static String hash(String text) throws IOException {
        return encode(sha256(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] sha256(byte[] in) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(in);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }
}
