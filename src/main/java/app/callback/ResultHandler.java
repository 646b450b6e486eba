/*
 * Routes one asynchronous result to the screen that registered the callback: kind picks which of
 * four activity types the shared host is cast to and how the result is read. For kind 0 an
 * HttpResult from the FIDO server drives registration, authentication, transaction confirmation or
 * deregistration, reading and writing the local fido tables, SecurePrefs and the Android keystore.
 * That path ends by posting a FidoResult to a handler, passing the body to the view model,
 * returning a result string or showing a dialog. Every other kind decrypts a LikeyResult from the
 * secure keypad into the activity's password, confirmation or ID fields and, once the activity's
 * own validation passes, returns them in a RESULT_OK intent. The host must be the activity type
 * that matches kind, or the cast in invoke fails.
 */
package app.callback;

import kotlin.text.StringsKt;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.fendetra.ccia.model.data.HttpResult;
import com.fendetra.ccia.model.data.LikeyOperation;
import com.fendetra.ccia.model.data.LikeyResult;
import com.fendetra.ccia.ui.activity.FidoActivity;
import com.fendetra.ccia.ui.activity.PasswordActivity;
import com.fendetra.ccia.ui.activity.PasswordChangeActivity;
import com.fendetra.ccia.ui.activity.PasswordIdActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;

import app.fido.FidoClient;
import encoding.Base64Util;
import app.crypto.CertStore;
import certificate.CertificateRepository;
import app.registration.AppConstants;
import app.registration.FidoRequestType;
import com.google.gson.Gson;
import app.fido.binding.KeyResult;
import keypad.Likey;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.fido.log.Logger;
import app.fido.client.FidoManager;
import com.fendetra.fidota.model.FidoProtocol;
import app.fido.passcode.FingerprintKeys;
import app.fido.passcode.SecurePrefs;
import app.fido.storage.FidoAuthInfo;
import app.fido.storage.FidoDatabase;
import app.fido.storage.FidoDbHelper;
import com.fendetra.fidota.model.uafrequest.UafRequest;
import errors.ErrorUtils;
import app.auth.FidoAuthViewModel;

import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One callback object per screen and purpose; kind and host are fixed at construction and never
 * change, so a single invoke method can serve all four screens.
 */
public final class ResultHandler implements Function1 {
    /**
     * 0 selects the FIDO server path, 1 the single-password screen and 2 the password-change
     * screen; any other value is handled as the password-and-ID screen.
     */
    public final int kind;
    /**
     * Kept as the common base type and cast inside invoke according to kind; a host of the wrong
     * type throws ClassCastException on the first result, not here.
     */
    public final PasscodeActivity2 host;

