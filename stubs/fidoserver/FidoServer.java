/*
 * Stand-in for the remote FIDO UAF server that the app posts to (fidoServerUrl). It listens on 127.0.0.1
 * only, on a free port (url() gives the address to pass as fidoServerUrl), and speaks the library's
 * protocol: an HTTP POST whose body is "REQUEST=<json>" or "RESPONSE=<json>".
 * - REQUEST (op Reg, Auth or Dereg): answers a RequestResultMsg with a fresh random challenge, the appID
 *   (the app's facet ID, given to the constructor), and a policy accepting the given AAID; for Auth and
 *   Dereg it names the key IDs registered for the user, and a user with none gets 1404.
 *   A Reg answer also lists that policy under "data" ([{"policy": ...}] as JSON text), where ccia reads it; a Dereg
 *   answer carries its UAF requests there too (ccia's deregistration reads them from "data").
 * - RESPONSE: the op is the header's, or (ccia's header names none) the op the challenge was issued for.
 *   It checks the final challenge (a challenge it issued, for the same user), the hash of fcParams
 *   in the assertion, for a transaction confirmation the hash of the transaction text, and the signature:
 *   for Reg, over the key registration data with the attestation certificate's key, then keeps the key ID
 *   and public key; for Auth, over the signed data with the
 *   key registered under that key ID. It answers 1200 with a transaction serial code (also as authToken) and, for Reg,
 *   the key ID; or a UAF error code.
 * Registrations live in memory for the server's life.
 */
package fidoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FidoServer {

    private static final int COMPLETE = 1200;
    private static final int BAD_REQUEST = 1400;
    private static final int UNAUTHORIZED = 1401;
    private static final int NOT_FOUND = 1404;
    private static final int UNKNOWN_KEY_ID = 1481;

    private final String appID;
    private final String aaid;
    private final int userVerification;
    private final SecureRandom random = new SecureRandom();
    /** challenge -> "op|user" of the request that issued it. */
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    /** challenge -> the transaction text (base64url) that the request asked to confirm. */
    private final Map<String, String> transactions = new ConcurrentHashMap<>();
    /** user -> (key ID -> public key, X.509 SubjectPublicKeyInfo). */
    private final Map<String, Map<String, byte[]>> registrations = new ConcurrentHashMap<>();
    private HttpServer server;

    public FidoServer(String appID, String aaid, int userVerification) {
        this.appID = appID;
        this.aaid = aaid;
        this.userVerification = userVerification;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public boolean isRegistered(String user) {
        Map<String, byte[]> keys = registrations.get(user);
        return keys != null && !keys.isEmpty();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        try {
            if (body.startsWith("REQUEST=")) {
                reply = request(JsonParser.parseString(body.substring(8)).getAsJsonObject());
            } else if (body.startsWith("RESPONSE=")) {
                reply = response(JsonParser.parseString(body.substring(9)).getAsJsonObject());
            } else {
                reply = status(BAD_REQUEST, "no REQUEST= or RESPONSE=");
            }
        } catch (RuntimeException e) {
            reply = status(BAD_REQUEST, "bad message: " + e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject request(JsonObject message) {
        String op = message.get("op").getAsString();
        String user = message.getAsJsonObject("context").get("userName").getAsString();
        Map<String, byte[]> keys = registrations.get(user);
        if (!op.equals("Reg") && (keys == null || keys.isEmpty())) {
            return status(NOT_FOUND, "user not registered");
        }
        String challenge = base64url(randomBytes(32));
        challenges.put(challenge, op + "|" + user);
        JsonObject context = message.getAsJsonObject("context");
        if (context.has("transaction") && !context.get("transaction").getAsString().isEmpty()) {
            transactions.put(challenge, context.get("transaction").getAsString());
        }

        JsonObject accepted = new JsonObject();
        JsonArray aaids = new JsonArray();
        aaids.add(aaid);
        accepted.add("aaid", aaids);
        if (!op.equals("Reg")) {
            JsonArray keyIDs = new JsonArray();
            keys.keySet().forEach(keyIDs::add);
            accepted.add("keyIDs", keyIDs);
        }
        accepted.addProperty("userVerification", userVerification);
        JsonArray set = new JsonArray();
        set.add(accepted);
        JsonArray acceptedSets = new JsonArray();
        acceptedSets.add(set);
        JsonObject policy = new JsonObject();
        policy.add("accepted", acceptedSets);
        policy.add("disallowed", new JsonArray());

        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        JsonObject header = new JsonObject();
        header.addProperty("op", op);
        header.add("upv", upv);
        header.addProperty("appID", appID);
        JsonObject uafRequest = new JsonObject();
        uafRequest.add("header", header);
        uafRequest.addProperty("challenge", challenge);
        uafRequest.addProperty("username", user);
        uafRequest.add("policy", policy);
        JsonArray uafRequests = new JsonArray();
        uafRequests.add(uafRequest);

        if (op.equals("Dereg")) {
            registrations.remove(user);
            challenges.remove(challenge);
        }
        JsonObject reply = status(COMPLETE, "OK");
        if (op.equals("Reg")) { // ccia reads the policies it may register under from "data": [{"policy": <policy JSON>}]
            JsonObject entry = new JsonObject();
            entry.addProperty("policy", policy.toString());
            JsonArray policies = new JsonArray();
            policies.add(entry);
            reply.addProperty("data", policies.toString());
        }
        if (op.equals("Dereg")) {
            reply.addProperty("data", uafRequests.toString());
        }
        reply.addProperty("op", op);
        reply.addProperty("lifetimeMillis", 60000);
        reply.addProperty("transactionSerialCode", base64url(randomBytes(16)));
        reply.addProperty("uafRequest", uafRequests.toString());
        return reply;
    }

    private JsonObject response(JsonObject message) {
        String user = message.getAsJsonObject("context").get("userName").getAsString();
        JsonObject uafResponse = JsonParser.parseString(message.get("uafResponse").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject();
        String fcParams = uafResponse.get("fcParams").getAsString();
        JsonObject finalChallenge = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
        String challenge = finalChallenge.get("challenge").getAsString();
        String transaction = transactions.remove(challenge);
        String issued = challenges.remove(challenge);
        // ccia's response header names no op (serverData, challenge, appID): the op is the one the challenge was issued for
        JsonObject header = uafResponse.getAsJsonObject("header");
        String op = header.has("op") ? header.get("op").getAsString() : issued == null ? "" : issued.substring(0, issued.indexOf('|'));
        if (!(op + "|" + user).equals(issued)) {
            return status(UNAUTHORIZED, "unknown challenge");
        }
        if (!appID.equals(finalChallenge.get("appID").getAsString())) {
            return status(UNAUTHORIZED, "wrong appID");
        }
        byte[] fcHash = sha256(fcParams.getBytes(StandardCharsets.UTF_8));
        byte[] assertion = Base64.getUrlDecoder().decode(
                uafResponse.getAsJsonArray("assertions").get(0).getAsJsonObject().get("assertion").getAsString());
        try {
            return op.equals("Reg") ? register(user, assertion, fcHash) : authenticate(user, assertion, fcHash, transaction);
        } catch (Exception e) {
            return status(BAD_REQUEST, "bad assertion: " + e);
        }
    }

    private JsonObject register(String user, byte[] assertion, byte[] fcHash) throws Exception {
        byte[] regAssertion = find(assertion, 0x3E01);
        byte[] krd = element(regAssertion, 0x3E03);
        byte[] attestation = find(regAssertion, 0x3E07);
        byte[] signature = find(attestation, 0x2E06);
        PublicKey attestationKey = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(find(attestation, 0x2E05))).getPublicKey();
        byte[] krdValue = find(regAssertion, 0x3E03);
        if (!Arrays.equals(fcHash, find(krdValue, 0x2E0A))) {
            return status(UNAUTHORIZED, "final challenge hash does not match");
        }
        if (!verify(attestationKey, krd, signature)) {
            return status(UNAUTHORIZED, "attestation signature does not verify");
        }
        String keyID = base64url(find(krdValue, 0x2E09));
        registrations.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(keyID, find(krdValue, 0x2E0C));
        JsonObject reply = done();
        reply.addProperty("keyId", keyID);
        return reply;
    }

    private JsonObject authenticate(String user, byte[] assertion, byte[] fcHash, String transaction) throws Exception {
        byte[] authAssertion = find(assertion, 0x3E02);
        byte[] signedData = element(authAssertion, 0x3E04);
        byte[] signedValue = find(authAssertion, 0x3E04);
        byte[] publicKey = registrations.getOrDefault(user, Map.of()).get(base64url(find(signedValue, 0x2E09)));
        if (publicKey == null) {
            return status(UNKNOWN_KEY_ID, "key ID not registered for the user");
        }
        if (!Arrays.equals(fcHash, find(signedValue, 0x2E0A))) {
            return status(UNAUTHORIZED, "final challenge hash does not match");
        }
        if (transaction != null
                && !Arrays.equals(sha256(Base64.getUrlDecoder().decode(transaction)), find(signedValue, 0x2E10))) {
            return status(UNAUTHORIZED, "transaction hash does not match");
        }
        PublicKey key;
        try {
            key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey));
        } catch (Exception e) {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        }
        if (!verify(key, signedData, find(authAssertion, 0x2E06))) {
            return status(UNAUTHORIZED, "signature does not verify");
        }
        return done();
    }

    private JsonObject done() {
        JsonObject reply = status(COMPLETE, "OK");
        String serial = base64url(randomBytes(16));
        reply.addProperty("transactionSerialCode", serial);
        reply.addProperty("authToken", serial); // ccia's name for it
        return reply;
    }

    /** EC keys sign raw r||s (64 bytes), RSA keys PKCS#1 v1.5, both over SHA-256. */
    private static boolean verify(PublicKey key, byte[] data, byte[] signature) throws Exception {
        Signature verifier;
        if (key instanceof ECPublicKey) {
            ASN1EncodableVector rs = new ASN1EncodableVector();
            rs.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signature, 0, 32))));
            rs.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signature, 32, 64))));
            signature = new DERSequence(rs).getEncoded();
            verifier = Signature.getInstance("SHA256withECDSA");
        } else {
            verifier = Signature.getInstance("SHA256withRSA");
        }
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }

    /** The value of the first TLV with this tag (little-endian tag and length) at this level. */
    private static byte[] find(byte[] tlvs, int tag) {
        byte[] element = element(tlvs, tag);
        return Arrays.copyOfRange(element, 4, element.length);
    }

    /** The whole TLV (tag, length and value) of the first element with this tag at this level. */
    private static byte[] element(byte[] tlvs, int tag) {
        ByteBuffer in = ByteBuffer.wrap(tlvs).order(ByteOrder.LITTLE_ENDIAN);
        while (in.remaining() >= 4) {
            int start = in.position();
            int t = in.getShort() & 0xFFFF;
            int length = in.getShort() & 0xFFFF;
            if (t == tag) {
                return Arrays.copyOfRange(tlvs, start, start + 4 + length);
            }
            in.position(in.position() + length);
        }
        throw new IllegalArgumentException(String.format("no tag 0x%04X", tag));
    }

    private static JsonObject status(int code, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", code);
        reply.addProperty("description", description);
        return reply;
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64url(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
