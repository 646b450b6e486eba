/*
 * Builds outgoing FIDO UAF request messages and turns a received request, held in the static
 * sharedSession, into a signed response wrapped in a FidoResult. Each build*Request method
 * serializes a context (user name, deviceId, origin) with Gson into a map under the key "REQUEST".
 * Each process method reads the challenge and user name from sharedSession, builds a
 * FinalChallenge whose Base64 JSON is hashed with SHA-256, gets a signature through
 * BioSignatureHelper, and serializes a response under "RESPONSE". The paths through
 * buildSignedPayload and buildRegPayload sign only after loadMatchingAccount has set
 * selectedAccount. The fields cryptoEngine, keyBytes, encodedResponse and encodedSignature are
 * overwritten by each signing path, so an instance reflects its most recent call.
 */
package app.fido;

import certificate.CertificateRepository;

import com.google.gson.Gson;

import app.crypto.CertStore;

import app.fido.log.Logger;

import util.UtilHelper;

import encoding.Base64Util;

import errors.ErrorUtils;

import bio.signing.BioSignatureHelper;

import app.fido.binding.Dispatcher;
import app.fido.binding.KeyResult;

import app.fido.client.FidoManager;

import app.fido.passcode.SecurePrefs;

import app.fido.storage.FidoAuthInfo;
import app.fido.storage.FidoDatabase;
import app.fido.storage.FidoDbHelper;

import errors.CryptoException;

import app.registration.AppConstants;
import com.fendetra.fidota.common.CCFido;
import app.registration.FidoRequestType;

import com.fendetra.fidota.model.uafrequest.RequestAuthContext;
import com.fendetra.fidota.model.uafrequest.RequestAuth;
import com.fendetra.fidota.model.uafrequest.RequestTCContext;
import com.fendetra.fidota.model.uafrequest.RequestTC;
import com.fendetra.fidota.model.uafrequest.RequestDeRegistrationContext;
import com.fendetra.fidota.model.uafrequest.RequestDeRegistration;
import com.fendetra.fidota.model.uafrequest.RequestRegistrationContext;
import com.fendetra.fidota.model.uafrequest.RequestRegistration;
import request.RequestContext;
import com.fendetra.fidota.model.uafrequest.UafRequestPolicy;
import com.fendetra.fidota.model.uafrequest.UafRequest;

