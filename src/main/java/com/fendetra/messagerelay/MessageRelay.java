/*
 * Runs the client side of a keyed exchange with a relay server: every request wraps a one-element
 * JSON header list and a body in a MessageEnvelope, stamps the header with a Base64 hash of the
 * body text, and posts it through MRHttpConnection with the caller's Handler. The handshake sends
 * a fresh random r1 and returns it, and the caller later passes that r1 with the server's answer
 * to readyApplicatonSPData, which derives and stores sessionKey. The two application-data requests
 * send nothing and return false until sessionKey is set. Server URLs fall back to the private
 * "MsgRelayInfo" preferences, which the handshake and the secret-data request write.
 */
package com.fendetra.messagerelay;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.messagerelay.connection.MRHttpConnection;
import com.fendetra.messagerelay.model.RequestBody;
import com.fendetra.messagerelay.model.RequestHeader;
import com.fendetra.messagerelay.model.ResponseBody;
import com.fendetra.messagerelay.model.Version;
import com.fendetra.messagerelay.util.MessageUtil;
import com.google.gson.Gson;

import protocol.MessageEnvelope;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MessageRelay {

    private final Context context;
    private final Gson gson;
    private final MessageUtil messageUtil;
    /**
     * Written by decryptResponse or setSessionKey and read by both application-data senders, which
     * split its first 32 bytes into an AES key and IV.
     */
    @Nullable
    private byte[] sessionKey;

    public MessageRelay(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.messageUtil = new MessageUtil();
    }

    private String getDeviceIdentifier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives null when there is no telephony service or READ_PHONE_STATE is not granted. From
        // API 29 it returns ANDROID_ID, from API 26 the IMEI, and before that getDeviceId.
        if (telephonyManager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            } else {
                return telephonyManager.getDeviceId();
            }
        }
        return null;
    }

    private String unescapeQuotes(String jsonString) {
        // Every hash below is taken over body.toString() after this step, so each backslash-quote
        // pair in the body text is hashed as a bare quote.
        return jsonString.replace("\\\"", "\"");
    }

    private String generateUuid(byte[] data) {
        // Non-null data gives a name-based UUID, so equal bytes always map to the same string;
        // null gives a random UUID.
        UUID uuid = (data != null) ? UUID.nameUUIDFromBytes(data) : UUID.randomUUID();
        return (uuid != null) ? uuid.toString() : null;
    }

    private String decryptResponse(byte[] r1, ResponseBody responseBody) {
        String plaintext = null;
        try {
            // messageUtil RSA-decrypts the server's R2 using this context; the result feeds the
            // key derivation together with r1 from the handshake.
            byte[] r2 = messageUtil.decryptRSA(this.context, responseBody.getInstanceData().getR2());
            byte[] h1 = messageUtil.getHash(r1);
            byte[] r1r2Concat = null;

            // sessionKey = hash(hash(r1) || r2). If hashing r1 gives nothing, sessionKey stays as
            // it was and the method returns null.
            if (h1 != null && h1.length > 0) {
                r1r2Concat = new byte[h1.length + r2.length];
                System.arraycopy(h1, 0, r1r2Concat, 0, h1.length);
                System.arraycopy(r2, 0, r1r2Concat, h1.length, r2.length);

                sessionKey = messageUtil.getHash(r1r2Concat);
                if (sessionKey != null && sessionKey.length > 0) {
                    // Bytes 0-15 become the AES key and 16-31 the IV. The application-data senders
                    // split the stored key the same way, so both directions share one key and IV.
                    byte[] secretKey = Arrays.copyOfRange(sessionKey, 0, 16);
                    byte[] ivParameter = Arrays.copyOfRange(sessionKey, 16, 32);
                    byte[] DecodedData = messageUtil.decryptAES(responseBody.getInstanceData().getCipherText(), secretKey, ivParameter);
                    // The decrypted bytes are turned into text with the platform default charset.
                    plaintext=new String(DecodedData);
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing response part, is printed and yields null.
            // sessionKey may already have been overwritten by then.
            e.printStackTrace();
        }
        return plaintext;
    }


    private void sendRequest(String serverUrl, RequestHeader header, RequestBody body, Handler connectHandler) {
        Map<String, String> params = new HashMap<>();
        // The single header goes into a list so that Gson writes a JSON array, which becomes the
        // first part of the envelope.
        List<RequestHeader> headerList = new ArrayList<>();
        headerList.add(header);

        String headerMsg = gson.toJson(headerList);
        String dataMsg = body.toString();
        MessageEnvelope request = new MessageEnvelope(headerMsg, dataMsg);
        // The whole envelope is sent as one form parameter named "REQUEST".
        params.put("REQUEST", request.toString());

        MRHttpConnection connection = new MRHttpConnection(serverUrl, messageUtil, connectHandler);
        // Nothing is returned here; the reply is left to MRHttpConnection and the Handler passed
        // in.
        connection.sendConnection(params);
    }

    private void sendFinalSecretShare(@Nullable String url, String tid, Version version, Handler connectHandler) throws UnsupportedEncodingException {

        String serverUrl = url;
        // A null url reuses the last saved serverUrl. That value is itself null if no handshake or
        // secret-data request has stored one.
        if (serverUrl == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE);
            serverUrl = sharedPreferences.getString("serverUrl", null);
        }
        RequestHeader header = new RequestHeader();
        RequestBody body = new RequestBody();
        body.setTID(tid);

        byte[] hash = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The hash covers the final body text, so every body field must be set before this
            // point. Both branches encode as UTF-8; the older one names the charset by string.
            hash = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes(StandardCharsets.UTF_8));
        } else {
            hash = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes("UTF-8"));
        }
        String hashEncode = messageUtil.getBase64Encode(hash);

        header.setVersion(version);
        // This command carries only the TID in its body.
        header.setCMD(1009);
        header.setHash(hashEncode);

        sendRequest(serverUrl, header, body, connectHandler);
    }

    private void sendSecretSpData(@Nullable String url, String random, String phoneToken, Version version, int appNumber, Handler connectHandler) throws UnsupportedEncodingException {

        String serverUrl = url;
        if (serverUrl == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE);
            serverUrl = sharedPreferences.getString("serverUrl", null);
        }

        RequestHeader header = new RequestHeader();
        RequestBody body = new RequestBody();
        body.setRandom(random);
        body.setPhoneToken(phoneToken);
        body.setPhoneOS("ANDROID");
        // The OS is fixed to "ANDROID", and appNumber travels as decimal text.
        body.setAppNumber(String.valueOf(appNumber));


        byte[] hash = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hash = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes(StandardCharsets.UTF_8));
        } else {
            hash = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes("UTF-8"));
        }
        String hashEncode = messageUtil.getBase64Encode(hash);

        header.setVersion(version);
        header.setCMD(1025);
        header.setHash(hashEncode);

        sendRequest(serverUrl, header, body, connectHandler);


        // The URL is saved after the send, so later calls with a null url reuse it.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("serverUrl", serverUrl);
        editor.apply();
    }

    private boolean sendApplicationSignData(int userIdx, @Nullable String url, String tid, Version version, @NonNull byte[] message, String s, String sidValue, byte[] certData, Handler connectHandler)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String serverUrl = url;
        if (serverUrl == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE);
            serverUrl = sharedPreferences.getString("serverUrl", null);
        }

        RequestHeader header = new RequestHeader();
        RequestBody body = new RequestBody();
        body.setTID(tid);

        // Without a key from readyApplicatonSPData or setSessionKey, nothing is sent and false
        // comes back.
        if (sessionKey != null && sessionKey.length > 0) {

            byte[] secretKey = Arrays.copyOfRange(sessionKey, 0, 16);
            byte[] ivParameter = Arrays.copyOfRange(sessionKey, 16, 32);
            byte[] h2 = messageUtil.getHash(message);
            byte[] encryptedData=null;
            if (h2 != null && h2.length > 0) {
                // The plaintext is hash(message) followed by message; with a 32-byte hash, a
                // 10-byte message gives 42 bytes to encrypt.
                byte[] data = new byte[message.length + h2.length];
                System.arraycopy(h2, 0, data, 0, h2.length);
                System.arraycopy(message, 0, data, h2.length, message.length);

                encryptedData = messageUtil.encryptAES(this.context, data, secretKey, ivParameter);
                String encodedData = messageUtil.getBase64Encode(encryptedData);
                // ResultState reports "0" when encryption produced non-empty Base64 and "1" when
                // it did not, and an empty cipher text is still sent.
                if (encodedData != null && !encodedData.isEmpty()) {
                    body.setCipherSmartText(encodedData);
                    body.setResultState("0");
                } else {
                    body.setCipherSmartText("");
                    body.setResultState("1");
                }

                // A non-empty s is encrypted under the same key and IV and sent as SidResult.
                // Otherwise the caller's sidValue is sent unencrypted, and SidCheck is still "0".
                if(s!=null && !s.isEmpty())
                {




                    // s.getBytes() uses the platform default charset, while the body hash below
                    // uses UTF-8.
                    byte[] h2sid = messageUtil.getHash(s.getBytes());
                    byte[] sidEncodedData = null;

                    if (h2sid != null && h2sid.length > 0) {

                        byte[] sData = new byte[s.getBytes().length + h2sid.length];
                        System.arraycopy(h2sid, 0, sData, 0, h2sid.length);
                        System.arraycopy(s.getBytes(), 0, sData, h2sid.length, s.getBytes().length);

                        sidEncodedData = messageUtil.encryptAES(context, sData, secretKey, ivParameter);
                        body.setSidCheck("0");
                        body.setSidResult(messageUtil.getBase64Encode(sidEncodedData));
                    } else {
                        // An empty hash of s sets SidCheck to "1" and puts a fixed text in
                        // SidValue instead of a result.
                        body.setSidCheck("1");
                        body.setSidValue("R FIELD HASH IS EMPTY");
                    }
                }else{

                    body.setSidCheck("0");
                    body.setSidValue(sidValue);



                }

                //certData 값을 Base64.encode 해서 값 주자
                if(certData!=null)
                {
                    // A null certificate is sent as an empty string, so the Cert field is always
                    // present in the hashed body.
                    body.setCert(messageUtil.getBase64Encode(certData));
                }
                else
                {
                    body.setCert("");
                }





                // The hash is computed last, after the cipher text, the SID fields and the cert
                // are all set, so the header hash covers every one of them.
                byte[] hashed = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    hashed = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes(StandardCharsets.UTF_8));
                } else {
                    hashed = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes("UTF-8"));
                }

                String hashEncode = messageUtil.getBase64Encode(hashed);

                header.setVersion(version);
                header.setCMD(1011);
                header.setHash(hashEncode);

                sendRequest(serverUrl, header, body, connectHandler);


                return true;
            } else {
                // If hashing the message gives nothing, no request is sent and false comes back.
                return false;
            }

        } else {
            return false;
        }
    }

    private boolean sendApplicationData(@Nullable String url, String tid, Version version, byte[] message, Handler connectHandler) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String serverUrl = url;
        if (serverUrl == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE);
            serverUrl = sharedPreferences.getString("serverUrl", null);
        }

        RequestHeader header = new RequestHeader();
        RequestBody body = new RequestBody();
        body.setTID(tid);

        if (sessionKey != null && sessionKey.length > 0) {

            byte[] secretKey = Arrays.copyOfRange(sessionKey, 0, 16);
            byte[] ivParameter = Arrays.copyOfRange(sessionKey, 16, 32);
            // The plaintext layout matches the signing variant: hash(message) followed by message,
            // under the session key's first 16 bytes as key and next 16 as IV.
            byte[] h2 = messageUtil.getHash(message);
            byte[] encryptedData=null;
            if (h2 != null && h2.length > 0) {
                byte[] data = new byte[message.length + h2.length];
                System.arraycopy(h2, 0, data, 0, h2.length);
                System.arraycopy(message, 0, data, h2.length, message.length);

                encryptedData = messageUtil.encryptAES(this.context, data, secretKey, ivParameter);
                String encodedData = messageUtil.getBase64Encode(encryptedData);


                // Unlike the signing variant, no result state is set, so a null or empty encoding
                // is sent as it is.
                body.setCipherSmartText(encodedData);



                byte[] hashed = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    hashed = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes(StandardCharsets.UTF_8));
                } else {
                    hashed = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes("UTF-8"));
                }

                String hashEncode = messageUtil.getBase64Encode(hashed);

                header.setVersion(version);
                header.setCMD(1011);
                header.setHash(hashEncode);

                sendRequest(serverUrl, header, body, connectHandler);


                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    private String getPhoneNumber(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return telephonyManager.getLine1Number();
        } else {
            return null;
        }
    }

    private byte[] sendStartHandShake(@Nullable String url, String tid, Version version, Handler connectHandler) throws USToolkitException, IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, PackageManager.NameNotFoundException {

        String serverUrl = url;
        if (serverUrl == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE);
            serverUrl = sharedPreferences.getString("serverUrl", null);
        }

        // The URL is stored before the request is built, so a later call with a null url reuses it
        // even if this handshake fails.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("serverUrl", serverUrl);
        editor.apply();

        RequestHeader header = new RequestHeader();
        RequestBody body = new RequestBody();
        body.setTID(tid);
        String deviceId = getUniqueId(context);

        // AppUUID is set only when the toolkit singleton exists and getUniqueId gives text. It is
        // the hex form of the SHA-1 of the id's bytes.
        if (CertToolkitMgr.getInstance() != null && deviceId != null && !deviceId.isEmpty()) {


            byte[] UUID_HASH = CertToolkitMgr.getInstance().cryptGenerateHASH(deviceId.getBytes(), "SHA-1");
//hex string으로 바꿔주삼.

            String hexDate = CertToolkitMgr.getInstance().utilBinToHexString(UUID_HASH);
            if (hexDate != null && !hexDate.isEmpty()) {
                body.setAppUUID(hexDate);
            }

        }

        // The public key from messageUtil is sent with the request; the server's R2 comes back
        // encrypted and is decrypted by decryptRSA in decryptResponse.
        body.setPublicKey(messageUtil.makePublicKey(this.context));

        byte[] r1 = null;
        // r1 is 20 random bytes, sent as Base64 and returned. The caller must keep it and pass it
        // to readyApplicatonSPData with the server's answer, because the session key is derived
        // from it.
        r1 = CertToolkitMgr.getInstance().cryptGenerateRandom(20);
        body.setR1(messageUtil.getBase64Encode(r1));

        byte[] hashed = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hashed = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes(StandardCharsets.UTF_8));
        } else {
            hashed = messageUtil.getHash(unescapeQuotes(body.toString()).getBytes("UTF-8"));
        }

        String hashEncode = messageUtil.getBase64Encode(hashed);
        header.setVersion(version);
        header.setCMD(1003);
        header.setHash(hashEncode);

        sendRequest(serverUrl, header, body, connectHandler);

        return r1;
    }

    private String getUniqueId(Context context) {
        // Each later source that gives text replaces the earlier value. The order of preference
        // is: phone number, then MAC, then getDeviceIdentifier, then a name-based UUID of
        // ANDROID_ID.
        String deviceId = "android_id";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (deviceId == null || deviceId.isEmpty()) {
                // A missing ANDROID_ID falls back to this fixed text. The UUID step below then
                // replaces it with a name-based UUID of its bytes, which is the same on every such
                // device.
                deviceId = "android_id";
            }

            String uuid = generateUuid(deviceId.getBytes());
            if (uuid != null && !uuid.isEmpty()) {
                deviceId = uuid;
            }

            String imei = getDeviceIdentifier(context);
            if (imei != null && !imei.isEmpty()) {
                deviceId = imei;
            }

            String mac = getMacAddress2(context);
            // The MAC string "02:00:00:00:00:00" is not used as an identifier.
            if (mac != null && !mac.isEmpty() && !"02:00:00:00:00:00".equals(mac)) {
                deviceId = mac;
            }



            String phoneNumber = getPhoneNumber(context);
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                deviceId = phoneNumber;
            }

        } catch (Exception e) {
            // An exception in any step keeps the value set by the steps before it.
            e.printStackTrace();
        }

        return deviceId;
    }




    private String getMacAddress2(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null manager or connection info throws here; getUniqueId catches that and keeps its
        // earlier value.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        return macAddress;
    }

    /**
     * Sets the session key that reqApplicatonSPData encrypts under, for a caller that derived it from a 1009 answer
     * itself (ccia's api.ApiClient: MsgRelayActivity.handleResponse).
     */
    public void setSessionKey(@Nullable byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    // Public API methods
    @Nullable
    public String readyApplicatonSPData(byte[] r1, @NonNull ResponseBody body) {
        // Besides returning the plaintext, this sets sessionKey, which the application-data
        // requests need. A null result means decryption or key derivation failed.
        return decryptResponse(r1, body);
    }

    public boolean reqApplicatonSPData(String serverUrl, String tid, Version version, byte[] message, Handler connectHandler) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Returns false and sends nothing until a session key exists.
        return sendApplicationData(serverUrl, tid, version, message, connectHandler);
    }

    public boolean reqApplicatonSPDataSign(int userIdx, String serverUrl, String tid, Version version, @NonNull byte[] message, @NonNull String s, String sidValue, byte[] certData, Handler connectHandler)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The private method also handles a null or empty s by sending sidValue unencrypted.
        return sendApplicationSignData(userIdx, serverUrl, tid, version, message, s, sidValue, certData, connectHandler);
    }

    public void reqFinalSecretShare(String serverUrl, String tid, Version version, Handler connectHandler) throws UnsupportedEncodingException {
        sendFinalSecretShare(serverUrl, tid, version, connectHandler);
    }

    public void reqSecretSpData(String serverUrl, String random, String phoneToken, Version version, int appNumber, Handler connectHandler) throws UnsupportedEncodingException {
        sendSecretSpData(serverUrl, random, phoneToken, version, appNumber, connectHandler);
    }

    public byte[] reqStartHandShake(String serverUrl, String tid, Version version, Handler connectHandler) throws USToolkitException, IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, PackageManager.NameNotFoundException {
        // Keep the returned r1 for readyApplicatonSPData; without it no session key can be derived
        // from the reply.
        return sendStartHandShake(serverUrl, tid, version, connectHandler);
    }
}
