package com.seltavel.cloud.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the cloud certificate-storage server that com.seltavel.cloud.Client talks to (the vendor's server
 * can't be had). It listens on 127.0.0.1 only, over TLS with a self-signed certificate made at start (start() adds
 * it to this JVM's default trust, next to the JDK's own), and speaks the client's framing: a 4-byte big-endian
 * length and that many bytes of UTF-8 JSON each way, one request per connection. It keeps members, devices,
 * certificates (the blobs and seeds the client uploads, already wrapped by the client), PIN failure counts,
 * histories and secure settings in memory, checks each device's signature over the challenge it issued
 * (SHA256withRSA, public key from REQ_REG_DEVICE), and answers with the result codes the client handles.
 * The phone number proof completes when the code sent to the server is handed in with proveAuthCode (the SMS the
 * phone sends, or the code typed on the web page). It has no licence step: it does not look at api_key, and the
 * client's own Cloud.verifyLicense stays in force. Point the client at it with the manifest meta-data
 * "Cloud NPKI server host"/"Cloud NPKI server port".
 */
public final class CloudServer implements Runnable {
    public static final String SMS_NUMBER = "1588-0000";
    public static final int MAX_ERROR_COUNT = 5;
    static final String TERMS_VERSION = "1";

    private static KeyPair keyPair;
    private static X509Certificate certificate;
    private final ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> users = new HashMap<>();      // user_id -> member
    private final Map<String, JSONObject> devices = new HashMap<>();    // device_id -> device
    private final Map<String, JSONObject> proofs = new HashMap<>();     // phone_number -> proof
    private final Map<String, byte[]> challenges = new HashMap<>();     // device_id -> plain