import com.fendetra.fidota.model.uafresponse.FinalChallenge;
import com.fendetra.fidota.model.uafresponse.ChannelBindings;
import com.fendetra.fidota.model.uafresponse.Assertion;
import response.RegResponseExtension;
import response.RegResponseHeader;
import response.RegResponseMessage;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.fendetra.androidustk;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.fendetra.justoolkit;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FidoClient {
    /**
     * Static, so one received request is shared by every FidoClient instance; isTrustedFacet and
     * all four process methods dereference it without a null check, so it must be assigned before
     * they run.
     */
    public static UafRequest sharedSession;
    /**
     * Account whose key id and key handle the payload builders sign with; only loadMatchingAccount
     * sets it, and a failed match leaves the previous value in place.
     */
    public FidoAuthInfo selectedAccount;
    /**
     * Base64 of the most recent byte sequence returned by buildVid, written by signChallenge and
     * by processAuthenticationWithKey.
     */
    public String encodedResponse;


    /**
     * URL-safe, unpadded Base64 of keyBytes, written only when that hash is non-null.
     */
    public String encodedSignature;
    /**
     * SHA-256 hash of the last buildVid output, handed to exchangeSecure as key bytes; null when
     * no VID could be built or hashed.
     */
    public byte[] keyBytes;
    /**
     * Replaced by a fresh repository over the CertStore core handle at the start of each signing
     * path; signChallenge uses it as it is, so it must already be set when that method runs.
     */
    public CertificateRepository cryptoEngine;

    public final String logTag = FidoClient.class.getSimpleName();
    public Context context;
    /**
     * Sent as CODE in every request context and as the third field of every response header.
     */
    public final String origin;
    /**
     * Source of the APK key hash used as scheme and of the stored signing key and certificate;
     * three of the request builders replace it with a new instance.
     */
    public SecurePrefs keyStorage;
    /**
     * Built once in the constructor and sent as device info in every request context.
     */
    public final String deviceId;
    public final String channelId;
    /**
     * Set by buildConfirmationRequest; when non-null its bytes go to the payload signers as
     * request data, otherwise null is passed, and it stays set for later process calls on this
     * instance.
     */
    public String transactionText;


    public FidoClient(Context mContext, String mOrigin, String mChannelId) {
        context = mContext;
        origin = mOrigin;
        channelId = mChannelId;

        // The field has no initializer, so this is true on every construction and each instance
        // gets its own SecurePrefs.
        if (keyStorage == null) {
            keyStorage = new SecurePrefs(mContext);
        }

        // Concatenates "android", manufacturer, brand, product and the Settings.Secure ANDROID_ID
        // with no separators; for example manufacturer "m", brand "b", product "p" and id "123"
        // give "androidmbp123".
        deviceId = "android" + android.os.Build.MANUFACTURER + android.os.Build.BRAND + android.os.Build.PRODUCT + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String operationName(FidoRequestType fidoRequestType) {
        String operationTypeName;
        // Authentication and transaction confirmation share the op "Auth"; any other enum value
        // yields the placeholder text instead of an exception.
        switch (fidoRequestType) {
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

    public static String clientDataBase64(FinalChallenge clientData) {
        // Gson JSON bytes encoded URL-safe, without padding or line breaks; the process methods
        // hash exactly this string and also place it in the response, so both must use this one
        // encoder.
        return Base64.encodeToString(new Gson().toJson(clientData).getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Builds a VID from vciData, the signing key transformed by keyStorage.crypt, the vci bytes
     * and a toolkit-derived random value, stores its Base64 in encodedResponse and returns its
     * SHA-256 hash.
     */
    public final byte[] signChallenge(String vci, byte[] signKey, byte[] vciData) {
        byte[] return_hash = null;
        MessageDigest sha256;
        String toolkitKey = "fendetra";
        byte[] vidRandom;
        byte[] signed1;

        try {
            sha256 = MessageDigest.getInstance("SHA-256");
            androidustk toolkit = new androidustk();
            // The toolkit is initialized with the app license before the random value is derived
            // from the signing key.
            toolkit.init(AppConstants.toolkitLicense);
            vidRandom = toolkit.CERT_GetVIDRandomWithPrikey(toolkitKey.getBytes(), signKey);
            // A null vci skips VID building entirely, so the method returns null.
            if (vci != null) {
                // The final argument is 2 here, whereas processAuthenticationWithKey passes 1
                // together with a SecureRandom value.
                signed1 = this.cryptoEngine.buildVid(vciData, this.keyStorage.crypt(toolkitKey.getBytes(), signKey), vci.getBytes(), vidRandom, (short) 2);
                if (signed1 != null) {
                    this.encodedResponse = Base64Util.encode(signed1, signed1.length);
                    return_hash = sha256.digest(signed1);
                }
            }
        } catch (NullPointerException e) {
            Logger.error(this.logTag, e.toString());
        } catch (Exception e) {
            Logger.error(this.logTag, e.toString());
        }

        return return_hash;
    }

    public final String buildSignedPayload(FinalChallenge clientData, String scheme, String vciString, String packageName, String textMessage, byte[] requestDataBytes) throws NoSuchAlgorithmException {
        // Hashes the Base64 client data with SHA-256 and signs it with the selected account's key
        // through a helper left at its default settings, returning URL-safe unpadded Base64 or
        // null.
        BioSignatureHelper bioHelper = new BioSignatureHelper(this.context);
        MessageDigest digestEngine = MessageDigest.getInstance("SHA-256");
        String clientDataJson = clientDataBase64(clientData);
        byte[] clientDataHash = digestEngine.digest(clientDataJson.getBytes());
        byte[] vciEncrypted = UtilHelper.buildVciData(scheme, packageName, vciString, textMessage);
        if (vciEncrypted != null && vciEncrypted.length > 0) {
            Base64Util.encode(vciEncrypted, vciEncrypted.length);
        }

        // A new repository is made per call from the CertStore core handle and kept in
        // cryptoEngine for later use.
        this.cryptoEngine = new CertificateRepository(CertStore.getInstance().core.handle);

        String encodedData = null;
        String sessionKeyId;

        // An unset account, an empty key id or a missing key handle leaves encodedData null, which
        // the caller reports as NO_SUITABLE_AUTHENTICATOR.
        if (this.selectedAccount != null && !TextUtils.isEmpty(this.selectedAccount.keyId)) {
            if (this.selectedAccount.keyHandle != null) {
                sessionKeyId = this.selectedAccount.keyId;
                // Decoded with the same URL-safe, unpadded flags this class uses for every Base64
                // value it produces.
                byte[] keyId = Base64.decode(sessionKeyId.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                String keyHandleBase64 = this.selectedAccount.keyHandle;

                // The signer receives the client data hash, decoded key id, request data
                // (transaction bytes or null), channel id bytes, repository, decoded key handle
                // and textMessage; a null result leaves encodedData null.
                byte[] signedHash = bioHelper.signRequest(clientDataHash, keyId, requestDataBytes, this.channelId.getBytes(), this.cryptoEngine, Base64Util.decodeKeyHandle(keyHandleBase64), textMessage);

                if (signedHash != null) {
                    encodedData = Base64.encodeToString(signedHash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                }
            }
        }

        return encodedData;
    }

    public final String buildRegPayload(FinalChallenge clientData, String scheme, String vciString, String packageName, String textMessage, byte[] requestDataBytes) throws NoSuchAlgorithmException {
        // Same flow as buildSignedPayload, except that mode, version and keyType on the helper are
        // set before signing; processAuthentication calls this variant.
        BioSignatureHelper bioHelper = new BioSignatureHelper(this.context);
        MessageDigest digestEngine = MessageDigest.getInstance("SHA-256");
        String clientDataJson = clientDataBase64(clientData);
        byte[] clientDataHash = digestEngine.digest(clientDataJson.getBytes());
        byte[] vciEncrypted = UtilHelper.buildVciData(scheme, packageName, vciString, textMessage);
        if (vciEncrypted != null && vciEncrypted.length > 0) {
            Base64Util.encode(vciEncrypted, vciEncrypted.length);
        }

        this.cryptoEngine = new CertificateRepository(CertStore.getInstance().core.handle);

        // These three values are applied before signRequest runs; processDeregistration sets the
        // same values on its own helper before exchangeSecure.
        bioHelper.mode = 1;
        bioHelper.version = 3;
        bioHelper.keyType = 259;

        String encodedData = null;
        String sessionKeyId;

        if (this.selectedAccount != null && !TextUtils.isEmpty(this.selectedAccount.keyId)) {
            if (this.selectedAccount.keyHandle != null) {
                sessionKeyId = this.selectedAccount.keyId;
                byte[] keyId = Base64.decode(sessionKeyId.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                String keyHandleBase64 = this.selectedAccount.keyHandle;

                byte[] signedHash = bioHelper.signRequest(clientDataHash, keyId, requestDataBytes, this.channelId.getBytes(), this.cryptoEngine, Base64Util.decodeKeyHandle(keyHandleBase64), textMessage);

                if (signedHash != null) {
                    encodedData = Base64.encodeToString(signedHash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                }
            }
        }

        return encodedData;
    }


    public final boolean isTrustedFacet() {
        // Compares the request's app id with the APK key hash: a plain app id matches when equal,
        // otherwise it is parsed as JSON with trustedFacets[].ids[] and any equal id matches.
        String json = this.keyStorage.getApkKeyHash();
        // sharedSession and its header are dereferenced outside the try, so a missing session or
        // header throws to the caller instead of returning false.
        String appId = sharedSession.getHeader().getAppID();

        if (!appId.contains("https://") && !appId.contains("http://")) {
            if (appId.equals(json)) {
                return true;
            }

            try {
                // For example an app id {"trustedFacets":[{"ids":["H"]}]} with key hash "H"
                // returns true at i = 0, j = 0; a non-JSON app id or one lacking these arrays
                // throws here, is logged, and falls through to false.
                JSONArray trustedFacets = (new JSONObject(appId)).getJSONArray("trustedFacets");

                for (int i = 0; i < trustedFacets.length(); ++i) {
                    JSONArray ids = trustedFacets.getJSONObject(i).getJSONArray("ids");

                    for (int j = 0; j < ids.length(); ++j) {
                        String id = ids.getString(j);
                        if (id.equals(json)) {
                            return true;
                        }
                    }
                }
            } catch (NullPointerException e) {
                Logger.error(this.logTag, e.toString());
            } catch (Exception e) {
                Logger.error(this.logTag, e.toString());
            }
        }

        return false;
    }


    public final boolean loadMatchingAccount() {
        // Selects the first stored account whose key id occurs in the policy's allowed key ids;
        // every early false here leaves selectedAccount unchanged.
        if (sharedSession == null)
            return false;

        UafRequestPolicy requestPolicy = sharedSession.getPolicy();
        if (requestPolicy == null)
            return false;

        ArrayList<?> allowedList = requestPolicy.getAllowedKeyIds();
        if (allowedList == null || allowedList.isEmpty())
            return false;

        // The authenticator's AAID from the CCFido singleton must appear in the policy, otherwise
        // no account is tried.
        String appId = CCFido.getInstance().getAAID();
        if (appId == null) {
            return false;
        }

        String requestJson = requestPolicy.toString();
        // A substring test on the policy's toString, so the AAID only has to appear somewhere in
        // that text.
        if (!requestJson.contains(appId))
            return false;

        FidoDbHelper dbHelper = new FidoDbHelper(context);
        ArrayList<FidoAuthInfo> allAccounts = new ArrayList<>();
        // Reads every row of fido_auth_info; each column is copied into a FidoAuthInfo below.
        Cursor cursor = FidoDatabase.query("SELECT key_id,user_name,key_handle,company_code,cert,auth_type,pincode_info_seq,fingerprint_info_seq,reg_date_time FROM fido_auth_info");
        // The cursor is closed whether or not it is empty, but the early return inside the
        // match loop skips dbHelper.close().
        if (cursor.getCount() != 0) {
            // A fresh cursor sits before the first row, so it is moved there before the do-while
            // reads each row once.
            cursor.moveToFirst();
            do {
                FidoAuthInfo info = new FidoAuthInfo();
                // Columns are looked up by name, so the order of the SELECT list does not matter.
                info.keyId = cursor.getString(cursor.getColumnIndex("key_id"));
                info.userName = cursor.getString(cursor.getColumnIndex("user_name"));
                info.keyHandle = cursor.getString(cursor.getColumnIndex("key_handle"));
                info.companyCode = cursor.getString(cursor.getColumnIndex("company_code"));
                info.certificate = cursor.getString(cursor.getColumnIndex("cert"));
                info.authType = cursor.getInt(cursor.getColumnIndex("auth_type"));
                info.passcodeInfoSeq = cursor.getString(cursor.getColumnIndex("pincode_info_seq"));
                info.fingerprintInfoSeq = cursor.getString(cursor.getColumnIndex("fingerprint_info_seq"));
                info.regDate = cursor.getString(cursor.getColumnIndex("reg_date_time"));
                allAccounts.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // allAccounts is never null here, so only emptiness decides whether matching runs.
        if (allAccounts != null && !allAccounts.isEmpty()) {
            for (int i = 0; i < allAccounts.size(); i++) {
                FidoAuthInfo auth = allAccounts.get(i);

                // An empty key id is skipped because the substring test below would match any
                // non-empty allowed list.
                if (auth == null || TextUtils.isEmpty(auth.keyId))
                    continue;

                // Substring match on the list's string form: key id "ab" matches an allowed entry
                // "xaby"; rows are tried in query order, so the first hit wins.
                if (allowedList.toString().contains(auth.keyId)) {
                    selectedAccount = auth;
                    return true;
                }
            }
        }
        dbHelper.close();
        return false;
    }

    /**
     * Auth Request Message 생성
     */
    public final HashMap buildRegistrationRequest(String userName) {
        // Uses REQ_AUTHENTICATION, so the op string is "Auth", matching the Javadoc above.
        FidoRequestType fidoRequestType = FidoRequestType.REQ_AUTHENTICATION;
        String operationName = operationName(fidoRequestType);

        Gson mapper = new Gson();

        // The context carries user name, deviceId and origin as CODE, the same three values every
        // builder sends.
        RequestRegistrationContext builder = new RequestRegistrationContext();
        builder.setUserName(userName);
        builder.setDeviceInfo(deviceId);
        builder.setCODE(origin);
        RequestRegistration regRequestMessage = new RequestRegistration(0);
        regRequestMessage.setOp(operationName);
        // Each builder sets the op, clears any previous request and then attaches the context, in
        // this same order.
        regRequestMessage.clearPreviousRequest();
        regRequestMessage.setContext(builder);

        HashMap<String, String> hashMap = new HashMap<>();
        // The returned map has the single key "REQUEST" holding the Gson JSON of the whole
        // message.
        hashMap.put("REQUEST", mapper.toJson(regRequestMessage));

        // Replaces keyStorage with a new SecurePrefs on the same context, as buildAuthRequest and
        // buildConfirmationRequest also do; buildDeregistrationRequest does not.
        keyStorage = new SecurePrefs(context);

        String serviceCode = AppConstants.serviceCode;
        return hashMap;
    }

    /**
     * Dereg Request Message 생성
     */
    public final HashMap buildDeregistrationRequest(String userName) {
        // Same shape as the other builders, with op "Dereg" and no keyStorage replacement.
        FidoRequestType fidoRequestType = FidoRequestType.REQ_DEREGISTRATION;
        String operationName = operationName(fidoRequestType);

        Gson mapper = new Gson();

        RequestDeRegistrationContext builder = new RequestDeRegistrationContext();
        builder.setUserName(userName);
        builder.setDeviceInfo(deviceId);
        builder.setCODE(origin);
        RequestDeRegistration regRequestMessage = new RequestDeRegistration(0);
        regRequestMessage.setOp(operationName);
        regRequestMessage.clearPreviousRequest();
        regRequestMessage.setContext(builder);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("REQUEST", mapper.toJson(regRequestMessage));

        return hashMap;
    }

    /**
     * Request Message 생성
     */
    public final HashMap buildAuthRequest(FidoRequestType fidoRequestType, String userName) {
        // The caller chooses the type; REQ_TRANSACTION_CONFIRMATION also maps to "Auth", and a
        // type outside the switch sends the placeholder text as op.
        String operationName = operationName(fidoRequestType);

        Gson mapper = new Gson();
        RequestAuthContext builder = new RequestAuthContext();
        builder.setUserName(userName);
        builder.setDeviceInfo(deviceId);
        builder.setCODE(origin);
        RequestAuth authRequestMessage = new RequestAuth(0);
        authRequestMessage.setOp(operationName);
        authRequestMessage.clearPreviousRequest();
        authRequestMessage.setContext(builder);

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("REQUEST", mapper.toJson(authRequestMessage));

        keyStorage = new SecurePrefs(context);

        String serviceCode = AppConstants.serviceCode;
        return hashMap;
    }

    /**
     * <pre>
     * 트랜잭션 확인을 처리하기위한 request message를 생성합니다.
     * 내부적으로 Auth 과 동일한 프로세스로 수행됩니다.
     * </pre>
     */
    public final HashMap buildConfirmationRequest(String userName, String transaction) {
        FidoRequestType fidoRequestType2 = FidoRequestType.REQ_TRANSACTION_CONFIRMATION;
        String operationName = operationName(fidoRequestType2);

        // Kept on the instance so the next process call passes these bytes as request data to the
        // signer; it remains set for later process calls as well.
        transactionText = transaction;
        // Null or empty text becomes the empty string; otherwise it is URL-safe unpadded Base64,
        // for example "ab" becomes "YWI".
        String transaction64 = (transaction != null && !transaction.isEmpty()) ? Base64.encodeToString(transaction.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) : "";

        Gson mapper = new Gson();
        RequestTCContext builder = new RequestTCContext();
        builder.setUserName(userName);
        builder.setDeviceInfo(deviceId);
        builder.setTransaction(transaction64);
        builder.setCODE(origin);
        RequestTC confirmRequestMessage = new RequestTC(0);
        confirmRequestMessage.setOp(operationName);
        confirmRequestMessage.clearPreviousRequest();
        confirmRequestMessage.setContext(builder);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("REQUEST", mapper.toJson(confirmRequestMessage));

        keyStorage = new SecurePrefs(context);

        String serviceCode = AppConstants.serviceCode;
        return hashMap;
    }

    /**
     * 수신받은 Registration Request Message를 처리합니다.
     *
     * @return FidoResult - Registration Response Message
     * @throws NoSuchAlgorithmException
     */
    public final FidoResult processRegistration() throws NoSuchAlgorithmException {
        String errMessage = "NO_SUITABLE_AUTHENTICATOR";
        // Starts as success; only the failure branches overwrite the code and message.
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        ChannelBindings clientDataBuilder = new ChannelBindings(null, null, null, null);
        // The APK key hash is used as both the first and third FinalChallenge arguments and again
        // in the RequestContext of the response.
        String scheme = keyStorage.getApkKeyHash();
        String clientDataSessionId = sharedSession.getChallenge();
        String vciString = sharedSession.getUsername();
        // packageName receives UtilHelper.getVersionString() and textMessage the context's package
        // name; both are passed on positionally below.
        String packageName = UtilHelper.getVersionString();
        String textMessage = context.getPackageName();

        // Checked before signing here, so an empty hash or challenge returns
        // NO_SUITABLE_AUTHENTICATOR without any signing work.
        if (scheme == null || scheme.isEmpty() || clientDataSessionId == null || clientDataSessionId.isEmpty()) {
            ErrorUtils.setError(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR, fidoResult, errMessage);
            return fidoResult;
        }

        FinalChallenge clientData = new FinalChallenge(scheme, clientDataSessionId, scheme, clientDataBuilder);
        String signedData = null;
        // With transaction text the challenge goes in as the scheme argument and the transaction
        // bytes as request data; without it the APK key hash is the scheme and request data is
        // null.
        if (transactionText != null) {
            signedData = buildSignedPayload(clientData, clientDataSessionId, packageName, textMessage, vciString, transactionText.getBytes());
        } else {
            signedData = buildSignedPayload(clientData, scheme, packageName, textMessage, vciString, null);
        }

        // A null or empty signature, including the case where no account was selected, becomes
        // NO_SUITABLE_AUTHENTICATOR with CertStore's last error appended after a newline.
        if (signedData != null && !signedData.isEmpty()) {
            // The header holds the version string, user name and origin; the single assertion
            // carries the signature under the format "UAFV1TLV".
            RegResponseHeader regResponseHeader = new RegResponseHeader(packageName, vciString, origin);
            Assertion assertion = new Assertion("UAFV1TLV", signedData);
            ArrayList<Assertion> assertionList = new ArrayList<>();
            assertionList.add(assertion);
            String clientDataBase64String = clientDataBase64(clientData);
            // Echoes the session's server data and challenge back together with the APK key hash.
            RequestContext requestContext = new RequestContext(sharedSession.getHeader().getServerData(), sharedSession.getChallenge(), scheme);
            RegResponseExtension extension = new RegResponseExtension(assertionList, clientDataBase64String, requestContext);
            ArrayList<RegResponseExtension> extensionList = new ArrayList<>();
            extensionList.add(extension);
            Gson mapper = new Gson();

            // The extension list is turned into a JSON string first and passed to the message,
            // which is then serialized again under "RESPONSE".
            RegResponseMessage regResponseMessage = new RegResponseMessage(regResponseHeader, mapper.toJson(extensionList));

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("RESPONSE", mapper.toJson(regResponseMessage));
            // Stored in the result's sparse map under REG_RESPONSE_MSG; the code stays NO_ERROR
            // from construction.
            fidoResult.resultSparse.append(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value(), hashMap);
        } else {
            String errorString = CertStore.getInstance().getLastError();
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            fidoResult.setErrMessage(errMessage + "\n" + errorString);
        }

        return fidoResult;
    }

    /**
     * 수신받은 Authentication Request Message를 처리합니다.
     *
     * @return FidoResult - Authentication Response Message
     * @throws NoSuchAlgorithmException
     */
    public final FidoResult processAuthentication() throws NoSuchAlgorithmException {
        String errMessage = "NO_SUITABLE_AUTHENTICATOR";

        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        ChannelBindings clientDataBuilder = new ChannelBindings(null, null, null, null);
        String scheme = this.keyStorage.getApkKeyHash();
        String clientDataSessionId = sharedSession.getChallenge();
        String vciString = sharedSession.getUsername();
        String packageName = UtilHelper.getVersionString();
        String textMessage = context.getPackageName();

        // The challenge is built and signed even when the hash or challenge is empty; the check
        // after signing then discards that result.
        FinalChallenge clientData = new FinalChallenge(scheme, clientDataSessionId, scheme, clientDataBuilder);
        String signedData = null;
        if (transactionText != null) {
            // Uses buildRegPayload, so the helper runs with the settings applied there; the APK
            // key hash is the scheme in both branches.
            signedData = buildRegPayload(clientData, scheme, packageName, textMessage, vciString, transactionText.getBytes());
        } else {
            signedData = buildRegPayload(clientData, scheme, packageName, textMessage, vciString, null);
        }

        // Runs after signing, so a produced signature is still dropped when the APK hash or
        // challenge is empty.
        if (scheme == null || scheme.isEmpty() || clientDataSessionId == null || clientDataSessionId.isEmpty()) {
            ErrorUtils.setError(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR, fidoResult, errMessage);
            return fidoResult;
        }

        // An empty signature, for example when loadMatchingAccount selected nothing, is reported
        // with CertStore's last error.
        if (signedData == null || signedData.isEmpty()) {
            String errorString = CertStore.getInstance().getLastError();
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            fidoResult.setErrMessage(errMessage + "\n" + errorString);
        } else {
            RegResponseHeader regResponseHeader = new RegResponseHeader(packageName, vciString, this.origin);
            Assertion assertion = new Assertion("UAFV1TLV", signedData);
            ArrayList<Assertion> assertionList = new ArrayList<>();
            assertionList.add(assertion);
            String clientDataBase64String = clientDataBase64(clientData);
            RequestContext requestContext = new RequestContext(sharedSession.getHeader().getServerData(), sharedSession.getChallenge(), scheme);
            RegResponseExtension extension = new RegResponseExtension(assertionList, clientDataBase64String, requestContext);
            ArrayList<RegResponseExtension> extensionList = new ArrayList();
            extensionList.add(extension);
            Gson mapper = new Gson();

            RegResponseMessage regResponseMessage = new RegResponseMessage(regResponseHeader, mapper.toJson(extensionList));

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("RESPONSE", mapper.toJson(regResponseMessage));

            fidoResult.resultSparse.append(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value(), hashMap);
        }

        return fidoResult;
    }


    /**
     * 수신받은 Authentication Request Message를 처리합니다. (로컬키)
     *
     * @return FidoResult - Authentication Response Message
     * @throws NoSuchAlgorithmException
     */
    public final FidoResult processAuthenticationWithKey() throws NoSuchAlgorithmException {
        String errMessage = "NO_SUITABLE_AUTHENTICATOR";

        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        ChannelBindings clientDataBuilder = new ChannelBindings(null, null, null, null);
        String scheme = this.keyStorage.getApkKeyHash();
        String clientDataSessionId = sharedSession.getChallenge();
        String vciString = sharedSession.getUsername();
        String packageName = UtilHelper.getVersionString();
        String textMessage = context.getPackageName();

        FinalChallenge clientData = new FinalChallenge(scheme, clientDataSessionId, scheme, clientDataBuilder);

        // The configuration bytes from CCFido are loaded as the app key; a null KeyResult skips
        // all key generation and signing and ends in NO_SUITABLE_AUTHENTICATOR.
        byte[] appKeyData = CCFido.getInstance().getConfInfo();
        this.cryptoEngine = new CertificateRepository(CertStore.getInstance().core.handle);
        KeyResult appKey = this.cryptoEngine.loadKey(appKeyData);
        String signedData = null;

        if (appKey != null) {
            long engineHandle = this.cryptoEngine.handle;
            Dispatcher dispatcher = Dispatcher.getInstance();
            // Errors in the key generation block are logged under the dispatcher's tag instead of
            // logTag.
            String dispatcherTag = (String) dispatcher.tag;
            byte[] keyData = null;
            byte[] secret = null;
            byte[][] keyParts;
            try {
                // generate again until the secret part has the expected length
                for (int attempt = 0; attempt < 3; attempt++) {
                    // Up to three keys are generated; keyData and secret keep the parts from the
                    // last attempt, so after three length misses the check below rejects them.
                    long keyHandle = CertStore.getInstance().generateKey(544);
                    keyData = CertStore.getInstance().core.getKey(keyHandle, 84);
                    secret = CertStore.getInstance().core.getKey(keyHandle, 83);
                    // A null secret throws NullPointerException here, which the catch below turns
                    // into keyParts = null.
                    if (secret.length == 39) {
                        break;
                    }
                }
                // The length test is repeated because the loop can end after three attempts
                // without a match.
                if (keyData != null && keyData.length != 0 && secret != null && secret.length != 0 && secret.length == 39) {
                    // Only the first two of the four slots are filled before KeyResult.load
                    // receives the array.
                    keyParts = new byte[4][];
                    keyParts[0] = keyData;
                    // The secret passes through the dispatcher's decodeSecret before it is stored.
                    keyParts[1] = dispatcher.decodeSecret(secret);
                } else {
                    Logger.debug(dispatcherTag, "Failed to generate key.");
                    keyParts = null;
                }
            } catch (NullPointerException e) {
                Logger.error(dispatcherTag, e.toString());
                keyParts = null;
            } catch (Exception e) {
                Logger.error(dispatcherTag, e.toString());
                keyParts = null;
            }

            KeyResult keyResultData;
            if (keyParts == null) {
                keyResultData = null;
            } else {
                keyResultData = new KeyResult();
                keyResultData.load(keyParts);
            }

            if (keyResultData != null) {
                byte[] secretData = keyResultData.secretData;
                // The key data is used as public key data only when the secret is non-empty;
                // otherwise exchangeSecure receives null.
                byte[] publicKeyData = secretData != null && secretData.length > 0 ? keyResultData.keyData : null;
                // Same SHA-256 of the Base64 client data as in the payload builders, so the hash
                // matches the clientData string placed in the response.
                byte[] clientDataHash = MessageDigest.getInstance("SHA-256").digest(clientDataBase64(clientData).getBytes());
                // Given the callers' positional arguments, this yields the same values
                // buildVciData receives inside the payload builders: scheme, package name, version
                // string, user name.
                byte[] vciData = UtilHelper.buildVciData(scheme, textMessage, packageName, vciString);
                if (vciData != null && vciData.length > 0) {
                    Base64Util.encode(vciData, vciData.length);
                }

                if (this.cryptoEngine != null) {
                    byte[] vidSecret = keyResultData.secretData;
                    byte[] vidHash;

                    try {
                        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                        // A 9-byte SecureRandom value replaces the toolkit-derived random value
                        // used by signChallenge, and the final argument is 1 instead of 2.
                        byte[] vidRandom = new byte[9];
                        new SecureRandom().nextBytes(vidRandom);
                        byte[] vid = this.cryptoEngine.buildVid(vciData, vidSecret, vciString.getBytes(), vidRandom, (short) 1);
                        if (vid != null) {
                            this.encodedResponse = Base64Util.encode(vid, vid.length);
                            vidHash = sha256.digest(vid);
                        } else {
                            vidHash = null;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        Logger.error(this.logTag, e.toString());
                        vidHash = null;
                    }

                    // vidHash is null whenever buildVid returned null or SHA-256 was unavailable,
                    // and in that case nothing is signed.
                    this.keyBytes = vidHash;
                    if (vidHash != null) {
                        this.encodedSignature = Base64.encodeToString(vidHash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                        // The helper keeps its default settings here, unlike
                        // processDeregistration, which sets mode, version and keyType before the
                        // same call.
                        byte[] signedHash = new BioSignatureHelper(this.context).exchangeSecure(clientDataHash, this.keyBytes, publicKeyData, this.channelId.getBytes(), appKey, this.cryptoEngine, vciString);
                        if (signedHash != null) {
                            signedData = Base64.encodeToString(signedHash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                            FidoManager.getInstance();
                        }
                    }
                }
            }
        }

        // As in processAuthentication, this check comes after all key generation and signing have
        // run.
        if (scheme == null || scheme.isEmpty() || clientDataSessionId == null || clientDataSessionId.isEmpty()) {
            ErrorUtils.setError(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR, fidoResult, errMessage);
            return fidoResult;
        }


        // Any earlier miss, whether no app key, no generated key, no VID or no signature, ends
        // here as NO_SUITABLE_AUTHENTICATOR.
        if (signedData == null || signedData.isEmpty()) {
            String errorString = CertStore.getInstance().getLastError();
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            fidoResult.setErrMessage(errMessage + "\n" + errorString);
        } else {
            // Response assembly is identical to the other process methods, including the
            // REG_RESPONSE_MSG key.
            RegResponseHeader regResponseHeader = new RegResponseHeader(packageName, vciString, this.origin);
            Assertion assertion = new Assertion("UAFV1TLV", signedData);
            ArrayList<Assertion> assertionList = new ArrayList<>();
            assertionList.add(assertion);
            String clientDataBase64String = clientDataBase64(clientData);
            RequestContext requestContext = new RequestContext(sharedSession.getHeader().getServerData(), sharedSession.getChallenge(), scheme);
            RegResponseExtension extension = new RegResponseExtension(assertionList, clientDataBase64String, requestContext);
            ArrayList<RegResponseExtension> extensionList = new ArrayList();
            extensionList.add(extension);
            Gson mapper = new Gson();

            RegResponseMessage regResponseMessage = new RegResponseMessage(regResponseHeader, mapper.toJson(extensionList));

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("RESPONSE", mapper.toJson(regResponseMessage));

            fidoResult.resultSparse.append(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value(), hashMap);
        }

        return fidoResult;
    }

    /**
     * 수신받은 Deregistration Request Message를 처리합니다.
     *
     * @return FidoResult - Deregistration Response Message
     * @throws NoSuchAlgorithmException
     */
    public final FidoResult processDeregistration() throws NoSuchAlgorithmException {
        String errMessage = "NO_SUITABLE_AUTHENTICATOR";

        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        ChannelBindings clientDataBuilder = new ChannelBindings(null, null, null, null);
        String scheme = this.keyStorage.getApkKeyHash();
        String clientDataSessionId = sharedSession.getChallenge();
        String vciString = sharedSession.getUsername();
        String packageName = UtilHelper.getVersionString();
        String textMessage = context.getPackageName();

        FinalChallenge clientData = new FinalChallenge(scheme, clientDataSessionId, scheme, clientDataBuilder);

        byte[] appKeyData = CCFido.getInstance().getConfInfo();
        this.cryptoEngine = new CertificateRepository(CertStore.getInstance().core.handle);
        // As in processAuthenticationWithKey, a null app key means nothing is signed and the
        // result reports NO_SUITABLE_AUTHENTICATOR.
        KeyResult appKey = this.cryptoEngine.loadKey(appKeyData);
        String signedData = null;

        try {
            if (this.keyStorage == null) {
                this.keyStorage = new SecurePrefs(this.context);
            }

            // Both values are read as hex strings from the secure preferences; if either is absent
            // nothing is signed.
            String signCertHex = this.keyStorage.getPref("SIGN_CERT");
            String signKeyHex = this.keyStorage.getPref("SIGN_PRIVATE_KEY");


            if (signCertHex != null && signKeyHex != null) {
                byte[] signCert = CertStore.getInstance().core.hexStringToBin(signCertHex);
                byte[] signKey = CertStore.getInstance().core.hexStringToBin(signKeyHex);
                // The certificate's subject is what exchangeSecure receives in place of the public
                // key data used by processAuthenticationWithKey.
                byte[] subject = CertStore.getInstance().getSubject(signCert);
                if (appKey != null) {
                    byte[] clientDataHash = MessageDigest.getInstance("SHA-256").digest(clientDataBase64(clientData).getBytes());
                    byte[] vciData = UtilHelper.buildVciData(scheme, textMessage, packageName, vciString);
                    if (vciData != null && vciData.length > 0) {
                        Base64Util.encode(vciData, vciData.length);
                    }

                    // Signing proceeds only with a non-empty private key and subject;
                    // signChallenge then derives keyBytes from the stored key instead of a freshly
                    // generated one.
                    if (this.cryptoEngine != null && signKey != null && signKey.length > 0 && subject != null && subject.length > 0) {
                        this.keyBytes = this.signChallenge(vciString, signKey, vciData);
                        // keyBytes is null when signChallenge fails, and in that case nothing is
                        // signed.
                        if (this.keyBytes != null) {
                            this.encodedSignature = Base64.encodeToString(this.keyBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                            BioSignatureHelper signer = new BioSignatureHelper(this.context);
                            // Set before exchangeSecure, matching the values buildRegPayload
                            // applies to its helper.
                            signer.mode = 1;
                            signer.version = 3;
                            signer.keyType = 259;
                            byte[] signedHash = signer.exchangeSecure(clientDataHash, this.keyBytes, subject, this.channelId.getBytes(), appKey, this.cryptoEngine, vciString);
                            if (signedHash != null) {
                                signedData = Base64.encodeToString(signedHash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                            }
                        }
                    }
                }
            }
        } catch (CryptoException e) {
            Logger.error(this.logTag, e.toString());
        }

        // Checked only after all signing, as in both authentication paths.
        if (scheme == null || scheme.isEmpty() || clientDataSessionId == null || clientDataSessionId.isEmpty()) {
            ErrorUtils.setError(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR, fidoResult, errMessage);
            return fidoResult;
        }

        if (signedData == null || signedData.isEmpty()) {
            String errorString = CertStore.getInstance().getLastError();
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
            fidoResult.setErrMessage(errMessage + "\n" + errorString);
        } else {
            // Deregistration builds the same response shape and stores it under the
            // REG_RESPONSE_MSG key like the other process methods.
            RegResponseHeader regResponseHeader = new RegResponseHeader(packageName, vciString, this.origin);
            Assertion assertion = new Assertion("UAFV1TLV", signedData);
            ArrayList<Assertion> assertionList = new ArrayList<>();
            assertionList.add(assertion);
            String clientDataBase64String = clientDataBase64(clientData);
            RequestContext requestContext = new RequestContext(sharedSession.getHeader().getServerData(), sharedSession.getChallenge(), scheme);
            RegResponseExtension extension = new RegResponseExtension(assertionList, clientDataBase64String, requestContext);
            ArrayList<RegResponseExtension> extensionList = new ArrayList();
            extensionList.add(extension);
            Gson mapper = new Gson();

            RegResponseMessage regResponseMessage = new RegResponseMessage(regResponseHeader, mapper.toJson(extensionList));

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("RESPONSE", mapper.toJson(regResponseMessage));

            fidoResult.resultSparse.append(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value(), hashMap);
        }

        return fidoResult;
    }
}
