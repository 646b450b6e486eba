/*
 * Builds the JSON messages a client sends for registration, authentication, transaction
 * confirmation and deregistration, and processes the server's replies. Each operation runs in
 * order: a request builder returns a "REQUEST" map; the matching parse method decodes the reply,
 * keeps its first UAF request in the static currentRequest and checks policy and facet; a response
 * builder signs an assertion from that request and returns a "RESPONSE" map; a final method writes
 * or deletes the local database record. Fields carry state between these steps, so a step run out
 * of order reads null or stale values.
 */
package com.fendetra.fidota.operation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.fendetra.android.core.Cert;
import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.androidustk;
import com.fendetra.ccfido.FidoClient;
import com.fendetra.ccfido.NonTaClient;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.auth.FidoUtil;
import com.fendetra.fidota.common.CCFido;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.data.FidoKeyData;
import com.fendetra.fidota.data.RawKeyHandle;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.db.FidoAuthInfo;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.fendetra.fidota.model.uafrequest.RequestAuth;
import com.fendetra.fidota.model.uafrequest.RequestAuthContext;
import com.fendetra.fidota.model.uafrequest.RequestDeRegistration;
import com.fendetra.fidota.model.uafrequest.RequestDeRegistrationContext;
import com.fendetra.fidota.model.uafrequest.RequestRegistration;
import com.fendetra.fidota.model.uafrequest.RequestRegistrationContext;
import com.fendetra.fidota.model.uafrequest.RequestResultMsg;
import com.fendetra.fidota.model.uafrequest.RequestTC;
import com.fendetra.fidota.model.uafrequest.RequestTCContext;
import com.fendetra.fidota.model.uafrequest.UafRequest;
import com.fendetra.fidota.model.uafrequest.UafRequestHeader;
import com.fendetra.fidota.model.uafrequest.UafRequestPolicy;
import com.fendetra.fidota.model.uafrequest.UafRequestPolicyAcceptedObj;
import com.fendetra.fidota.model.uafresponse.Assertion;
import com.fendetra.fidota.model.uafresponse.CertInfo;
import com.fendetra.fidota.model.uafresponse.ChannelBindings;
import com.fendetra.fidota.model.uafresponse.FinalChallenge;
import com.fendetra.fidota.model.uafresponse.OperationResult;
import com.fendetra.fidota.model.uafresponse.ResponseContext;
import com.fendetra.fidota.model.uafresponse.ResponseResult;
import com.fendetra.fidota.model.uafresponse.UafProtocolMessages;
import com.fendetra.fidota.tlv.FidoAssertion;
import com.fendetra.fidota.util.LogUtil;
import com.fendetra.fidota.util.TokenGenerator;
import com.fendetra.fidota.util.Utils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OperationHelper {
    /**
     * Static, so it is shared by every instance. Each parse*Request method sets it from the server
     * reply, and the build*Response methods, isAndroidAppId and processRegResponse read it. It
     * stays null until one parse has succeeded.
     */
    private static UafRequest currentRequest;
    /**
     * Certificate number from the constructor. It goes into every request context through setCODE
     * and into each ResponseContext.
     */
    private final String code;
    private final String appUrl;
    /**
     * Built once in the constructor from build properties and a device identifier, then copied
     * into each request context.
     */
    private final String deviceInfo;

    /**
     * parseRegRequest replaces this with the context it is given, so later calls on the instance
     * use that context.
     */
    private android.content.Context appContext;

    /**
     * Reassigned by most operations. genKeyHandleWithCert and processAuthResponse use it without
     * creating it, so it must be set before them. buildRegAssertionWithCert and parseAuthRequest
     * set it.
     */
    private FidoUtil fidoUtil;
    private CCFido ccFido;
    private NonTaClient nonTaClient;

    /**
     * Hex of the raw key handle from the last registration assertion. processRegResponse stores it
     * with encodedKeyId.
     */
    private String keyHandleHex = null;
    /**
     * SHA-256 of the raw key handle, so 32 bytes when set. The two fields below are derived from
     * the same handle.
     */
    private byte[] keyId = null;
    /**
     * URL-safe Base64 of keyId without padding. processRegResponse inserts it, and
     * matchAcceptedAuthInfo later searches the policy text for it.
     */
    private String encodedKeyId = null;

    /**
     * Created fresh for each authentication assertion and filled by FidoAssertion.authAssertion.
     */
    private OutSignature outSignature;
    /**
     * Record picked by matchAcceptedAuthInfo. Its key id and key handle are used to sign
     * assertions and, in processAuthResponse, to decode the raw key handle. It is null until a
     * match succeeds.
     */
    private FidoAuthInfo authInfo;

    /**
     * Transaction text kept by buildTransactionRequest. When it is non-null, the authentication
     * response builders pass its bytes as display content. No shown method resets it, so it stays
     * set on the instance.
     */
    private String tcContent;

    /**
     * Keeps the context, certificate number and URL, and builds deviceInfo. The URL's bytes are
     * later passed to every assertion.
     */
    public OperationHelper(android.content.Context context, String certNo, String url) {

        this.appContext = context;

        this.code = certNo;

        this.appUrl = url;

        // The device string is "android" followed by manufacturer, brand, product and an
        // identifier, with no separators. Android P and later use Settings.Secure.ANDROID_ID, O
        // uses Build.getSerial() (which needs the phone-state permission or throws
        // SecurityException), and older releases use Build.SERIAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String pie = "android" + Build.MANUFACTURER + Build.BRAND + Build.PRODUCT + Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            this.deviceInfo = pie;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String oreo = "android" + Build.MANUFACTURER + Build.BRAND + Build.PRODUCT + Build.getSerial();
            this.deviceInfo = oreo;
        } else {
            String normal = "android" + Build.MANUFACTURER + Build.BRAND + Build.PRODUCT + Build.SERIAL;
            this.deviceInfo = normal;
        }
    }

    /**
     * Writes two lowercase hex digits per byte, so an empty array gives "". The & 0xff stops sign
     * extension: byte -1 becomes "ff" rather than "ffffffff".
     */
    private String toHex(final byte[] byteArray) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, len = byteArray.length; i < len; i++) {
            sb.append(String.format("%02x", byteArray[i] & 0xff));
        }
        return sb.toString();
    }


    private boolean isAndroidAppId() {
        if (currentRequest.getHeader().getAppID().contains("https://") || currentRequest.getHeader().getAppID().contains("http://")) {
            return false;
        } else {
            String appId = apkKeyHash(appContext);

            return currentRequest.getHeader().getAppID().equals(appId);
        }
    }

    /**
     * Passes only if the request has a non-empty accepted policy, the policy's toString() contains
     * this device's AAID, and some stored record's key id appears in accepted.toString(). The
     * first matching database row becomes authInfo. Both text checks depend on how those
     * toString() methods render their fields.
     */
    private boolean matchAcceptedAuthInfo() {
        ArrayList<ArrayList<UafRequestPolicyAcceptedObj>> accepted;

        UafRequestPolicy policy = currentRequest.getPolicy();
        if (policy == null)
            return false;

        accepted = policy.getAccepted();
        if (accepted == null || accepted.size() == 0)
            return false;

        String aaid = CCFido.getInstance().getAAID();
        String accStr = policy.toString();
        // A null AAID fails the check before contains is reached.
        if (aaid == null || accStr.contains(aaid) == false)
            return false;

        DBHelper dbHelper = new DBHelper(appContext);
        List<FidoAuthInfo> finfos = dbHelper.getFidoAuthInfoList();

        // Rows are scanned in the order getFidoAuthInfoList returns them. An empty list falls
        // through to false.
        for (FidoAuthInfo info : finfos) {
            String keyId = info.getKeyId();
            if (accepted.toString().contains(keyId)) {
                authInfo = info;
                // The helper is closed before returning on a match as well.
                dbHelper.close();
                return true;
            }
        }

        dbHelper.close();
        return false;
    }

    /**
     * Passes every argument straight to buildAssertionWithCert.
     */
    private String buildAssertionWithSession(FinalChallenge finalChallenge, String appId, String finalChallengeHash,
                                             String facetID, String userId, byte[] tcDisplayContent)
            throws NoSuchAlgorithmException {

        return buildAssertionWithCert(finalChallenge, appId, finalChallengeHash, facetID, userId, tcDisplayContent);

    }

    /**
     * Loads the configuration key data, generates a key pair, derives keyId from its key and
     * cerificationCode, then signs a registration assertion. It returns the assertion as URL-safe
     * Base64 without padding. It returns null if the configuration data is missing, no key id
     * results, or the assertion fails.
     */
    private String buildRegAssertionWithKey(FinalChallenge finalChallenge, String appId, String finalChallengeHash,
                                            String facetID, String userId, String cerificationCode) throws NoSuchAlgorithmException {
        ccFido = CCFido.getInstance();

        byte[] fidoConfBlob = ccFido.getConfInfo();
        nonTaClient = new NonTaClient(CertToolkitMgr.getInstance().getFidoInfo());

        FidoKeyData fidoKeyDatConf = nonTaClient.getNonTaDatConf(fidoConfBlob);

        // The key pair is generated before the configuration is checked for null, so it is
        // generated even on that early return.
        FidoKeyData fidoKeyDat = nonTaClient.taGenKeyPair(1);

        byte[] pubKey = null;
        // The public key passed on is the certificate field. It stays null when the generated
        // private key is empty.
        if (fidoKeyDat != null && fidoKeyDat.eccKey != null && fidoKeyDat.eccKey.length > 0) {
            pubKey = fidoKeyDat.eccCert;
        }
        if (fidoKeyDatConf == null)
            return null;

        byte[] appIDDigest;


        // Digest over the ASCII bytes of the Base64url final challenge: always 32 bytes.
        // getFinalChallengeB64 gives the same string that the response sends as fcParams, so the
        // server can recompute it.
        appIDDigest = MessageDigest.getInstance("SHA-256").digest(
                getFinalChallengeB64(finalChallenge).getBytes());
        byte[] khAccessToken;
        // This method's parameter order is (appId, userId, facetID, code), while the
        // authentication methods use (appId, facetID, finalChallengeHash, userId). The callers'
        // argument order decides which values fill each slot.
        khAccessToken = TokenGenerator.generateKHAccessToken(appId, userId, facetID, cerificationCode);

        byte[] txt = khAccessToken;
        if (txt != null && txt.length > 0) {
            Utils.byteArrayToHex(txt, txt.length);
        }

        String authResult = null;
        if (nonTaClient != null && fidoKeyDat != null) {

            // Sets the keyId field, and through genKeyHandle also sets keyHandleHex.
            // processRegResponse stores both after the server confirms.
            keyId = genKeyID(nonTaClient, fidoKeyDat.eccKey, cerificationCode, khAccessToken);
            if (keyId == null)
                return null;
            // URL_SAFE uses '-' and '_', NO_WRAP drops newlines, and NO_PADDING drops '='. A
            // 32-byte digest therefore becomes 43 characters.
            encodedKeyId = Base64.encodeToString(keyId, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

            FidoAssertion fa = new FidoAssertion(appContext);
            byte[] certFull = fa.regAssertion(appIDDigest, keyId, pubKey, this.appUrl.getBytes(),
                    fidoKeyDatConf,
                    nonTaClient, cerificationCode);
            if (certFull == null)
                return null;
            authResult = Base64.encodeToString(certFull, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        }
        return authResult;
    }

    /**
     * Signs an authentication assertion with the stored key. The Base64 key id is decoded back to
     * bytes and the hex key handle to raw bytes. It needs authInfo from matchAcceptedAuthInfo;
     * tcDisplayContentByte is null for plain authentication.
     */
    private String buildAuthAssertion(FinalChallenge finalChallenge, String appId,
                                      String finalChallengeHash, String facetID, String userId,
                                      byte[] tcDisplayContentByte) throws NoSuchAlgorithmException {
        FidoAssertion fa = new FidoAssertion(appContext);

        byte[] appIDDigest;

        appIDDigest = MessageDigest.getInstance("SHA-256").digest(
                getFinalChallengeB64(finalChallenge).getBytes());

        byte[] khAccessToken;
        khAccessToken = TokenGenerator.generateKHAccessToken(appId, facetID, finalChallengeHash, userId);

        byte[] txt = khAccessToken;
        if (txt != null && txt.length > 0) {
            Utils.byteArrayToHex(txt, txt.length);
        }
        nonTaClient = new NonTaClient(CertToolkitMgr.getInstance().getFidoInfo());

        outSignature = new OutSignature();

        // The decode flags must match those used to encode encodedKeyId at registration, or the
        // key id bytes will differ.
        byte[] certFull2 = fa.authAssertion(appIDDigest, Base64.decode(
                        authInfo.getKeyId().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                tcDisplayContentByte, this.appUrl.getBytes(),
                nonTaClient, Utils.hexStringToByteArray(authInfo.getKeyHandle()), userId, outSignature);
        if (certFull2 == null)
            return null;

        String resultPcf = Base64.encodeToString(certFull2, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        return resultPcf;
    }

    /**
     * Derives a random value from the private key with the toolkit, decrypts the private key, and
     * asks nonTaClient for a raw key handle. It keeps the handle's hex in keyHandleHex and returns
     * its SHA-256. A null s, or any exception, which is logged, gives null.
     */
    private byte[] genKeyHandleWithCert(FidoClient fc, byte[] fromRsaKey, String s,
                                        byte[] khAccessToken) {
        byte[] khKeyHandle = null;

        try {
            MessageDigest messageDigestPref = MessageDigest.getInstance("SHA-256");

            androidustk ustk = new androidustk();
            ustk.init(Constants.getFidoUnisignKey());

            byte[] vidKey = "fendetra".getBytes();
            byte[] vidRandom = ustk.CERT_GetVIDRandomWithPrikey(vidKey, fromRsaKey);

            if (s != null) {
                // Reads the fidoUtil field, so that field must already be set;
                // buildRegAssertionWithCert makes sure of it.
                byte[] fromPriKey = fidoUtil.decryptPriKey(fromRsaKey, vidKey);

                // The last argument is 2 here and 1 in genKeyHandle.
                khKeyHandle = nonTaClient.genRawKeyHandle(khAccessToken, fromPriKey, s.getBytes(), vidRandom,
                        (short) 2);

                if (khKeyHandle != null) {
                    keyHandleHex = Utils.byteArrayToHex(khKeyHandle, khKeyHandle.length);
                    // The return value is the 32-byte digest, not the handle; the handle itself
                    // survives only as keyHandleHex.
                    return messageDigestPref.digest(khKeyHandle);
                }
            }

        } catch (USToolkitException e) {
            LogUtil.error(OperationHelper.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(OperationHelper.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(OperationHelper.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }

        return null;
    }

    /**
     * Returns the 32-byte key id from genKeyHandle, or null on failure. keyHandleHex is set as a
     * side effect.
     */
    public byte[] genKeyID(FidoClient fc, byte[] fromRsaKey, String s,
                           byte[] khAccessToken) {
        byte[] keyID;


        keyID = genKeyHandle(fc, fromRsaKey, s, khAccessToken);
        return keyID;
    }

    /**
     * Same contract as genKeyID, but goes through genKeyHandleWithCert.
     */
    public byte[] genKeyIDCert(FidoClient fc, byte[] fromRsaKey, String s,
                               byte[] khAccessToken) {
        byte[] keyID;


        keyID = genKeyHandleWithCert(fc, fromRsaKey, s, khAccessToken);
        return keyID;
    }

    /**
     * Each request builder returns a one-entry map whose "REQUEST" value is the Gson JSON of the
     * request object.
     */
    public Map<String, String> generateRequestMessageForAuthentication(Constants.OperationType type, String userName, String externData) {
        return buildAuthenticationRequest(type, userName, externData);
    }

    public Map<String, String> generateRequestMessageForDeRegistration(Constants.OperationType type, String userName) {
        return buildDeRegistrationRequest(type, userName);
    }

    public Map<String, String> generateRequestMessageForRegistration(Constants.OperationType type, String userName, String externData) {
        return buildRegistrationRequest(type, userName, externData);
    }

    public Map<String, String> generateRequestMessageForTransactionConfirmation(Constants.OperationType type, String userName, String externData, String tcDisplayContent) {
        return buildTransactionRequest(type, userName, externData, tcDisplayContent);
    }

    /**
     * Must come after requestMessageResultParsingForAuthentication or ...ForTCContent has set
     * currentRequest and authInfo.
     */
    public FidoResult generateResponseMessageForAuthentication() throws NoSuchAlgorithmException {
        return buildAuthenticationResponse();
    }

    public FidoResult generateResponseMessageForAuthenticationCert() throws NoSuchAlgorithmException {
        return buildAuthenticationCertResponse();
    }

    /**
     * Must follow requestMessageResultParsingForRegistration. It fills keyId, encodedKeyId and
     * keyHandleHex, which responseMessageResultParsingForRegistration later stores.
     */
    public FidoResult generateResponseMessageForRegistration() throws NoSuchAlgorithmException {
        return buildRegistrationResponse();
    }

    /**
     * Needs the SIGN_CERT and SIGN_PRIVATE_KEY preferences; without them the assertion is null and
     * the result reports NO_SUITABLE_AUTHENTICATOR.
     */
    public FidoResult generateResponseMessageForRegistrationCert() throws NoSuchAlgorithmException {
        return buildRegistrationCertResponse();
    }

    public String getFinalChallengeB64(FinalChallenge fc) {
        return encodeChallengeBase64(fc);
    }

    /**
     * fc must be a NonTaClient, or the cast throws ClassCastException. type is passed to
     * taGenKeyPair unchanged.
     */
    public FidoKeyData getKeyPair(FidoClient fc, int type) {
        FidoKeyData key = null;

        NonTaClient nonTaClient = (NonTaClient) fc;

        key = nonTaClient.taGenKeyPair(type);

        return key;
    }

    /**
     * Returns null if no certificate is stored for empNo and platform, or if decoding fails.
     */
    public CertInfo getUserCertificate(String empNo, String platform) {
        return fetchUserCertInfo(empNo, platform);
    }

    public List<Cert> getUserCertificateList(String empNo, String platform) {
        return fetchUserCertList(empNo, platform);
    }

    public byte[] intToByteArray(int value, ByteOrder byteOrder) {
        return intToBytes(value, byteOrder);
    }

    public FidoResult requestMessageResultParsingForAuthentication(String result, Constants.OperationType type) {
        return parseAuthRequest(result, type);
    }

    public FidoResult requestMessageResultParsingForRegistration(Context context, String result, Constants.OperationType type) {
        return parseRegRequest(context, result, type);
    }

    public FidoResult requestMessageResultParsingForTCContent(String result, Constants.OperationType type) {
        return parseTCRequest(result, type);
    }

    /**
     * Reads authInfo, and on one path the fidoUtil field, so it must follow the authentication
     * parse on the same instance.
     */
    public FidoResult responseMessageResultParsingForAuthentication(Context context, String result, Constants.OperationType type) {
        return processAuthResponse(context, result, type);
    }

    /**
     * Stores the record built from this instance's last registration assertion, so it must follow
     * generateResponseMessageForRegistration or ...RegistrationCert.
     */
    public FidoResult responseMessageResultParsingForRegistration(Context context, String result, String externData, Constants.OperationType type) {
        return processRegResponse(context, result, externData, type);
    }

    public String byteArrayToHex(byte[] data) {
        return toHex(data);
    }

    /**
     * serverId is used as the second key, with the request's username, when looking up and
     * deleting the stored record.
     */
    public FidoResult deRegistrationExecute(String str, String serverId) {
        return processDeRegistrationResult(str, serverId);
    }

    /**
     * Writes the int into a 4-byte buffer in the given order. For example, 0x01020304 gives 01 02
     * 03 04 in BIG_ENDIAN and 04 03 02 01 in LITTLE_ENDIAN.
     */
    private byte[] intToBytes(int value, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(byteOrder);
        buffer.putInt(value);
        return buffer.array();
    }

    /**
     * Parses the server reply and requires the COMPLETE status. It then deletes the record for the
     * first UAF request's username and empNo. On success it also clears the stored public key and
     * any per-type error counter or preference.
     */
    private FidoResult processDeRegistrationResult(String str, String empNo) {
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        Gson gson = new Gson();
        RequestResultMsg rrm = gson.fromJson(str, RequestResultMsg.class);
        // A null parse or any status other than COMPLETE returns UNKNOWN_ERROR, with the raw reply
        // in the message.
        if (rrm == null || rrm.getStatusCode() != Constants.ResponseStatusCode.COMPLETE.value()) {
            result.setErrCode(FidoErrorDefine.ErrorCode.UNKNOWN_ERROR.value());
            result.setErrMessage("UNKNOWN ERROR(" + str + ")");
            return result;
        }

        // The token is set before the remaining checks, so later error results still carry it.
        result.setAuthToken(rrm.getTransactionSerialCode());

        UafRequest[] requests = gson.fromJson(rrm.getUafRequest(), UafRequest[].class);

        // Gson returns null for null or empty input, so a missing uafRequest string is counted
        // as empty.
        if (requests == null || requests.length == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.UAF_REQUEST_COUNT_IS_EMPTY.value());
            result.setErrMessage("UafRequest count is 0.");
            return result;
        }

        DBHelper dbHelper = new DBHelper(appContext);
        // Only the first UAF request is used; any others are ignored.
        FidoAuthInfo info = dbHelper.getFidoAuthInfoByUserName(requests[0].getUsername(), empNo);

        // No stored record for that user gives UNKNOWN_ERROR without deleting anything.
        if (info == null) {
            result.setErrCode(FidoErrorDefine.ErrorCode.UNKNOWN_ERROR.value());
            result.setErrMessage("UNKNOWN ERROR");
            dbHelper.close();
            return result;
        }

        boolean flag = dbHelper.deleteFidoAuthInfoByUserName(requests[0].getUsername(), empNo);

        if (flag) {
            fidoUtil = new FidoUtil(appContext);
            fidoUtil.setSharedPreferenceData("FIDO_PUBLIC_KEY", null);

            // Cleanup by stored auth type: 2 clears the fingerprint error count; 4 the passcode
            // count and SECURE_PASSCODE; 128 the pattern count and SECURE_PATTERN; 8 the voice
            // error count. Any other value leaves only the record deletion and the FIDO_PUBLIC_KEY
            // clear.
            if (info.getAuthType() == 2) {
                dbHelper.deleteFingerprintErrorCount(requests[0].getUsername());
            } else if (info.getAuthType() == 4) {
                dbHelper.deletePasscodeErrorCount(requests[0].getUsername());
                fidoUtil.setSharedPreferenceData("SECURE_PASSCODE", null);
            } else if (info.getAuthType() == 128) {
                dbHelper.deletePatternErrorCount(requests[0].getUsername());
                fidoUtil.setSharedPreferenceData("SECURE_PATTERN", null);
            } else if (info.getAuthType() == 8) {
                dbHelper.deleteVoiceErrorCount(requests[0].getUsername());
            }

            // The helper is closed on this branch and on each error path.
            dbHelper.close();
        } else {
            result.setErrCode(FidoErrorDefine.ErrorCode.DB_DELETE_ERROR.value());
            result.setErrMessage("DB_DELETE_FAIL");
            dbHelper.close();
        }

        return result;
    }

    /**
     * Returns a list of zero or one Cert. With no stored certificate the list is empty rather than
     * null.
     */
    private List<Cert> fetchUserCertList(String empNo, String platform) {
        List<Cert> certs = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(appContext);
        String readCert = dbHelper.getUserCertificate(empNo, platform);

        if (readCert != null) {
            Cert cert = null;

            try {
                // Type 3 and the hex-decoded certificate stored in the DB. A decode error returns
                // null rather than an empty list.
                cert = new Cert(3, CertToolkitMgr.getInstance().utilHexStringToBin(readCert), null, null, null);
                certs.add(cert);
            } catch (USToolkitException e) {
                LogUtil.error(OperationHelper.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
                dbHelper.close();
                return null;
            }
        }

        dbHelper.close();

        return certs;
    }

    /**
     * Builds a "Reg" request with an empty previousRequest. extData is set only for non-empty
     * input, so null and "" both leave it out of the JSON.
     */
    private Map<String, String> buildRegistrationRequest(Constants.OperationType type, String userName, String externData) {
        Gson gson = new Gson();

        RequestRegistrationContext rtc = new RequestRegistrationContext();
        rtc.setUserName(userName);
        rtc.setDeviceInfo(deviceInfo);
        rtc.setCODE(code);

        RequestRegistration registration = new RequestRegistration();
        registration.setOp(operationTypeName(type));
        registration.setPreviousRequest("");
        registration.setContext(rtc);

        if (externData != null && externData.length() > 0) {
            registration.setExtData(externData);
        }

        Map<String, String> map = new HashMap<>();
        map.put("REQUEST", gson.toJson(registration));

        fidoUtil = new FidoUtil(appContext);
        // Clears any saved VIDR before a new operation starts. processAuthResponse sets it again
        // after a successful authentication.
        fidoUtil.setVIDR(null);

        return map;
    }

    /**
     * Builds the registration assertion from currentRequest, then checks appId, challenge and the
     * assertion. Any check that fails gives NO_SUITABLE_AUTHENTICATOR. On success it stores a
     * "RESPONSE" map under REG_RESPONSE_MSG.
     */
    private FidoResult buildRegistrationResponse() throws NoSuchAlgorithmException {
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        // The channel bindings hold fixed literal strings, not values read from a connection.
        ChannelBindings cb = new ChannelBindings("cid_pubkey", "serverEndPoint", "tlsServerCertificate", "tlsUnique");

        String appId = currentRequest.getHeader().getAppID();
        String challenge = currentRequest.getChallenge();
        String userId = currentRequest.getUsername();

        // This value is placed both in the ResponseContext and in the key handle access token, so
        // each response builder fetches it once and uses it in both places.
        String finalChallengeHash = TokenGenerator.generateASMToken(appContext);

        String adapter = appContext.getPackageName();

        // The facet in the final challenge is this APK's key-hash string.
        FinalChallenge fc = new FinalChallenge(appId, challenge, apkKeyHash(appContext), cb);

        // The callee takes arguments by position: its finalChallengeHash receives userId, facetID
        // the token, userId the package name, and the code userId. Its token is then built from
        // appId, the package name, the token and userId, the same order the authentication path
        // uses.
        String assertionTlv = buildRegAssertionWithKey(fc, appId, userId, finalChallengeHash, adapter, userId);

        // These checks run after the assertion is built, so the key pair and key handle are
        // created even when appId or challenge is empty.
        if (appId == null || appId.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return result;
        }

        if (challenge == null || challenge.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return result;
        }

        if (assertionTlv == null || assertionTlv.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");

            return result;
        }

        ResponseContext responseContext = new ResponseContext(finalChallengeHash, userId, null, this.code);

        // One assertion with the "UAFV1TLV" scheme, holding the URL-safe Base64 assertion bytes.
        Assertion assertion = new Assertion("UAFV1TLV", assertionTlv);

        List<Assertion> assertions = new ArrayList<>();

        assertions.add(assertion);

        String fcb = getFinalChallengeB64(fc);

        UafRequestHeader header = new UafRequestHeader(currentRequest.getHeader().getOp(),
                currentRequest.getHeader().getUpv(), currentRequest.getHeader().getAppID());

        UafProtocolMessages upm = new UafProtocolMessages(assertions, fcb, header);

        List<UafProtocolMessages> upms = new ArrayList<>();
        upms.add(upm);

        Gson gson = new Gson();
        // The message list is serialised to a JSON string and stored inside OperationResult, which
        // is serialised again. The server therefore receives the list as an escaped string inside
        // the outer JSON.
        OperationResult opResult = new OperationResult(responseContext, gson.toJson(upms));

        Map<String, String> respMap = new HashMap<>();
        respMap.put("RESPONSE", gson.toJson(opResult));

        result.resultSparse.append(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value(), respMap);

        return result;
    }

    /**
     * Same steps as buildRegistrationResponse, but the assertion comes from the server-issued
     * signing certificate and key in preferences (buildRegAssertionWithCert).
     */
    private FidoResult buildRegistrationCertResponse() throws NoSuchAlgorithmException {
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        ChannelBindings cb = new ChannelBindings("cid_pubkey", "serverEndPoint", "tlsServerCertificate", "tlsUnique");

        String appId = currentRequest.getHeader().getAppID();
        String challenge = currentRequest.getChallenge();
        String userId = currentRequest.getUsername();

        String finalChallengeHash = TokenGenerator.generateASMToken(appContext);

        String adapter = appContext.getPackageName();

        FinalChallenge fc = new FinalChallenge(appId, challenge, apkKeyHash(appContext), cb);

        String assertionTlv = buildRegAssertionWithCert(fc, appId, userId, finalChallengeHash, adapter, userId);

        if (appId == null || appId.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return result;
        }

        if (challenge == null || challenge.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return result;
        }

        if (assertionTlv == null || assertionTlv.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");

            return result;
        }

        ResponseContext responseContext = new ResponseContext(finalChallengeHash, userId, null, this.code);

        Assertion assertion = new Assertion("UAFV1TLV", assertionTlv);

        List<Assertion> assertions = new ArrayList<>();

        assertions.add(assertion);

        String fcb = getFinalChallengeB64(fc);

        UafRequestHeader header = new UafRequestHeader(currentRequest.getHeader().getOp(),
                currentRequest.getHeader().getUpv(), currentRequest.getHeader().getAppID());

        UafProtocolMessages upm = new UafProtocolMessages(assertions, fcb, header);

        List<UafProtocolMessages> upms = new ArrayList<>();
        upms.add(upm);

        Gson gson = new Gson();
        OperationResult opResult = new OperationResult(responseContext, gson.toJson(upms));

        Map<String, String> respMap = new HashMap<>();
        respMap.put("RESPONSE", gson.toJson(opResult));

        result.resultSparse.append(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value(), respMap);

        return result;
    }

    /**
     * Checks appId and challenge before building the assertion. It then signs with authInfo,
     * adding tcContent when present. The result goes in the same REG_RESPONSE_MSG slot that
     * registration uses.
     */
    private FidoResult buildAuthenticationResponse() throws NoSuchAlgorithmException {
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        ChannelBindings cb = new ChannelBindings("cid_pubkey", "serverEndPoint", "tlsServerCertificate", "tlsUnique");

        String appId = currentRequest.getHeader().getAppID();
        String challenge = currentRequest.getChallenge();
        String userId = currentRequest.getUsername();

        String finalChallengeHash = TokenGenerator.generateASMToken(appContext);

        String adapter = appContext.getPackageName();
        String assertionTlv;

        if (appId == null || appId.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return result;
        }

        if (challenge == null || challenge.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return result;
        }

        // Built from the same fields as the registration final challenge, so its Base64 form and
        // digest are computed the same way.
        FinalChallenge fc = new FinalChallenge(appId, challenge, apkKeyHash(appContext), cb);

        if (tcContent != null)
            assertionTlv = buildAssertionWithTransaction(fc, challenge, finalChallengeHash, adapter, userId, tcContent.getBytes());
        else
            assertionTlv = buildAssertionWithTransaction(fc, appId, finalChallengeHash, adapter, userId, null);

        if (assertionTlv == null || assertionTlv.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");

            return result;
        }

        // The same four context values as registration: token, userId, null and code.
        ResponseContext responseContext = new ResponseContext(finalChallengeHash, userId, null, this.code);

        Assertion assertion = new Assertion("UAFV1TLV", assertionTlv);

        ArrayList<Assertion> assertions = new ArrayList<>();

        assertions.add(assertion);

        String fcb = getFinalChallengeB64(fc);

        UafRequestHeader header = new UafRequestHeader(currentRequest.getHeader().getOp(),
                currentRequest.getHeader().getUpv(), currentRequest.getHeader().getAppID());

        UafProtocolMessages upm = new UafProtocolMessages(assertions, fcb, header);

        ArrayList<UafProtocolMessages> upms = new ArrayList<>();
        upms.add(upm);

        Gson gson = new Gson();
        OperationResult opResult = new OperationResult(responseContext, gson.toJson(upms));

        HashMap<String, String> respMap = new HashMap<>();
        respMap.put("RESPONSE", gson.toJson(opResult));

        result.resultSparse.append(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value(), respMap);

        return result;
    }

    /**
     * Builds the assertion through buildAssertionWithSession, which calls setKFIDO before signing.
     * Unlike buildAuthenticationResponse, it checks appId and challenge only after the assertion
     * is built.
     */
    private FidoResult buildAuthenticationCertResponse() throws NoSuchAlgorithmException {
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        ChannelBindings cb = new ChannelBindings("cid_pubkey", "serverEndPoint", "tlsServerCertificate", "tlsUnique");

        String appId = currentRequest.getHeader().getAppID();
        String challenge = currentRequest.getChallenge();
        String userId = currentRequest.getUsername();

        String finalChallengeHash = TokenGenerator.generateASMToken(appContext);

        String adapter = appContext.getPackageName();
        String assertionTlv;

        FinalChallenge fc = new FinalChallenge(appId, challenge, apkKeyHash(appContext), cb);

        if (tcContent != null)
            assertionTlv = buildAssertionWithSession(fc, appId, finalChallengeHash, adapter, userId, tcContent.getBytes());
        else
            assertionTlv = buildAssertionWithSession(fc, appId, finalChallengeHash, adapter, userId, null);

        if (appId == null || appId.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return result;
        }

        if (challenge == null || challenge.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return result;
        }

        if (assertionTlv == null || assertionTlv.length() == 0) {
            result.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            result.setErrMessage("NO_SUITABLE_AUTHENTICATOR");

            return result;
        }

        ResponseContext responseContext = new ResponseContext(finalChallengeHash, userId, null, this.code);

        Assertion assertion = new Assertion("UAFV1TLV", assertionTlv);

        ArrayList<Assertion> assertions = new ArrayList<>();

        assertions.add(assertion);

        String fcb = getFinalChallengeB64(fc);

        UafRequestHeader header = new UafRequestHeader(currentRequest.getHeader().getOp(),
                currentRequest.getHeader().getUpv(), currentRequest.getHeader().getAppID());

        UafProtocolMessages upm = new UafProtocolMessages(assertions, fcb, header);

        ArrayList<UafProtocolMessages> upms = new ArrayList<>();
        upms.add(upm);

        Gson gson = new Gson();
        OperationResult opResult = new OperationResult(responseContext, gson.toJson(upms));

        HashMap<String, String> respMap = new HashMap<>();
        respMap.put("RESPONSE", gson.toJson(opResult));

        result.resultSparse.append(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value(), respMap);

        return result;
    }

    /**
     * Decodes the stored hex certificate and copies its fields into a CertInfo. The signature
     * algorithm code is turned into a name by signAlgorithmName. With no stored certificate the
     * result is null.
     */
    private CertInfo fetchUserCertInfo(String empNo, String platform) {
        CertInfo certInfo = null;
        Cert cert = null;
        DBHelper dbHelper = new DBHelper(appContext);
        String readCert = dbHelper.getUserCertificate(empNo, platform);

        if (readCert != null) {

            try {
                // Same constructor arguments as fetchUserCertList, so both methods decode the
                // stored value the same way.
                cert = new Cert(3, CertToolkitMgr.getInstance().utilHexStringToBin(readCert), null, null, null);
                certInfo = new CertInfo(cert.getVersion(), cert.getSerial(),
                        cert.getSignatureAlgorithm(), cert.getIssuerDN(),
                        cert.getCertValidityNotBefore(), cert.getCertValidityNotAfter(),
                        cert.getSubjectDN(), cert.getPublicKeyAlgorithm(),
                        cert.getPublicKeyInfo(), cert.getSubjectAltName(),
                        cert.getAuthorityKeyIdentifier(), cert.getAuthorityKeyIdentifierInfo(),
                        cert.getKeyUsage(), cert.getCertPolicy(),
                        cert.getCertCPS(), cert.getCertUserNotice(),
                        signAlgorithmName(cert.getSignAlgType()));

            } catch (USToolkitException e) {
                LogUtil.error(OperationHelper.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
                return null;
            }
        }

        dbHelper.close();
        return certInfo;
    }

    /**
     * Same checks as parseAuthRequest. On success it returns tcContent under TC_CONTENT_MSG; that
     * text was saved by buildTransactionRequest on this instance, not read from the reply.
     */
    private FidoResult parseTCRequest(String result, Constants.OperationType type) {
        FidoResult uHelperResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        Gson gson = new Gson();
        RequestResultMsg rrm = gson.fromJson(result, RequestResultMsg.class);

        if (rrm == null || rrm.getStatusCode() != Constants.ResponseStatusCode.COMPLETE.value()) {
            uHelperResult.setErrCode(FidoErrorDefine.ErrorCode.UNKNOWN_ERROR.value());
            uHelperResult.setErrMessage("UNKNOWN ERROR(" + result + ")");
            return uHelperResult;
        }

        // The reply's uafRequest field is itself a JSON array string, so it is parsed a second
        // time. A null or empty array returns IS_FAILED_FIDO_AUTHENTICATION_ERROR.
        UafRequest[] uafRequests = gson.fromJson(rrm.getUafRequest(), UafRequest[].class);

        if (uafRequests == null || uafRequests.length == 0) {
            uHelperResult.setErrCode(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value());
            uHelperResult.setErrMessage("FAILED TO FIDO AUTHENTICATION");
            return uHelperResult;
        }

        // Later builders read this static value, so each parse replaces the request that the next
        // response is built from.
        currentRequest = uafRequests[0];

        boolean matchResult = matchAcceptedAuthInfo();
        if (!matchResult) {
            uHelperResult.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            uHelperResult.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return uHelperResult;
        }

        fidoUtil = new FidoUtil(appContext);
        // When the stored facet check flag is false, the app ID must pass isAndroidAppId or the
        // result is UNTRUSTED_FACET_ID. When the flag is true, the app ID is not checked at all.
        boolean facetCheckPass = fidoUtil.getFacetIdCheckPass();

        if (!facetCheckPass) {
            if (!isAndroidAppId()) {
                uHelperResult.setErrCode(FidoErrorDefine.ErrorCode.UNTRUSTED_FACET_ID.value());
                uHelperResult.setErrMessage("UNTRUSTED FACET ID");

                return uHelperResult;
            }
        }

        uHelperResult.resultSparse.append(FidoResult.FidoResultKey.TC_CONTENT_MSG.value(), tcContent);
        return uHelperResult;
    }

    /**
     * Copies the server's status and description into the result when the status is not COMPLETE.
     * When Constants.getFidoType() is 1, it also saves signedDataP7 and the VIDR taken from the
     * stored key handle.
     */
    private FidoResult processAuthResponse(Context context, String result, Constants.OperationType type) {
        Gson gson = new Gson();
        ResponseResult rescode = gson.fromJson(result, ResponseResult.class);
        FidoResult opResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS", rescode.getTransactionSerialCode());

        if (rescode.getStatusCode() != Constants.ResponseStatusCode.COMPLETE.value()) {
            opResult.setErrCode(rescode.getStatusCode());
            opResult.setErrMessage(rescode.getDescription());
            opResult.setAuthToken(rescode.getTransactionSerialCode());

            return opResult;
        }

        if (Constants.getFidoType() == 1) {
            if (rescode.getSignedDataP7() != null) {
                // Uses the fidoUtil field, which parseAuthRequest or parseTCRequest set earlier on
                // this instance.
                fidoUtil.setSignedDataP7(rescode.getSignedDataP7());
            }

            nonTaClient = new NonTaClient(CertToolkitMgr.getInstance().getFidoInfo());


            // Decodes the raw key handle kept in authInfo by matchAcceptedAuthInfo.
            RawKeyHandle rawKeyHandle = nonTaClient.decRawKeyHandle(Utils.hexStringToByteArray(authInfo.getKeyHandle()));

            byte[] vidR = rawKeyHandle.getVidR();
            // Uses standard Base64 with padding, not the URL-safe form used elsewhere. For
            // example, 16 bytes become 24 characters ending in "==".
            String str64Vidr = Base64.encodeToString(vidR, Base64.NO_WRAP);


            fidoUtil.setVIDR(str64Vidr);

        }

        return opResult;
    }

    /**
     * Builds an "Auth" request in the same shape as the registration request and clears the saved
     * VIDR the same way.
     */
    private Map<String, String> buildAuthenticationRequest(Constants.OperationType type, String userName, String externData) {
        Gson gson = new Gson();

        RequestAuthContext rtc = new RequestAuthContext();
        rtc.setUserName(userName);
        rtc.setDeviceInfo(deviceInfo);
        rtc.setCODE(code);

        RequestAuth auth = new RequestAuth();

        auth.setOp(operationTypeName(type));
        auth.setPreviousRequest("");
        auth.setContext(rtc);

        if (externData != null && externData.length() > 0) {
            auth.setExtData(externData);
        }

        Map<String, String> map = new HashMap<>();
        map.put("REQUEST", gson.toJson(auth));

        fidoUtil = new FidoUtil(appContext);
        fidoUtil.setVIDR(null);

        return map;
    }

    /**
     * Builds a "Dereg" request. It takes no external data, so extData never appears.
     */
    private Map<String, String> buildDeRegistrationRequest(Constants.OperationType type, String userName) {
        Gson gson = new Gson();

        RequestDeRegistrationContext rtc = new RequestDeRegistrationContext();
        rtc.setUserName(userName);
        rtc.setDeviceInfo(deviceInfo);
        rtc.setCODE(code);

        RequestDeRegistration auth = new RequestDeRegistration();
        auth.setOp(operationTypeName(type));
        auth.setPreviousRequest("");
        auth.setContext(rtc);

        Map<String, String> map = new HashMap<>();
        map.put("REQUEST", gson.toJson(auth));

        fidoUtil = new FidoUtil(appContext);
        fidoUtil.setVIDR(null);

        return map;
    }

    /**
     * Same flow as buildAuthAssertion, but setKFIDO is called on the FidoAssertion before
     * authAssertion. data is the transaction text bytes, or null.
     */
    private String buildAssertionWithCert(FinalChallenge finalChallenge, String appId, String finalChallengeHash,
                                          String facetID, String userId, byte[] data) throws NoSuchAlgorithmException {
        FidoAssertion fa = new FidoAssertion(appContext);

        byte[] appIDDigest;

        appIDDigest = MessageDigest.getInstance("SHA-256").digest(
                getFinalChallengeB64(finalChallenge).getBytes());

        byte[] khAccessToken;
        khAccessToken = TokenGenerator.generateKHAccessToken(appId, facetID, finalChallengeHash, userId);

        byte[] txt = khAccessToken;
        if (txt != null && txt.length > 0) {
            Utils.byteArrayToHex(txt, txt.length);
        }
        nonTaClient = new NonTaClient(CertToolkitMgr.getInstance().getFidoInfo());

        outSignature = new OutSignature();

        fa.setKFIDO();
        byte[] certFull2 = fa.authAssertion(appIDDigest, Base64.decode(authInfo.getKeyId().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                data, this.appUrl.getBytes(),
                nonTaClient, Utils.hexStringToByteArray(authInfo.getKeyHandle()), userId, outSignature);
        if (certFull2 == null)
            return null;

        String resultPcf = Base64.encodeToString(certFull2, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        return resultPcf;
    }

    /**
     * Keeps the raw text in tcContent for the response step. The context carries it as URL-safe
     * Base64 without padding. For example, "OK" (bytes 4F 4B) becomes "T0s", and null or "" sends
     * "".
     */
    private Map<String, String> buildTransactionRequest(Constants.OperationType type, String userName, String externData, String txData) {
        tcContent = txData;
        String byteTC = txData != null && txData.length() > 0 ? Base64.encodeToString(txData.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) : "";

        Gson gson = new Gson();

        RequestTCContext rtc = new RequestTCContext();
        rtc.setUserName(userName);
        rtc.setDeviceInfo(deviceInfo);
        rtc.setTransaction(byteTC);
        rtc.setCODE(code);

        RequestTC auth = new RequestTC();
        // operationTypeName maps transaction confirmation to "Auth", so the server tells it apart
        // only by the transaction field.
        auth.setOp(operationTypeName(type));
        auth.setPreviousRequest("");
        auth.setContext(rtc);

        if (externData != null && externData.length() > 0) {
            auth.setExtData(externData);
        }

        Map<String, String> map = new HashMap<>();
        map.put("REQUEST", gson.toJson(auth));

        fidoUtil = new FidoUtil(appContext);
        fidoUtil.setVIDR(null);

        return map;
    }

    /**
     * Uses the signing certificate and private key from preferences instead of a generated key
     * pair. Both must be present; the public key comes from the certificate. The key id comes from
     * genKeyIDCert, and the assertion is signed with setKFIDO on. It returns null at any missing
     * input or failed step.
     */
    private String buildRegAssertionWithCert(FinalChallenge finalChallenge, String appId, String finalChallengeHash, String facetID, String userId, String certCode) throws NoSuchAlgorithmException {
        ccFido = CCFido.getInstance();
        byte[] fidoConfBlob = ccFido.getConfInfo();
        nonTaClient = new NonTaClient(CertToolkitMgr.getInstance().getFidoInfo());

        FidoKeyData fidoKeyDatConf = nonTaClient.getNonTaDatConf(fidoConfBlob);

        byte[] signCert;
        byte[] signPriKey;
        byte[] signPubKey;
        try {
            // Created here if absent, because genKeyHandleWithCert reads this field later in the
            // call.
            if (fidoUtil == null)
                fidoUtil = new FidoUtil(appContext);

            String svrSignCert = fidoUtil.getSharedPreferenceData("SIGN_CERT");
            String svrSignPriKey = fidoUtil.getSharedPreferenceData("SIGN_PRIVATE_KEY");

            // Both preferences are needed; if either is null the method returns before any key
            // work. processRegResponse clears both after a successful insert.
            if (svrSignCert != null && svrSignPriKey != null) {
                signCert = CertToolkitMgr.getInstance().utilHexStringToBin(svrSignCert);
                signPriKey = CertToolkitMgr.getInstance().utilHexStringToBin(svrSignPriKey);
                signPubKey = CertToolkitMgr.getInstance().certGetPublicKey(signCert);
            } else
                return null;
        } catch (USToolkitException e) {
            LogUtil.error(OperationHelper.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            return null;
        }

        if (fidoKeyDatConf == null)
            return null;

        String encodedCert;
        byte[] appIDDigest;


        appIDDigest = MessageDigest.getInstance("SHA-256").digest(
                getFinalChallengeB64(finalChallenge).getBytes());
        byte[] khAccessToken;
        khAccessToken = TokenGenerator.generateKHAccessToken(appId, userId, facetID, certCode);

        byte[] txt = khAccessToken;
        if (txt != null && txt.length > 0) {
            Utils.byteArrayToHex(txt, txt.length);
        }
        // The key id step runs only with a non-empty private key and public key; otherwise the
        // method falls through to null.
        if (nonTaClient != null && signPriKey != null && signPriKey.length > 0
                && signPubKey != null && signPubKey.length > 0) {

            keyId = genKeyIDCert(nonTaClient, signPriKey,
                    certCode, khAccessToken);
            if (keyId == null)
                return null;
            encodedKeyId = Base64.encodeToString(keyId,
                    Base64.URL_SAFE | Base64.NO_WRAP
                            | Base64.NO_PADDING);


            FidoAssertion fa = new FidoAssertion(appContext);
            fa.setKFIDO();
            byte[] certFull = fa.regAssertion(appIDDigest, keyId,
                    signPubKey, this.appUrl.getBytes(),
                    fidoKeyDatConf,
                    nonTaClient, certCode);
            if (certFull == null)
                return null;
            encodedCert = Base64.encodeToString(certFull, Base64.URL_SAFE | Base64.NO_WRAP
                    | Base64.NO_PADDING);
            return encodedCert;
        }
        return null;
    }

    /**
     * Passes every argument to buildAuthAssertion unchanged.
     */
    private String buildAssertionWithTransaction(FinalChallenge fc, String appId, String finalChallengeHash, String adapter, String userId,
                                                 byte[] tcDisplayContentByte) throws NoSuchAlgorithmException {

        return buildAuthAssertion(fc, appId, finalChallengeHash, adapter, userId, tcDisplayContentByte);
    }

    /**
     * Asks the nonTaClient field for a raw key handle, so that field must be set first;
     * buildRegAssertionWithKey does this. It returns the handle's SHA-256 and keeps the hex in
     * keyHandleHex. Only NoSuchAlgorithmException is caught, so a null s throws
     * NullPointerException to the caller.
     */
    private byte[] genKeyHandle(FidoClient fc, byte[] fromRsaKey, String s, byte[] khAccessToken) {
        byte[] khKeyHandle;

        try {
            MessageDigest messageDigestPref = MessageDigest.getInstance("SHA-256");
            // The random input is a fixed literal here, while genKeyHandleWithCert gets it from
            // the toolkit.
            byte[] vidRandom = "vidRandom".getBytes();

            khKeyHandle = nonTaClient.genRawKeyHandle(khAccessToken, fromRsaKey, s.getBytes(), vidRandom,
                    (short) 1);

            if (khKeyHandle != null) {
                keyHandleHex = Utils.byteArrayToHex(khKeyHandle, khKeyHandle.length);
                return messageDigestPref.digest(khKeyHandle);
            }

        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(OperationHelper.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        }

        return null;
    }

    /**
     * Gson JSON of the final challenge, encoded as URL-safe Base64 without padding. n bytes of
     * JSON become ceil(4n/3) characters; for example, 100 bytes become 134. Assertion digests and
     * fcParams both come from this one encoding.
     */
    private String encodeChallengeBase64(FinalChallenge fc) {
        Gson gson = new Gson();
        byte[] bytech = gson.toJson(fc).getBytes();

        return Base64.encodeToString(bytech, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Takes the first UAF request from a COMPLETE reply and requires a stored record the policy
     * accepts. Unless the facet check flag is set, the app ID must also be this APK's key hash.
     * Otherwise it returns the error for the first check that fails.
     */
    private FidoResult parseAuthRequest(String result, Constants.OperationType type) {
        FidoResult uHelperResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        Gson gson = new Gson();
        RequestResultMsg rrm = gson.fromJson(result, RequestResultMsg.class);

        if (rrm == null || rrm.getStatusCode() != Constants.ResponseStatusCode.COMPLETE.value()) {
            uHelperResult.setErrCode(FidoErrorDefine.ErrorCode.UNKNOWN_ERROR.value());
            uHelperResult.setErrMessage("UNKNOWN ERROR(" + result + ")");
            return uHelperResult;
        }

        UafRequest[] uafRequests = gson.fromJson(rrm.getUafRequest(), UafRequest[].class);

        if (uafRequests == null || uafRequests.length == 0) {
            uHelperResult.setErrCode(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value());
            uHelperResult.setErrMessage("FAILED TO FIDO AUTHENTICATION");
            return uHelperResult;
        }

        currentRequest = uafRequests[0];

        boolean matchResult = matchAcceptedAuthInfo();
        if (!matchResult) {
            uHelperResult.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            uHelperResult.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
            return uHelperResult;
        }

        fidoUtil = new FidoUtil(appContext);
        boolean facetCheckPass = fidoUtil.getFacetIdCheckPass();

        if (!facetCheckPass) {
            if (!isAndroidAppId()) {
                uHelperResult.setErrCode(FidoErrorDefine.ErrorCode.UNTRUSTED_FACET_ID.value());
                uHelperResult.setErrMessage("UNTRUSTED FACET ID");
                return uHelperResult;
            }
        }

        return uHelperResult;
    }

    /**
     * Unlike the authentication parse, this needs no stored record. The device's AAID must be in
     * the policy with a user verification value that lacks the 0x200 bit. The facet check follows,
     * as in the authentication parse.
     */
    private FidoResult parseRegRequest(Context context, String result, Constants.OperationType type) {
        appContext = context;
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        Gson gson = new Gson();
        RequestResultMsg rrm = gson.fromJson(result, RequestResultMsg.class);
        if (rrm == null) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value());
            fidoResult.setErrMessage("FAILED TO FIDO REGISTRATION");
            return fidoResult;
        }
        // The UAF request array is itself a JSON string inside the result message, so it is parsed
        // a second time.
        UafRequest[] uafRequests = gson.fromJson(rrm.getUafRequest(), UafRequest[].class);
        // Set before the request count is checked, so the registration failure result still
        // carries the token.
        fidoResult.setAuthToken(rrm.getTransactionSerialCode());


        if (uafRequests == null || uafRequests.length == 0) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value());
            fidoResult.setErrMessage("FAILED TO FIDO REGISTRATION");
            return fidoResult;
        }

        currentRequest = uafRequests[0];


        ccFido = CCFido.getInstance();

        ArrayList<ArrayList<UafRequestPolicyAcceptedObj>> accepted;
        // The policy must be present; a request without one throws NullPointerException here.
        accepted = currentRequest.getPolicy().getAccepted();

        // stays 0x200 (no license) unless the policy lists this device's AAID
        int userVeriType = 512;

        // Only the first entry of each accepted group is checked. If several groups match, the
        // last one's userVerification wins.
        for (int i = 0; i < accepted.size(); i++) {
            if (accepted.get(i).get(0).getAaid().contains(CCFido.getInstance().getAAID())) {
                userVeriType = accepted.get(i).get(0).getUserVerification();
            }
        }

        // Tests bit 0x200. For example, a value of 2 passes (2 & 0x200 = 0), while 512 or 514 fail
        // with FIDO_LICENSE_CHECK_ERROR.
        if ((userVeriType & 0x200) == 512) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
            fidoResult.setErrMessage("LICENSE ERROR");
            return fidoResult;
        }

        fidoUtil = new FidoUtil(appContext);
        boolean facetCheckPass = fidoUtil.getFacetIdCheckPass();

        if (!facetCheckPass) {
            if (!isAndroidAppId()) {
                fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UNTRUSTED_FACET_ID.value());
                fidoResult.setErrMessage("UNTRUSTED FACET ID");
                return fidoResult;
            }
        }

        return fidoResult;
    }

    /**
     * On COMPLETE, stores a record keyed by the first request's username. The record holds this
     * instance's encodedKeyId and keyHandleHex, externData, the SIGN_CERT preference and the user
     * verification type. After a successful insert it clears the signing material and may rotate a
     * fingerprint key.
     */
    private FidoResult processRegResponse(Context context, String result, String externData, Constants.OperationType type) {
        Gson gson = new Gson();
        ResponseResult rescode = gson.fromJson(result, ResponseResult.class);
        FidoResult opResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS", rescode.getTransactionSerialCode());

        if (rescode.getStatusCode() != Constants.ResponseStatusCode.COMPLETE.value()) {
            opResult.setErrCode(rescode.getStatusCode());
            opResult.setErrMessage(rescode.getDescription());
            return opResult;
        }

        boolean flag;

        // Read from the static currentRequest, so it is the username of whichever request was
        // parsed last.
        String serverId = currentRequest.getUsername();

        fidoUtil = new FidoUtil(appContext);

        DBHelper dbHelper = new DBHelper(appContext);
        // Read before the preferences are cleared below, so the record keeps the certificate. On
        // the generated-key path this is null if the preference was never set.
        String xmlCert = fidoUtil.getSharedPreferenceData("SIGN_CERT");
        flag = dbHelper.insertFidoAuthInfo(serverId, encodedKeyId, keyHandleHex, externData, xmlCert, fidoUtil.getUserVerification(serverId));

        if (!flag) {
            opResult.setErrCode(FidoErrorDefine.ErrorCode.DB_INSERT_ERROR.value());
            opResult.setErrMessage("DB_INSERT_FAIL");

        } else {
            fidoUtil.setSharedPreferenceData("SIGN_CERT", null);
            fidoUtil.setSharedPreferenceData("SIGN_PRIVATE_KEY", null);

            // Stores the constant public key; processDeRegistrationResult clears this same
            // preference.
            fidoUtil.setSharedPreferenceData("FIDO_PUBLIC_KEY", Constants.getPublicKey());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runs only for verification type 2 on Android M and later, when
                // CHECK_FINGERPRINT_CHANGED is "Y". A new key is named serverId, "_" and a
                // 12-digit yyMMddHHmmss stamp. The old key is deleted only after the new one is
                // created, and its suffix comes from FINGERPRINT_EXTENSION.
                if (fidoUtil.getUserVerification(serverId) == 2) {
                    String checkFingerprint = fidoUtil.getSharedPreferenceData("CHECK_FINGERPRINT_CHANGED");
                    if (checkFingerprint != null && checkFingerprint.equals("Y")) {
                        Date today = new Date();
                        SimpleDateFormat form = new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA);
                        String newDate = form.format(today);
                        String newKeyName = serverId + "_" + newDate;

                        boolean succeed = false;
                        succeed = fidoUtil.createKey(newKeyName);
                        if (succeed == true) {
                            String dateExtension = fidoUtil.getSharedPreferenceData("FINGERPRINT_EXTENSION");
                            if (dateExtension != null) {
                                String deleteName = serverId + "_" + dateExtension;
                                fidoUtil.deleteKey(deleteName);
                            }
                            fidoUtil.setSharedPreferenceData("FINGERPRINT_EXTENSION", newDate);

                        }
                    }
                }
            }
        }

        // Closed after both branches; the early status return above never opens it.
        dbHelper.close();

        return opResult;
    }

    /**
     * Builds "android:apk-key-hash:" followed by the SHA-1 of the first signing certificate, in
     * standard Base64 without padding. The 20-byte digest gives 27 characters, which may include
     * '+' or '/'. It returns null if the package lookup or certificate parsing fails.
     */
    private String apkKeyHash(Context context) {
        PackageInfo packageInfo = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Android P and later read signingInfo; older releases use the signatures field.
                // The branch below must use the same API-level test so that the matching field is
                // filled.
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                LogUtil.error(OperationHelper.class.getSimpleName(), "NameNotFoundException occurred (" + e.getMessage() + ")");
            }
        } else {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                LogUtil.error(OperationHelper.class.getSimpleName(), "NameNotFoundException occurred (" + e.getMessage() + ")");
            }
        }


        java.lang.String packageName = context.getPackageName();
        java.lang.String keyHash = null;

        if (packageName != null && packageName.length() > 0) {
            if (packageInfo != null) {
                try {
                    byte[] data;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Only the first signer counts, so an APK with several signers is matched
                        // on that one alone.
                        data = packageInfo.signingInfo.getApkContentsSigners()[0].toByteArray();
                    } else {
                        data = packageInfo.signatures[0].toByteArray();
                    }

                    ByteArrayInputStream is = new ByteArrayInputStream(data);

                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    Certificate cert = cf.generateCertificate(is);

                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    keyHash = "android:apk-key-hash:" + Base64.encodeToString(md.digest(cert.getEncoded()), Base64.NO_PADDING | Base64.NO_WRAP);

                } catch (NoSuchAlgorithmException e) {
                    LogUtil.error(OperationHelper.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
                } catch (CertificateEncodingException e) {
                    LogUtil.error(OperationHelper.class.getSimpleName(), "CertificateEncodingException occurred (" + e.getMessage() + ")");
                } catch (CertificateException e) {
                    LogUtil.error(OperationHelper.class.getSimpleName(), "CertificateException occurred (" + e.getMessage() + ")");
                }
            }
        }

        return keyHash;
    }

    private String operationTypeName(Constants.OperationType type) {
        String operationTypeName = null;
        // Authentication and transaction confirmation both map to "Auth". A null type throws
        // NullPointerException at the switch, so the default string only covers other enum
        // constants.
        switch (type) {
            case REQ_REGISTRATION:
                operationTypeName = "Reg";
                break;
            case REQ_AUTHENTICATION:
            case REQ_TRANSACTION_CONFIRMATION:
                operationTypeName = "Auth";
                break;
            case REQ_DEREGISTRATION:
                operationTypeName = "Dereg";
                break;
            default:
                operationTypeName = "OperationType is null";
                break;
        }
        return operationTypeName;
    }

    private String signAlgorithmName(int signAlgType) {
        String algNameStr = null;
        // Maps the toolkit's signature algorithm codes to display names. Any code not listed
        // returns null, and fetchUserCertInfo passes that null into CertInfo unchanged.
        switch (signAlgType) {
            case 1111:
                algNameStr = "USC_ALG_SIGN_MD5WithRSA_PKCS";
                break;
            case 1112:
                algNameStr = "USC_ALG_SIGN_SHA1WithRSA_PKCS";
                break;
            case 1113:
                algNameStr = "USC_ALG_SIGN_SHA256WithRSA_PKCS";
                break;
            case 1114:
                algNameStr = "USC_ALG_SIGN_SHA384WithRSA_PKCS";
                break;
            case 1115:
                algNameStr = "USC_ALG_SIGN_SHA512WithRSA_PKCS";
                break;
            case 1121:
                algNameStr = "USC_ALG_SIGN_MD5WithRSA_PSS";
                break;
            case 1122:
                algNameStr = "USC_ALG_SIGN_SHA1WithRSA_PSS";
                break;
            case 1123:
                algNameStr = "USC_ALG_SIGN_SHA256WithRSA_PSS";
                break;
            case 1124:
                algNameStr = "USC_ALG_SIGN_SHA384WithRSA_PSS";
                break;
            case 1125:
                algNameStr = "USC_ALG_SIGN_SHA512WithRSA_PSS";
                break;
            case 1100:
                algNameStr = "USC_ALG_SIGN_CERTSIGN";
                break;
        }

        return algNameStr;
    }

}