    public ResultHandler(PasscodeActivity2 host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Casts the argument to HttpResult for kind 0 and to LikeyResult otherwise, so a result of the
     * wrong type throws before any UI work; each branch that completes returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object result) {
        PasscodeActivity2 host = this.host;
        switch (kind) {
            case 0: {
                HttpResult httpResult = (HttpResult) result;
                int i = FidoActivity.STATE_NONE;
                FidoActivity activity = (FidoActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNull(httpResult);
                // Title resource shared by every dialog in the server branch.
                Integer title = 2131951815;
                // A failed request, a null body or an empty body stops here with an error dialog,
                // so all code below can treat msg as non-empty text.
                if (!httpResult.getResult() || httpResult.getMsg() == null || httpResult.getMsg().length() == 0) {
                    PasscodeActivity2.showResourceDialog(activity, title, 2131952041, new FidoDialogClickListener(activity, 12), null, null, 116);
                    return Unit.INSTANCE;
                }
                // When currentStatus equals statusOk the body is read as a ServerResponse envelope
                // in the else branch further down; when it equals statusError it is read as the
                // final AuthResponse for the current request type; any other status does nothing.
                if (activity.currentStatus != activity.statusOk) {
                    if (activity.currentStatus == activity.statusError) {
                        FidoAuthViewModel vm = activity.getViewModel();
                        String str = httpResult.getMsg();
                        Intrinsics.checkNotNullParameter(activity.uiHandler, "handler");
                        FidoManager fidoManager = vm.fidoManager;
                        // Without a FidoManager on the view model the reply is dropped and nothing
                        // reaches uiHandler.
                        if (fidoManager != null) {
                            FidoRequestType d = vm.requestType;
                            Message message = new Message();
                            // Maps the request type to 1 for registration, 2 for authentication, 3
                            // for transaction confirmation and 0 otherwise; 0, which includes a
                            // null type, reaches the default case and posts no message.
                            switch (d == FidoRequestType.REQ_REGISTRATION ? 1 : d == FidoRequestType.REQ_AUTHENTICATION ? 2 : d == FidoRequestType.REQ_TRANSACTION_CONFIRMATION ? 3 : 0) {
                                case 1: {
                                    FidoClient fidoClient = fidoManager.client;
                                    // This company hash is written to the company_code column of
                                    // the new row.
                                    String str2 = fidoManager.companyHash;
                                    // Dereferences the client, so a null client throws
                                    // NullPointerException here before the body is parsed.
                                    fidoClient.getClass();
                                    AuthResponse response = (AuthResponse) new Gson().fromJson(str, AuthResponse.class);
                                    // Starts as success carrying the reply's token and key id; a
                                    // code other than 1200 replaces only the error code and
                                    // message, so token and key id still travel with the failure.
                                    FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS", response.getAuthToken(), response.getKeyId());
                                    if (response.getCode() != 1200) {
                                        fidoResult.setErrCode(response.getCode());
                                        fidoResult.setErrMessage(response.getMessage());
                                    } else {
                                        // The row's values come from state left on the client by
                                        // the earlier registration step: encodedSignature becomes
                                        // key_id, encodedResponse becomes key_handle, and the
                                        // SIGN_CERT pref becomes cert.
                                        String userName = FidoClient.sharedSession.getUsername();
                                        fidoClient.keyStorage = new SecurePrefs(fidoClient.context);
                                        FidoDbHelper fidoDbHelper = new FidoDbHelper(fidoClient.context);
                                        String keyId = fidoClient.encodedSignature;
                                        String keyHandle = fidoClient.encodedResponse;
                                        String cert = fidoClient.keyStorage.getPref("SIGN_CERT");
                                        // The auth type was stored as an int pref keyed by the
                                        // user name itself.
                                        int authType = fidoClient.keyStorage.getPrefInt(userName);
                                        FidoDatabase fidoDb = fidoDbHelper.fidoDb;
                                        fidoDb.getClass();
                                        // Each value is passed through escapeSql and becomes an
                                        // empty string when null before being concatenated into
                                        // the statement text.
                                        String query = "INSERT INTO fido_auth_info(key_id,user_name,key_handle,auth_type,company_code,cert,pincode_info_seq,fingerprint_info_seq,reg_date_time) VALUES ( '"
                                                + (keyId == null ? "" : escapeSql(keyId)) + "','"
                                                + (userName != null ? escapeSql(userName) : "") + "','"
                                                + (keyHandle == null ? "" : escapeSql(keyHandle)) + "'," + authType + ",'"
                                                + (str2 == null ? "" : escapeSql(str2)) + "','"
                                                + (cert == null ? "" : escapeSql(cert)) + "',";
                                        // At most one of the two sequence columns is linked: auth
                                        // type 4 takes the highest seq in fido_pincode_info and 2
                                        // the highest seq in fido_fingerprint_info, while the
                                        // other column gets an empty string. For example, type 2
                                        // appends '', followed by the fingerprint subquery; any
                                        // other type appends '', twice.
                                        if (authType == 4) {
                                            query = query + "(SELECT MAX(seq) FROM fido_pincode_info),";
                                        } else {
                                            query = query + "'',";
                                        }
                                        if (authType == 2) {
                                            query = query + "(SELECT MAX(seq) FROM fido_fingerprint_info),";
                                        } else {
                                            query = query + "'',";
                                        }
                                        // reg_date_time comes from SQLite's local-time clock; a
                                        // failed insert records DB_INSERT_ERROR on the result and
                                        // leaves every pref as it was.
                                        if (!fidoDb.execSQL(query + " DateTime('now', 'localtime'));")) {
                                            ErrorUtils.setError(FidoErrorDefine.ErrorCode.DB_INSERT_ERROR, fidoResult, "DB_INSERT_FAIL");
                                        } else {
                                            // Only after the row is stored are the temporary
                                            // signing cert and private key cleared and the public
                                            // key pref set from AppConstants.
                                            fidoClient.keyStorage.putPref("SIGN_CERT", null);
                                            fidoClient.keyStorage.putPref("SIGN_PRIVATE_KEY", null);
                                            fidoClient.keyStorage.putPref("FIDO_PUBLIC_KEY", AppConstants.publicKey);
                                            // Runs only for fingerprint accounts (type 2) with the
                                            // CHECK_FINGERPRINT_CHANGED pref set to exactly Y: a
                                            // fresh keystore key is created and the key from the
                                            // previous registration is removed.
                                            if (fidoClient.keyStorage.getPrefInt(userName) == 2 && "Y".equals(fidoClient.keyStorage.getPref("CHECK_FINGERPRINT_CHANGED"))) {
                                                // The alias is the user name, an underscore and a
                                                // twelve-digit yyMMddHHmmss stamp, e.g. user u1
                                                // gives u1_ followed by the twelve digits.
                                                DateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA);
                                                Date date = new Date();
                                                String currentDate = format.format(date);
                                                String alias = userName + "_" + currentDate;
                                                FingerprintKeys fingerprintKeys = (FingerprintKeys) fidoClient.keyStorage.fingerprintKeys;
                                                // A null FingerprintKeys or a false ensureKey skips
                                                // both the old-key deletion and the pref update
                                                // below.
                                                if (fingerprintKeys != null ? fingerprintKeys.ensureKey(alias) : false) {
                                                    String extension = fidoClient.keyStorage.getPref("FINGERPRINT_EXTENSION");
                                                    if (extension != null) {
                                                        FingerprintKeys current = fingerprintKeys;
                                                        // Rebuilds the previous alias the same way the new
                                                        // one is built, from the user name and the stamp
                                                        // saved at the last registration.
                                                        String code = userName + "_" + extension;
                                                        String str1 = (String) current.tag;
                                                        // Any keystore failure is logged under the tag and
                                                        // swallowed, so the registration result is not
                                                        // changed by it.
                                                        try {
                                                            // The AndroidKeyStore instance is loaded lazily and
                                                            // kept on FingerprintKeys, so later calls reuse it.
                                                            if (current.tokenCreationEpochInSecs == null) {
                                                                current.tokenCreationEpochInSecs = KeyStore.getInstance("AndroidKeyStore");
                                                                ((KeyStore) current.tokenCreationEpochInSecs).load(null);
                                                            }
                                                            // Deletes only when an entry under the old alias
                                                            // exists, so a first registration with no stored
                                                            // stamp of a live key passes quietly.
                                                            if (((KeyStore) current.tokenCreationEpochInSecs).isKeyEntry(code)) {
                                                                try {
                                                                    ((KeyStore) current.tokenCreationEpochInSecs).deleteEntry(code);
                                                                } catch (KeyStoreException e) {
                                                                    Logger.log(str1, e.toString());
                                                                }
                                                            }
                                                        } catch (NullPointerException e2) {
                                                            Logger.log(str1, e2.toString());
                                                        } catch (Exception e3) {
                                                            Logger.log(str1, e3.toString());
                                                        }
                                                    }
                                                    // Reuses the same format and date, so the stored
                                                    // stamp equals the suffix of the alias just created
                                                    // and the next re-registration can find and delete
                                                    // that key.
                                                    fidoClient.keyStorage.putPref("FINGERPRINT_EXTENSION", format.format(date));
                                                }
                                            }
                                        }
                                        // The helper is closed whether or not the insert
                                        // succeeded.
                                        fidoDbHelper.close();
                                    }
                                    // Posted with the default what value of 0; the receiver tells
                                    // outcomes apart only by the FidoResult it carries.
                                    message.obj = fidoResult;
                                    activity.uiHandler.sendMessage(message);
                                    break;
                                }
                                // Authentication and transaction confirmation share one path.
                                case 2:
                                case 3: {
                                    FidoClient fidoClient2 = fidoManager.client;
                                    fidoClient2.getClass();
                                    AuthResponse authResponse = (AuthResponse) new Gson().fromJson(str, AuthResponse.class);
                                    FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS", authResponse.getAuthToken(), authResponse.getKeyId());
                                    // Any code other than 1200 is copied onto the result together
                                    // with the server's message and token.
                                    if (authResponse.getCode() != 1200) {
                                        fidoResult.setErrCode(authResponse.getCode());
                                        fidoResult.setErrMessage(authResponse.getMessage());
                                        fidoResult.setAuthToken(authResponse.getAuthToken());
                                    } else if (AppConstants.ENABLED == 1) {
                                        if (authResponse.getAttestation() != null) {
                                            fidoClient2.keyStorage.getClass();
                                        }
                                        if (authResponse.getKeyInfo() != null) {
                                            fidoClient2.keyStorage.getClass();
                                            fidoClient2.keyStorage.getClass();
                                        }
                                        if (authResponse.getRegistrationInfo() != null) {
                                            fidoClient2.keyStorage.getClass();
                                        }
                                        // Decodes the selected account's key handle and loads its
                                        // key through a new CertificateRepository, which also
                                        // becomes the client's cryptoEngine.
                                        KeyResult decodedKey = (fidoClient2.cryptoEngine = new CertificateRepository(CertStore.getInstance().core.handle)).loadKey(Base64Util.decodeKeyHandle(fidoClient2.selectedAccount.keyHandle));
                                        SecurePrefs keyStorage = fidoClient2.keyStorage;
                                        byte[] keyBytes = decodedKey.keyData;
                                        byte[] signatureCounter;
                                        if (keyBytes != null) {
                                            signatureCounter = new byte[keyBytes.length];
                                            System.arraycopy(keyBytes, 0, signatureCounter, 0, keyBytes.length);
                                        } else {
                                            signatureCounter = null;
                                        }
                                        Base64.encodeToString(signatureCounter, Base64.NO_WRAP);
                                        keyStorage.getClass();
                                    }
                                    message.obj = fidoResult;
                                    activity.uiHandler.sendMessage(message);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    // Parsed as the envelope; any code other than 1200 goes straight back to the
                    // caller as the FidoResult string without touching local state.
                    String msg = httpResult.getMsg();
                    ServerResponse serverResponse = (ServerResponse) new Gson().fromJson(msg, ServerResponse.class);
                    if (serverResponse.getCode() != 1200) {
                        FidoResult result3 = new FidoResult(serverResponse.getCode(), serverResponse.getMessage());
                        String resultStr = result3.toString();
                        Intrinsics.checkNotNullExpressionValue(resultStr, "toString(...)");
                        activity.returnResult(resultStr);
                    } else {
                        FidoRequestType type = activity.getViewModel().requestType;
                        int i2;
                        if (type == null) {
                            i2 = -1;
                        } else {
                            // Request types map to 1 to 4; a null type gives -1 and any other type
                            // 0, and both fall past every branch below with no reply.
                            i2 = switch (type) { case REQ_REGISTRATION -> 1; case REQ_AUTHENTICATION -> 2; case REQ_TRANSACTION_CONFIRMATION -> 3; case REQ_DEREGISTRATION -> 4; default -> 0; };
                        }
                        if (i2 != 1) {
                            if (i2 != 2 && i2 != 3) {
                                // Deregistration; unlike the other branches, its outcome is posted
                                // to timeoutHandler.
                                if (i2 == 4) {
                                    FidoAuthViewModel vm = activity.getViewModel();
                                    Handler timeoutHandler = activity.timeoutHandler;
                                    Intrinsics.checkNotNullParameter(timeoutHandler, "handler");
                                    FidoManager fidoManager = vm.fidoManager;
                                    // A missing manager or empty message means nothing is posted
                                    // to timeoutHandler at all.
                                    if (fidoManager != null && msg != null && !msg.isEmpty()) {
                                        FidoClient fidoClient = fidoManager.client;
                                        String companyCode = fidoManager.companyHash;
                                        fidoClient.getClass();
                                        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
                                        Gson jsonMapper = new Gson();
                                        ServerResponse response = (ServerResponse) jsonMapper.fromJson(msg, ServerResponse.class);
                                        if (response.getCode() != 1200) {
                                            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UNKNOWN_ERROR.value());
                                            fidoResult.setErrMessage("UNKNOWN ERROR(" + msg + ")");
                                        } else {
                                            fidoResult.setAuthToken(response.getAuthToken());
                                            // data holds the UAF requests as a JSON array; only
                                            // the first request's username is used, and an empty
                                            // array ends with UAF_REQUEST_COUNT_IS_EMPTY.
                                            UafRequest[] requests = (UafRequest[]) jsonMapper.fromJson(response.getData(), UafRequest[].class);
                                            if (requests.length == 0) {
                                                ErrorUtils.setError(FidoErrorDefine.ErrorCode.UAF_REQUEST_COUNT_IS_EMPTY, fidoResult, "UafRequest count is 0.");
                                            } else {
                                                FidoDbHelper fidoDbHelper = new FidoDbHelper(fidoClient.context);
                                                FidoDatabase fidoDb = fidoDbHelper.fidoDb;
                                                // The account must exist locally for this user and
                                                // company; if no row is found the result becomes
                                                // UNKNOWN_ERROR and nothing is deleted.
                                                FidoAuthInfo authInfo = fidoDbHelper.queryAuthInfo(requests[0].getUsername(), companyCode);
                                                if (authInfo == null) {
                                                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.UNKNOWN_ERROR, fidoResult, "UNKNOWN ERROR");
                                                } else {
                                                    String userName = requests[0].getUsername();
                                                    fidoDb.getClass();
                                                    // The fido_auth_info row is deleted first; the
                                                    // public key pref and the method-specific row are
                                                    // removed only if that delete succeeds, otherwise
                                                    // the result gets DB_DELETE_ERROR.
                                                    if (fidoDb.execSQL("DELETE FROM fido_auth_info WHERE user_name = '"
                                                            + escapeSql(userName) + "' AND company_code = '" + escapeSql(companyCode) + "'")) {
                                                        (fidoClient.keyStorage = new SecurePrefs(fidoClient.context)).putPref("FIDO_PUBLIC_KEY", null);
                                                        fidoClient.keyStorage.getClass();
                                                        String appId = AppConstants.appId;
                                                        fidoClient.keyStorage.getClass();
                                                        fidoClient.keyStorage.getClass();
                                                        fidoClient.keyStorage.getClass();
                                                        fidoClient.keyStorage.getClass();
                                                        int authType = authInfo.authType;
                                                        // The stored auth type picks the table: 2
                                                        // fingerprint, 4 pincode, 128 pattern, 8 voice. Any
                                                        // other type deletes nothing more, and the outcome
                                                        // of these deletes does not affect the result.
                                                        if (authType == 2) {
                                                            String name = requests[0].getUsername();
                                                            fidoDb.getClass();
                                                            fidoDb.execSQL("DELETE FROM fido_fingerprint_info WHERE user_name = '" + escapeSql(name) + "'");
                                                        } else if (authType == 4) {
                                                            String name = requests[0].getUsername();
                                                            fidoDb.getClass();
                                                            fidoDb.execSQL("DELETE FROM fido_pincode_info WHERE user_name = '" + escapeSql(name) + "'");
                                                        } else if (authType == 128) {
                                                            String name = requests[0].getUsername();
                                                            fidoDb.getClass();
                                                            fidoDb.execSQL("DELETE FROM fido_pattern_info WHERE user_name = '" + escapeSql(name) + "'");
                                                        } else if (authType == 8) {
                                                            String name = requests[0].getUsername();
                                                            fidoDb.getClass();
                                                            fidoDb.execSQL("DELETE FROM fido_voice_info WHERE user_name = '" + escapeSql(name) + "'");
                                                        }
                                                        fidoDbHelper.close();
                                                    } else {
                                                        ErrorUtils.setError(FidoErrorDefine.ErrorCode.DB_DELETE_ERROR, fidoResult, "DB_DELETE_FAIL");
                                                    }
                                                }
                                            }
                                        }
                                        // Each outcome, success or error, is posted once to
                                        // timeoutHandler as a fresh message.
                                        Message message = new Message();
                                        message.obj = fidoResult;
                                        timeoutHandler.sendMessage(message);
                                    }
                                }
                            } else {
                                // Authentication and transaction confirmation hand the raw body to
                                // the view model, which answers through uiHandler.
                                activity.getViewModel().processResponse(msg, activity.uiHandler);
                            }
                        } else {
                            // Registration first checks for an existing local row; if one is found
                            // the caller gets IS_ALREADY_REGISTERED_USER and no policy matching is
                            // done.
                            FidoAuthViewModel vm = activity.getViewModel();
                            String userId = activity.getViewModel().userId;
                            FidoManager fidoManager = vm.fidoManager;
                            FidoAuthInfo authInfo;
                            if (fidoManager != null) {
                                FidoDbHelper fidoDbHelper = new FidoDbHelper(fidoManager.activity);
                                // The lookup uses AppConstants.currentUserName, while the returned
                                // result carries the view model's userId.
                                authInfo = fidoDbHelper.queryAuthInfo(AppConstants.currentUserName, fidoManager.companyHash);
                                fidoDbHelper.close();
                            } else {
                                authInfo = null;
                            }
                            FidoResult registered;
                            if (authInfo != null) {
                                registered = new FidoResult(FidoErrorDefine.ErrorCode.IS_ALREADY_REGISTERED_USER.value(),
                                        "ALREADY REGISTERED USER", userId);
                            } else {
                                registered = null;
                            }
                            if (registered != null) {
                                String registeredStr = registered.toString();
                                Intrinsics.checkNotNullExpressionValue(registeredStr, "toString(...)");
                                activity.returnResult(registeredStr);
                            } else {
                                // User verification methods the server policy accepts for this authenticator
                                FidoManager manager = activity.getViewModel().fidoManager;
                                // Stays null unless a policy entry matches the configured AAID,
                                // which leads to the dialog shown when no methods are accepted.
                                ArrayList verifications = null;
                                if (manager != null) {
                                    boolean hasMsg = msg != null;
                                    if (!msg.isEmpty() & hasMsg) {
                                        ServerResponse policyResponse = (ServerResponse) new Gson().fromJson(msg, ServerResponse.class);
                                        if (policyResponse != null && policyResponse.getCode() == 1200) {
                                            String data = policyResponse.getData();
                                            var info = manager.config;
                                            // Matching needs both CODE and AAID set in the
                                            // manager's config; without them no policy is read and
                                            // verifications stays null.
                                            if (info != null && info.getCODE() != null && !manager.config.getCODE().isEmpty()
                                                    && manager.config.getAAID() != null && !manager.config.getAAID().isEmpty()) {
                                                try {
                                                    // data is a JSON array of objects with a policy
                                                    // string; each policy's accepted field is an array
                                                    // of groups, each group an array of authenticator
                                                    // objects carrying aaid and userVerification.
                                                    JSONArray array = new JSONArray(data);
                                                    for (int i4 = 0; i4 < array.length(); i4++) {
                                                        String policy = array.getJSONObject(i4).getString("policy");
                                                        if (policy != null && !policy.isEmpty()) {
                                                            String acceptedStr = new JSONObject(policy).getString("accepted");
                                                            JSONArray accepted = new JSONArray(acceptedStr);
                                                            for (int i5 = 0; i5 < accepted.length(); i5++) {
                                                                JSONArray group = accepted.getJSONArray(i5);
                                                                for (int i6 = 0; i6 < group.length(); i6++) {
                                                                    JSONObject authenticator = group.getJSONObject(i6);
                                                                    // A substring test: any aaid containing the
                                                                    // configured AAID matches. Each match replaces
                                                                    // verifications, so the last matching authenticator
                                                                    // across all entries decides the list.
                                                                    if (authenticator.getString("aaid").contains(manager.config.getAAID())) {
                                                                        String userVerification = authenticator.getString("userVerification");
                                                                        if (userVerification != null && !userVerification.isEmpty()) {
                                                                            verifications = FidoManager.parseFlags(userVerification);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    // A malformed entry ends the scan there; any list
                                                    // found before it is kept.
                                                    Logger.log(manager.tag, e.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                                // Verification methods this device offers
                                SecurePrefs prefs = activity.getViewModel().uafInterface;
                                ArrayList supported;
                                if (prefs != null) {
                                    supported = new ArrayList<>();
                                    // Only types 4, 128, 8 and 2 are copied into the device list,
                                    // in the order prefs.powers lists them; any other value is
                                    // ignored.
                                    for (Short supportedType : (Short[]) prefs.powers) {
                                        if (supportedType.shortValue() == 4) {
                                            supported.add(Short.valueOf((short) 4));
                                        } else if (supportedType.shortValue() == 128) {
                                            supported.add(Short.valueOf((short) 128));
                                        } else if (supportedType.shortValue() == 8) {
                                            supported.add(Short.valueOf((short) 8));
                                        } else if (supportedType.shortValue() == 2) {
                                            int sdk = Build.VERSION.SDK_INT;
                                            FingerprintKeys keys = (FingerprintKeys) prefs.fingerprintKeys;
                                            int mode = keys.registrationStatus;
                                            Context context = (Context) keys.context;
                                            Short fingerprint;
                                            // With registrationStatus 1, a device whose model name
                                            // contains any entry of knownModels never offers
                                            // fingerprint, whatever its hardware.
                                            if (mode == 1) {
                                                String[] models = (String[]) keys.knownModels;
                                                int length = models.length;
                                                int index = 0;
                                                boolean unsupportedModel = false;
                                                while (index < length) {
                                                    if (Build.MODEL.contains(models[index])) {
                                                        unsupportedModel = true;
                                                        break;
                                                    }
                                                    index++;
                                                }
                                                int sdkInt = Build.VERSION.SDK_INT;
                                                if (!unsupportedModel) {
                                                    // From API 28 the package manager's fingerprint
                                                    // feature flag decides; on older versions
                                                    // FingerprintManager must exist and report hardware.
                                                    if (sdkInt >= 28) {
                                                        if (((Context) keys.context).getPackageManager()
                                                                .hasSystemFeature("android.hardware.fingerprint")) {
                                                            fingerprint = (short) 2;
                                                        } else {
                                                            fingerprint = null;
                                                        }
                                                    } else {
                                                        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
                                                        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                                                            fingerprint = (short) 2;
                                                        } else {
                                                            fingerprint = null;
                                                        }
                                                    }
                                                } else {
                                                    fingerprint = null;
                                                }
                                            } else if (sdk >= 28) {
                                                if (context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
                                                    fingerprint = (short) 2;
                                                } else {
                                                    fingerprint = null;
                                                }
                                            } else {
                                                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
                                                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                                                    fingerprint = (short) 2;
                                                } else {
                                                    fingerprint = null;
                                                }
                                            }
                                            if (fingerprint != null) {
                                                supported.add(fingerprint);
                                            }
                                        }
                                    }
                                } else {
                                    supported = null;
                                }
                                // Both lists must be non-empty: no accepted methods and no
                                // supported methods each lead to their own dialog.
                                if (verifications != null && !verifications.isEmpty()) {
                                    if (supported != null && !supported.isEmpty()) {
                                        FidoAuthViewModel vm2 = activity.getViewModel();
                                        FidoProtocol requestInfo = vm2.request;
                                        int authType;
                                        // The requested auth type comes from the request info when
                                        // present; a missing or non-numeric value becomes 0, which
                                        // can never be selected.
                                        // (an app's request names it as its userVerification extra, which FidoActivity keeps)
                                        {
                                            try {
                                                String value = requestInfo == null ? String.valueOf(vm2.userVerification) : String.valueOf(requestInfo.getServiceType());
                                                if (value != null) {
                                                    authType = Integer.parseInt(value);
                                                } else {
                                                    authType = 0;
                                                }
                                            } catch (NumberFormatException e) {
                                                authType = 0;
                                            }
                                        }
                                        // selected is set only when the requested type appears in
                                        // both lists. Example: accepted [2, 4], supported [4, 2]
                                        // and requested 4 gives 4; requested 8 leaves 0.
                                        Iterator iterator = verifications.iterator();
                                        int selected = 0;
                                        while (iterator.hasNext()) {
                                            int intValue = ((Number) iterator.next()).intValue();
                                            Iterator supportedIterator = supported.iterator();
                                            while (supportedIterator.hasNext()) {
                                                short shortValue = ((Number) supportedIterator.next()).shortValue();
                                                if (intValue == authType && shortValue == authType) {
                                                    selected = authType;
                                                }
                                            }
                                        }
                                        // No common method shows a dialog whose listener is given
                                        // the raw message.
                                        if (selected == 0) {
                                            PasscodeActivity2.showResourceDialog(activity, title, 2131952046, new DialogClickListener(3, activity, msg),
                                                    null, null, 116);
                                        } else {
                                            FidoAuthViewModel vm3 = activity.getViewModel();
                                            SecurePrefs prefs3 = vm3.uafInterface;
                                            if (prefs3 != null) {
                                                // Stores the chosen type as text under requestKey,
                                                // so it is in place before processResponse runs.
                                                String key = vm3.requestKey;
                                                prefs3.putPref(key, String.valueOf(selected));
                                                prefs3.getPref(key);
                                            }
                                            activity.getViewModel().processResponse(msg, activity.uiHandler);
                                        }
                                    } else {
                                        PasscodeActivity2.showResourceDialog(activity, title, 2131952008, new FidoDialogClickListener(activity, 4), null, null, 116);
                                    }
                                } else {
                                    PasscodeActivity2.showResourceDialog(activity, title, 2131952045, new FidoDialogClickListener(activity, 3), null, null, 116);
                                }
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            // Single-password screen.
            case 1: {
                LikeyResult likeyResult = (LikeyResult) result;
                int value = PasswordActivity.DEFAULT_VALUE;
                PasswordActivity activity = (PasswordActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNull(likeyResult);
                // Title resource shared by every dialog on this screen.
                Integer title = 2131951771;
                // A failed or empty keypad result shows an error dialog; the raw message is
                // appended in brackets only when it contains ERROR, matched case-sensitively.
                if (!likeyResult.getResult() || likeyResult.getMsg() == null || likeyResult.getMsg().length() == 0) {
                    String msg = likeyResult.getMsg();
                    String message;
                    if (msg != null && StringsKt.contains((CharSequence) msg, (CharSequence) "ERROR", false)) {
                        message = activity.getString(2131952086) + " [" + likeyResult.getMsg() + "]";
                    } else {
                        message = activity.getString(2131952086);
                        Intrinsics.checkNotNull(message);
                    }
                    PasscodeActivity2.showSimpleDialog(activity, activity.getString(2131951771), message, new PasswordDialogClickListener(activity, 3), null, null, 116);
                    return Unit.INSTANCE;
                }
                // A decode result carries data to decrypt; any other result is checked against the
                // keypad below.
                if (likeyResult.isDecode()) {
                    LikeyOperation operation = likeyResult.getLikeyOperation();
                    switch (operation) {
                        case PASSWORD:
                            // Decrypts the stored likeyData with the message; a null or empty
                            // output shows an error dialog, but requestSent is cleared either way.
                            byte[] decrypted = Likey.decrypt(activity.likeyData, likeyResult.getMsg());
                            if (decrypted == null || decrypted.length == 0) {
                                PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new PasswordDialogClickListener(activity, 1), null, null, 116);
                            } else {
                                // Plaintext bytes are read as UTF-16BE, e.g. 00 41 00 42 becomes
                                // AB.
                                Charset charSet = Charset.forName("UTF-16BE");
                                Intrinsics.checkNotNullExpressionValue(charSet, "forName(...)");
                                activity.resultData = new String(decrypted, charSet);
                            }
                            activity.requestSent = false;
                            break;
                    }
                    // Checked after every decoded result, so the screen returns its value as soon
                    // as validateInput accepts the state gathered so far.
                    if (activity.validateInput()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", activity.resultData);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }
                } else {
                    // Messages of 59 characters or more are looked up in the keypad, and a
                    // non-negative index ends handling silently; shorter or unknown messages show
                    // the error dialog.
                    if (likeyResult.getMsg().length() >= 59) {
                        Likey likey = activity.likeyKeyboard;
                        if (likey == null) {
                            // A keypad that was never set up raises the uninitialized-property
                            // error reported as mLikey.
                            Intrinsics.throwUninitializedPropertyAccessException("mLikey");
                            throw null;
                        }
                        if (likey.find(likeyResult.getMsg()) >= 0) {
                            return Unit.INSTANCE;
                        }
                    }
                    PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new PasswordDialogClickListener(activity, 2), null, null, 116);
                }
                return Unit.INSTANCE;
            }
            // Password-change screen: old password, new password and confirmation each arrive as
            // their own decoded result.
            case 2: {
                LikeyResult likeyResult2 = (LikeyResult) result;
                int value2 = PasswordChangeActivity.REQUEST_CODE;
                PasswordChangeActivity activity = (PasswordChangeActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNull(likeyResult2);
                Integer title = 2131951771;
                if (!likeyResult2.getResult() || likeyResult2.getMsg() == null || likeyResult2.getMsg().length() == 0) {
                    String msg = likeyResult2.getMsg();
                    String message;
                    if (msg != null && StringsKt.contains((CharSequence) msg, (CharSequence) "ERROR", false)) {
                        message = activity.getString(2131952086) + " [" + likeyResult2.getMsg() + "]";
                    } else {
                        message = activity.getString(2131952086);
                        Intrinsics.checkNotNull(message);
                    }
                    // Same failure handling as the single-password screen, with a
                    // FinishActivityListener as the dismiss action.
                    PasscodeActivity2.showSimpleDialog(activity, activity.getString(2131951771), message, new FinishActivityListener(activity, 1), null, null, 116);
                    return Unit.INSTANCE;
                }
                if (likeyResult2.isDecode()) {
                    LikeyOperation operation = likeyResult2.getLikeyOperation();
                    // Each operation maps to one field: old password, new password, confirmation;
                    // each clears its own pending flag.
                    switch (operation) {
                        case PASSWORD_OLD: {
                            byte[] decrypted = Likey.decrypt(activity.encryptedOldPassword, likeyResult2.getMsg());
                            if (decrypted == null || decrypted.length == 0) {
                                PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new FinishActivityListener(activity, 5), null, null, 116);
                            } else {
                                Charset charSet = Charset.forName("UTF-16BE");
                                Intrinsics.checkNotNullExpressionValue(charSet, "forName(...)");
                                // The old password goes into resultData and is returned under
                                // result; the new one goes into resultPassword and is returned
                                // under password.
                                activity.resultData = new String(decrypted, charSet);
                            }
                            activity.oldPasswordRequested = false;
                            break;
                        }
                        case PASSWORD: {
                            byte[] decrypted = Likey.decrypt(activity.encryptedPassword, likeyResult2.getMsg());
                            if (decrypted == null || decrypted.length == 0) {
                                PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new FinishActivityListener(activity, 6), null, null, 116);
                            } else {
                                Charset charSet = Charset.forName("UTF-16BE");
                                Intrinsics.checkNotNullExpressionValue(charSet, "forName(...)");
                                activity.resultPassword = new String(decrypted, charSet);
                            }
                            activity.passwordRequested = false;
                            break;
                        }
                        case PASSWORD_CONFIRM: {
                            byte[] decrypted = Likey.decrypt(activity.encryptedPasswordConfirm, likeyResult2.getMsg());
                            if (decrypted == null || decrypted.length == 0) {
                                PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new FinishActivityListener(activity, 7), null, null, 116);
                            } else {
                                Charset charSet = Charset.forName("UTF-16BE");
                                Intrinsics.checkNotNullExpressionValue(charSet, "forName(...)");
                                activity.resultPasswordConfirm = new String(decrypted, charSet);
                            }
                            activity.passwordConfirmRequested = false;
                            break;
                        }
                        default:
                            break;
                    }
                    // Re-checked after each field arrives, so the screen finishes only once
                    // validateInputs accepts the collected values.
                    if (activity.validateInputs()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", activity.resultData);
                        resultIntent.putExtra("password", activity.resultPassword);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }
                } else {
                    // Same keypad lookup as the single-password screen: 59 characters or more and
                    // a non-negative find index end handling silently.
                    if (likeyResult2.getMsg().length() >= 59) {
                        Likey likey = activity.likeyKeyboard;
                        if (likey == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mLikey");
                            throw null;
                        }
                        if (likey.find(likeyResult2.getMsg()) >= 0) {
                            return Unit.INSTANCE;
                        }
                    }
                    PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new FinishActivityListener(activity, 0), null, null, 116);
                }
                return Unit.INSTANCE;
            }
            // Password-and-ID screen; any kind other than 0, 1 and 2 is handled here.
            default: {
                LikeyResult likeyResult3 = (LikeyResult) result;
                int value3 = PasswordIdActivity.DEFAULT_FLAG;
                PasswordIdActivity activity = (PasswordIdActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNull(likeyResult3);
                Integer title = 2131951771;
                if (!likeyResult3.getResult() || likeyResult3.getMsg() == null || likeyResult3.getMsg().length() == 0) {
                    String msg = likeyResult3.getMsg();
                    String message;
                    if (msg != null && StringsKt.contains((CharSequence) msg, (CharSequence) "ERROR", false)) {
                        message = activity.getString(2131952086) + " [" + likeyResult3.getMsg() + "]";
                    } else {
                        message = activity.getString(2131952086);
                        Intrinsics.checkNotNull(message);
                    }
                    // Same failure handling as the other keypad screens, with a
                    // PasswordIdDismissListener as the dismiss action.
                    PasscodeActivity2.showSimpleDialog(activity, activity.getString(2131951771), message, new PasswordIdDismissListener(activity, 5), null, null, 116);
                    return Unit.INSTANCE;
                }
                if (likeyResult3.isDecode()) {
                    LikeyOperation operation = likeyResult3.getLikeyOperation();
                    // PASSWORD decrypts the password into resultData and IDENTIFICATION the ID into
                    // userId, each clearing its own submitted flag.
                    switch (operation) {
                        case PASSWORD: {
                            byte[] decrypted = Likey.decrypt(activity.encryptedPassword, likeyResult3.getMsg());
                            if (decrypted == null || decrypted.length == 0) {
                                PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new PasswordIdDismissListener(activity, 2), null, null, 116);
                            } else {
                                Charset charSet = Charset.forName("UTF-16BE");
                                Intrinsics.checkNotNullExpressionValue(charSet, "forName(...)");
                                activity.resultData = new String(decrypted, charSet);
                            }
                            activity.passwordSubmitted = false;
                            break;
                        }
                        case IDENTIFICATION: {
                            byte[] decrypted = Likey.decrypt(activity.encryptedId, likeyResult3.getMsg());
                            if (decrypted == null || decrypted.length == 0) {
                                PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new PasswordIdDismissListener(activity, 3), null, null, 116);
                            } else {
                                Charset charSet = Charset.forName("UTF-16BE");
                                Intrinsics.checkNotNullExpressionValue(charSet, "forName(...)");
                                activity.userId = new String(decrypted, charSet);
                            }
                            activity.idSubmitted = false;
                            break;
                        }
                        default:
                            break;
                    }
                    // Both values go back together, the password under result and the decrypted ID
                    // under id.
                    if (activity.validateInputs()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", activity.resultData);
                        resultIntent.putExtra("id", activity.userId);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }
                } else {
                    if (likeyResult3.getMsg().length() >= 59) {
                        // This activity's keypad field is likey, but the uninitialized error still
                        // reports the name mLikey.
                        Likey likey = activity.likey;
                        if (likey == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mLikey");
                            throw null;
                        }
                        if (likey.find(likeyResult3.getMsg()) >= 0) {
                            return Unit.INSTANCE;
                        }
                    }
                    PasscodeActivity2.showResourceDialog(activity, title, 2131952087, new PasswordIdDismissListener(activity, 4), null, null, 116);
                }
                return Unit.INSTANCE;
            }
        }
    }

    // Doubles single quotes so a value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // Null passes through as null; otherwise each single quote is doubled, e.g. it's becomes
        // it''s.
        return value == null ? null : value.replace("'", "''");
    }

    // The FIDO server's reply bodies as this handler reads them (Gson): the registration/authentication
    // result, and the envelope of the other replies (data: the UAF requests or the policy list, as JSON text).
    static final class AuthResponse {
        /**
         * The JSON keys statusCode and description map to code and message; the remaining fields
         * use their Java names. A reply without statusCode leaves code at 0, which fails every
         * 1200 check.
         */
        @com.google.gson.annotations.SerializedName("statusCode") int code;
        @com.google.gson.annotations.SerializedName("description") String message;
        String authToken, keyId, attestation, keyInfo, registrationInfo;

        int getCode() { return code; }
        String getMessage() { return message; }
        String getAuthToken() { return authToken; }
        String getKeyId() { return keyId; }
        String getAttestation() { return attestation; }
        String getKeyInfo() { return keyInfo; }
        String getRegistrationInfo() { return registrationInfo; }
    }

    /**
     * Same code and message mapping as AuthResponse; data holds nested JSON as text and is parsed
     * again by the branch that reads it.
     */
    static final class ServerResponse {
        @com.google.gson.annotations.SerializedName("statusCode") int code;
        @com.google.gson.annotations.SerializedName("description") String message;
        String data, authToken;

        int getCode() { return code; }
        String getMessage() { return message; }
        String getData() { return data; }
        String getAuthToken() { return authToken; }
    }
}