    private CloudServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) in a daemon thread. */
    public static synchronized CloudServer start(int port) throws Exception {
        // One key and certificate for every server of this run: the client keeps the first default socket factory.
        if (certificate == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=127.0.0.1");
            certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    name, BigInteger.valueOf(System.currentTimeMillis()), new Date(System.currentTimeMillis() - 60000L),
                    new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keyPair.getPrivate(), new char[0], new X509Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, new char[0]);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        // The client uses SSLSocketFactory.getDefault(): trust this certificate there, besides the JDK's own.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        for (X509Certificate ca : ((X509TrustManager) tmf.getTrustManagers()[0]).getAcceptedIssuers()) {
            trust.setCertificateEntry("ca" + trust.size(), ca);
        }
        trust.setCertificateEntry("cloud-stand-in", certificate);
        tmf.init(trust);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);

        CloudServer server = new CloudServer(serverContext.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread thread = new Thread(server, "cloud-stand-in");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws Exception {
        serverSocket.close();
    }

    /** Hands in an auth code for the phone number's running proof (the SMS or the web entry). */
    public synchronized boolean proveAuthCode(String phoneNumber, String authCode) throws Exception {
        JSONObject proof = proofs.get(phoneNumber);
        if (proof == null || !"progress".equals(proof.optString("status"))) return false;
        if (proof.optString("auth_code").equals(authCode)) {
            proof.put("status", "done");
            return true;
        }
        proof.put("error_count", proof.optInt("error_count") + 1);
        proof.put("status", "mismatch");
        return false;
    }

    /** The auth code of the phone number's latest proof, as the server sent it to the client. */
    public synchronized String getAuthCode(String phoneNumber) {
        JSONObject proof = proofs.get(phoneNumber);
        return proof == null ? null : proof.optString("auth_code", null);
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                byte[] reply = handle(new JSONObject(new String(body, StandardCharsets.UTF_8))).toString()
                        .getBytes(StandardCharsets.UTF_8);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            } catch (Exception e) {
                if (serverSocket.isClosed()) return;
            }
        }
    }

    synchronized JSONObject handle(JSONObject request) throws Exception {
        JSONObject reply = new JSONObject();
        String operate = request.optString("operate");
        String userId = request.optString("user_id", null);
        String deviceId = request.optString("device_id", null);
        JSONObject user = userId == null ? null : users.get(userId);
        JSONObject device = deviceId == null ? null : devices.get(deviceId);
        switch (operate) {
            case "REQ_CONNECT_IN":
                return connect(request, user, device, reply);
            case "REQ_AUTH_MO":
            case "REQ_AUTH_MOBILE_MO":
                return startProof(request.optString("phone_number"), operate.equals("REQ_AUTH_MOBILE_MO"), reply);
            case "REQ_AUTH_MO_STATUS":
            case "REQ_AUTH_MOBILE_MO_STATUS":
                return proofStatus(request.optString("phone_number"), request.optString("auth_code", null), reply);
            case "REQ_REG_MEMBER":
                return registerMember(request, reply);
            default:
                break;
        }
        if (user == null) return fail(reply, 5110, "unregistered member");
        switch (operate) {
            case "REQ_REG_DEVICE":
                return registerDevice(request, user, reply);
            case "REQ_TERMS_OF_USE_AGREE":
                user.put("terms_of_use_ver", request.optString("terms_of_use_ver"));
                user.put("privacy_agree_ver", request.optString("privacy_agree_ver"));
                return reply;
            case "REQ_GET_USER_INFO":
                return reply.put("name", user.get("name")).put("phone_number", user.get("phone_number"));
            case "REQ_GET_SECURE_SETTING":
                for (String key : new String[]{"set_local_service", "set_service_time", "start_time", "end_time"}) {
                    reply.put(key, user.getJSONObject("secure").get(key));
                }
                return reply;
            case "REQ_SET_SECURE_SETTING":
                if ("Y".equals(request.optString("set_service_time"))
                        && request.optString("start_time").equals(request.optString("end_time"))) {
                    return fail(reply, 5403, "start time equals end time");
                }
                JSONObject secure = user.getJSONObject("secure");
                for (String key : new String[]{"set_local_service", "set_service_time", "start_time", "end_time"}) {
                    secure.put(key, request.opt(key));
                }
                return reply;
            default:
                break;
        }
        if (device == null || !userId.equals(device.optString("user_id"))
                && !operate.equals("REQ_DELETE_AUTO_CONNECT")) {
            return fail(reply, 5110, "unregistered device");
        }
        JSONObject certs = user.getJSONObject("certs");
        switch (operate) {
            case "REQ_AUTH_MO_EXT":
            case "REQ_AUTH_MOBILE_MO_EXT":
                return startProof(user.getString("phone_number"), operate.equals("REQ_AUTH_MOBILE_MO_EXT"), reply);
            case "REQ_AUTH_MO_EXT_STATUS":
            case "REQ_AUTH_MOBILE_MO_EXT_STATUS":
                return proofStatus(user.getString("phone_number"), null, reply);
            case "REQ_MEMBER_INFO":
                return reply.put("connect_history", user.getJSONArray("connects"));
            case "REQ_MEMBER_HISTORY":
                return reply.put("user_history", user.getJSONArray("user_history"));
            case "REQ_CERT_HISTORY": {
                JSONArray all = user.getJSONArray("cert_history");
                JSONArray history = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (!request.has("cert_id") || request.getString("cert_id").equals(all.getJSONObject(i).optString("cert_id"))) {
                        history.put(all.getJSONObject(i));
                    }
                }
                return reply.put("cert_history", history);
            }
            case "REQ_AUTO_CONNECT_INFO": {
                JSONArray list = new JSONArray();
                for (JSONObject d : devices.values()) {
                    if (userId.equals(d.optString("user_id")) && "Y".equals(d.optString("auto_connect"))) {
                        list.put(new JSONObject(d, new String[]{"device_id", "device_info", "hw_model", "ip",
                                "last_login_date", "nick_name", "os", "platform_version", "date", "service_name"}));
                    }
                }
                return reply.put("auto_device_info", list);
            }
            case "REQ_DELETE_AUTO_CONNECT":
            case "REQ_DISCONNECT":
                if (device == null || !userId.equals(device.optString("user_id"))) return fail(reply, 5110, "unregistered device");
                devices.remove(deviceId);
                userHistory(user, device, operate.equals("REQ_DISCONNECT") ? "disconnect" : "delete auto connect");
                return reply;
            case "REQ_DROP_MEMBER":
                if (!"Y".equals(request.optString("agree_info"))) return fail(reply, 5180, "not agreed");
                users.remove(userId);
                devices.values().removeIf(d -> userId.equals(d.optString("user_id")));
                return reply;
            case "REQ_SET_BILL_TRAIL":
                certHistory(user, device, request.optString("cert_id", null), request.optString("action"));
                return reply;
            case "REQ_CERT_LIST": {
                JSONArray list = new JSONArray();
                for (Iterator<String> it = certs.keys(); it.hasNext(); ) list.put(info(certs.getJSONObject(it.next())));
                return reply.put("cert_list", list);
            }
            case "REQ_BEFORE_INSERT_CERT": {
                JSONArray infos = request.getJSONArray("cert_info_array");
                JSONArray reqInfos = new JSONArray();
                JSONObject pending = user.getJSONObject("pending");
                for (int i = 0; i < infos.length(); i++) {
                    String certId = UUID.randomUUID().toString().replace("-", "");
                    String seed = b64(randomBytes(32));
                    pending.put(certId, seed);
                    reqInfos.put(new JSONObject().put("cert_id", certId).put("seed", seed));
                }
                return reply.put("req_infos", reqInfos);
            }
            case "REQ_INSERT_CERT": {
                JSONArray uploaded = request.getJSONArray("certs");
                JSONObject pending = user.getJSONObject("pending");
                String now = now();
                for (int i = 0; i < uploaded.length(); i++) {
                    JSONObject cert = uploaded.getJSONObject(i);
                    String certId = cert.optString("cert_id");
                    if (!pending.has(certId) || !pending.getString(certId).equals(cert.optString("seed"))) {
                        return fail(reply, 5210, "certificate was not announced");
                    }
                    pending.remove(certId);
                    cert.put("last_update_date", now).put("is_lock", "N").put("error_count", 0);
                    certs.put(certId, cert);
                    certHistory(user, device, certId, "insert");
                }
                return reply.put("last_update_date", now);
            }
            case "REQ_BEFORE_CERT": {
                byte[] plain = randomBytes(32);
                challenges.put(deviceId, plain);
                return reply.put("plain", b64(plain));
            }
            case "REQ_CERT": {
                if (!verify(device, request.optString("sign"))) return fail(reply, 6000, "signature does not verify");
                JSONArray ids = request.getJSONArray("cert_ids");
                JSONArray list = new JSONArray();
                boolean onlySeed = "Y".equals(request.optString("only_seed"));
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject cert = certs.optJSONObject(ids.getString(i));
                    if (cert == null) return fail(reply, 5153, "no such certificate");
                    list.put(new JSONObject(cert, onlySeed ? new String[]{"cert_id", "seed", "last_update_date"}
                            : new String[]{"cert_id", "last_update_date", "cert", "key", "seed", "kmcert", "kmkey"}));
                    certHistory(user, device, ids.getString(i), request.optString("purpose"));
                }
                byte[] plain = randomBytes(32);
                challenges.put(deviceId, plain);
                return reply.put("certs", list).put("plain", b64(plain));
            }
            case "REQ_REG_VALID_PWD": {
                JSONArray validations = request.getJSONArray("cert_ids");
                JSONArray counts = new JSONArray();
                for (int i = 0; i < validations.length(); i++) {
                    JSONObject validation = validations.getJSONObject(i);
                    JSONObject cert = certs.optJSONObject(validation.optString("cert_id"));
                    if (cert == null) continue;
                    if (!"Y".equals(cert.optString("is_lock"))) {
                        int errors = validation.optBoolean("valid_pwd") ? 0 : cert.optInt("error_count") + 1;
                        cert.put("error_count", errors).put("is_lock", errors >= MAX_ERROR_COUNT ? "Y" : "N");
                    }
                    counts.put(new JSONObject().put("cert_id", validation.optString("cert_id"))
                            .put("error_count", cert.optInt("error_count")).put("max_error_count", MAX_ERROR_COUNT)
                            .put("is_lock", cert.optString("is_lock")));
                }
                return reply.put("cert_ids", counts);
            }
            case "REQ_BEFORE_UPDATE_PWD": {
                JSONArray ids = request.getJSONArray("cert_ids");
                JSONArray list = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject cert = certs.optJSONObject(ids.getString(i));
                    if (cert == null) return fail(reply, 5153, "no such certificate");
                    String newSeed = b64(randomBytes(32));
                    cert.put("new_seed", newSeed);
                    list.put(new JSONObject(cert, new String[]{"cert_id", "cert", "key", "kmcert", "kmkey"})
                            .put("old_seed", cert.get("seed")).put("new_seed", newSeed));
                }
                byte[] plain = randomBytes(32);
                challenges.put(deviceId, plain);
                return reply.put("certs", list).put("plain", b64(plain));
            }
            case "REQ_UPDATE_PWD": {
                JSONArray changed = request.getJSONArray("certs");
                String now = now();
                for (int i = 0; i < changed.length(); i++) {
                    JSONObject update = changed.getJSONObject(i);
                    JSONObject cert = certs.optJSONObject(update.optString("cert_id"));
                    if (cert == null || !update.optString("new_seed").equals(cert.optString("new_seed"))) {
                        return fail(reply, 5210, "seed was not issued");
                    }
                    for (String key : new String[]{"cert", "key", "kmcert", "kmkey"}) cert.put(key, update.opt(key));
                    cert.put("seed", cert.remove("new_seed")).put("last_update_date", now);
                    certHistory(user, device, update.optString("cert_id"), "update password");
                }
                return reply.put("last_update_date", now);
            }
            case "REQ_DELETE_CERT":
            case "REQ_ACTIVE_CERT": {
                JSONArray ids = request.getJSONArray("cert_ids");
                for (int i = 0; i < ids.length(); i++) {
                    if (operate.equals("REQ_DELETE_CERT")) {
                        certs.remove(ids.getString(i));
                    } else if (certs.has(ids.getString(i))) {
                        certs.getJSONObject(ids.getString(i)).put("error_count", 0).put("is_lock", "N");
                    }
                    certHistory(user, device, ids.getString(i), operate.equals("REQ_DELETE_CERT") ? "delete" : "unlock");
                }
                return reply;
            }
            default:
                return fail(reply, 6000, "unknown operation " + operate);
        }
    }

    private JSONObject connect(JSONObject request, JSONObject user, JSONObject device, JSONObject reply) throws Exception {
        if (request.has("device_id")) {
            // Session check of a registered device.
            if (user == null || device == null || !device.optString("user_id").equals(request.optString("user_id"))) {
                return fail(reply, 5110, "unregistered device");
            }
            device.put("last_login_date", now());
            user.getJSONArray("connects").put(now());
            reply.put("is_member", "Y").put("auto_connect", device.optString("auto_connect")).put("user_id", user.get("user_id"));
            reply.put("clause", TERMS_VERSION.equals(user.optString("terms_of_use_ver")) ? "N" : "Y");
        } else {
            // Identification of a person by name, phone number and birthday.
            JSONObject member = findMember(request.optString("name"), request.optString("phone_number"),
                    request.optString("birthday"));
            reply.put("is_member", member == null ? "N" : "Y").put("auto_connect", "N").put("clause", "N");
            if (member != null) reply.put("user_id", member.get("user_id"));
        }
        return reply.put("option", 2).put("uuid", UUID.randomUUID().toString());
    }

    private JSONObject startProof(String phoneNumber, boolean mobile, JSONObject reply) throws Exception {
        String authCode = String.format("%06d", random.nextInt(1000000));
        String time = now();
        proofs.put(phoneNumber, new JSONObject().put("auth_code", authCode).put("auth_code_time", time)
                .put("status", "progress").put("error_count", 0)
                .put("expires", System.currentTimeMillis() + 300000L));
        reply.put("auth_code", authCode).put("auth_code_time", time);
        if (mobile) reply.put("sms_number", b64(SMS_NUMBER.getBytes(StandardCharsets.UTF_8)));
        return reply;
    }

    private JSONObject proofStatus(String phoneNumber, String authCode, JSONObject reply) throws Exception {
        JSONObject proof = proofs.get(phoneNumber);
        if (proof == null || authCode != null && !authCode.equals(proof.optString("auth_code"))) {
            return fail(reply, 5204, "auth code invalidated");
        }
        if (System.currentTimeMillis() > proof.getLong("expires") && !"done".equals(proof.optString("status"))) {
            return fail(reply, 5202, "timeout");
        }
        switch (proof.optString("status")) {
            case "done":
                return reply;
            case "mismatch":
                proof.put("status", "progress");
                return fail(reply, 5201, "auth code does not match").put("error_count", proof.optInt("error_count"));
            default:
                return fail(reply, 5203, "in progress");
        }
    }

    private JSONObject registerMember(JSONObject request, JSONObject reply) throws Exception {
        String phoneNumber = request.optString("phone_number");
        JSONObject proof = proofs.get(phoneNumber);
        if (proof == null || !"done".equals(proof.optString("status"))) return fail(reply, 5204, "phone number not proven");
        JSONObject existing = findMember(request.optString("name"), phoneNumber, request.optString("birthday"));
        if (existing != null && !"Y".equals(request.optString("rejoin"))) {
            return fail(reply, 5102, "existing member").put("option", 2);
        }
        if (existing != null) users.remove(existing.getString("user_id"));
        String userId = UUID.randomUUID().toString().replace("-", "");
        JSONObject secure = new JSONObject().put("set_local_service", "N").put("set_service_time", "N")
                .put("start_time", "0000").put("end_time", "0000");
        users.put(userId, new JSONObject().put("user_id", userId).put("name", request.optString("name"))
                .put("phone_number", phoneNumber).put("birthday", request.optString("birthday"))
                .put("terms_of_use_ver", request.optString("terms_of_use_ver"))
                .put("privacy_agree_ver", request.optString("privacy_agree_ver")).put("secure", secure)
                .put("certs", new JSONObject()).put("pending", new JSONObject()).put("connects", new JSONArray())
                .put("user_history", new JSONArray()).put("cert_history", new JSONArray()));
        return reply.put("user_id", userId);
    }

    private JSONObject registerDevice(JSONObject request, JSONObject user, JSONObject reply) throws Exception {
        JSONObject proof = proofs.remove(user.getString("phone_number"));
        if (proof == null || !"done".equals(proof.optString("status"))) return fail(reply, 5204, "phone number not proven");
        String deviceId = UUID.randomUUID().toString().replace("-", "");
        String now = now();
        JSONObject device = new JSONObject().put("device_id", deviceId).put("user_id", user.getString("user_id"))
                .put("pub_key", request.optString("pub_key")).put("auto_connect", request.optString("auto_connect", "N"))
                .put("os", request.optString("os")).put("ip", request.optString("ip", "127.0.0.1"))
                .put("device_info", request.optString("device_info")).put("date", now).put("last_login_date", now)
                .put("hw_model", euc("stand-in")).put("platform_version", euc("")).put("nick_name", euc(""))
                .put("service_name", euc("cloud"));
        devices.put(deviceId, device);
        userHistory(user, device, "register device");
        return reply.put("device_id", deviceId);
    }

    private boolean verify(JSONObject device, String signature) {
        byte[] plain = challenges.remove(device.optString("device_id"));
        if (plain == null || signature.isEmpty()) return false;
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(hex(device.getString("pub_key")))));
            verifier.update(plain);
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private JSONObject findMember(String name, String phoneNumber, String birthday) {
        for (JSONObject user : users.values()) {
            if (user.optString("name").equals(name) && user.optString("phone_number").equals(phoneNumber)
                    && user.optString("birthday").equals(birthday)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject info(JSONObject cert) throws Exception {
        return new JSONObject(cert, new String[]{"subject_dn", "issue_dn", "serial", "oid", "cert_start_date",
                "cert_end_date", "cert_id", "ver", "last_update_date", "is_lock", "error_count"});
    }

    private void userHistory(JSONObject user, JSONObject device, String action) throws Exception {
        user.getJSONArray("user_history").put(new JSONObject().put("action", euc(action))
                .put("customer_name", euc("cloud")).put("date", now()).put("connect_device", device.get("hw_model"))
                .put("service_result", euc("success")).put("service_name", device.get("service_name")));
    }

    private void certHistory(JSONObject user, JSONObject device, String certId, String action) throws Exception {
        JSONObject cert = certId == null ? null : user.getJSONObject("certs").optJSONObject(certId);
        JSONObject entry = new JSONObject().put("action", euc(action)).put("customer_name", euc("cloud"))
                .put("date", now()).put("connect_device", device.get("hw_model"))
                .put("service_name", device.get("service_name"));
        if (certId != null) entry.put("cert_id", certId);
        if (cert != null) entry.put("subject_dn", cert.opt("subject_dn"));
        user.getJSONArray("cert_history").put(entry);
    }

    private static JSONObject fail(JSONObject reply, int code, String message) throws Exception {
        return reply.put("result_code", code).put("result_message", message);
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static String euc(String text) {
        return b64(text.getBytes(Charset.forName("euc-kr")));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
