/*
 * STAND-IN for the secure keypad's server (…/likey_server/likey_process2.jsp) that the ccia password screens reach
 * through app.auth.LikeyViewModel: the server side of the keypad stand-in's scheme (com.garrador.likey.LikeyNative).
 * - GET (requestWithPassword, no body) opens a keypad session: a fresh RSA-2048 key pair kept under a random
 *   16-hex-digit session id; answers "LK1" + session id + the public key (X.509, hex), which keypad.Likey.find takes.
 * - POST with a keypad's send data ("LK1", the session key wrapped to the session's public key (512 hex digits), the
 *   session id, the key count (2 digits), that many 32-hex-digit encoded keys): unwraps the session key, decodes
 *   each key and answers the typed text (UTF-16BE) sealed back under the session key: hex of a 12-byte nonce and
 *   the AES-GCM ciphertext, with SHA-256 of the send data as associated data (keypad.Likey.decrypt opens it).
 * - Errors answer 400 with "ERROR: <reason>" (the screens show the text of a reply that contains "ERROR").
 * Listens on 127.0.0.1 only, on a free port. The app is pointed here by the system property "ccia.likeyServer"
 * (LikeyViewModel.serverUrl), e.g. System.setProperty("ccia.likeyServer", server.url()).
 */
package likeyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LikeyServer {
    public static final String PATH = "/likey_server/likey_process2.jsp";
    private static final String PREFIX = "LK1";
    private static final int WRAPPED_HEX = 512;
    private static final int SESSION_HEX = 16;
    private static final int KEY_HEX = 32;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, PrivateKey> sessions = new HashMap<>();

    public LikeyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port/likey_server/likey_process2.jsp */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                status = 404;
                answer = "ERROR: no such page";
            } else {
                String body = readBody(exchange.getRequestBody()).trim();
                answer = body.isEmpty() ? openSession() : decode(body);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = "ERROR: " + e.getMessage();
        } catch (Exception e) {
            status = 500;
            answer = "ERROR: " + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String openSession() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        KeyPair pair = generator.generateKeyPair();
        byte[] id = new byte[SESSION_HEX / 2];
        random.nextBytes(id);
        String sessionId = hex(id);
        synchronized (sessions) {
            sessions.put(sessionId, pair.getPrivate());
        }
        return PREFIX + sessionId + hex(pair.getPublic().getEncoded());
    }

    private String decode(String sent) throws Exception {
        int at = PREFIX.length();
        if (!sent.startsWith(PREFIX) || sent.length() < at + WRAPPED_HEX + SESSION_HEX + 2) {
            throw new IllegalArgumentException("not keypad data");
        }
        byte[] wrapped = unhex(sent.substring(at, at + WRAPPED_HEX));
        at += WRAPPED_HEX;
        String sessionId = sent.substring(at, at + SESSION_HEX);
        at += SESSION_HEX;
        PrivateKey sessionKey;
        synchronized (sessions) {
            sessionKey = sessions.get(sessionId);
        }
        if (sessionKey == null) {
            throw new IllegalArgumentException("no such keypad session");
        }
        int count;
        try {
            count = Integer.parseInt(sent.substring(at, at + 2));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad key count");
        }
        at += 2;
        if (count < 1 || sent.length() != at + count * KEY_HEX) {
            throw new IllegalArgumentException("key count does not match the keys");
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, sessionKey);
        byte[] key;
        try {
            key = rsa.doFinal(wrapped);
        } catch (Exception e) {
            throw new IllegalArgumentException("the session key does not unwrap");
        }
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, aesKey);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++, at += KEY_HEX) {
            byte[] block = aes.doFinal(unhex(sent.substring(at, at + KEY_HEX)));
            int length = block[0] & 0xff;
            if (length < 1 || length > 15) {
                throw new IllegalArgumentException("key " + (i + 1) + " does not decode");
            }
            text.write(block, 1, length);
        }
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, nonce));
        gcm.updateAAD(MessageDigest.getInstance("SHA-256").digest(sent.getBytes(StandardCharsets.UTF_8)));
        byte[] sealed = gcm.doFinal(text.toByteArray());
        return hex(nonce) + hex(sealed);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString(StandardCharsets.UTF_8.name());
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
