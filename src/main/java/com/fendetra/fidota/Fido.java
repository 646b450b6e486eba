/*
 * Verifies a license, loads the authenticator configuration from app assets, and builds and parses
 * FIDO UAF request and response messages, all behind one process-wide instance. initFidoLib or
 * initFidoApp must succeed first. They store the license map and a URL-safe Base64 SHA-256 hash of
 * the company code, and that hash scopes the database and certificate lookups. getConfInfo then
 * fills the static fidoConfig. The request generators refuse with a protocol error until
 * fidoConfig is set, and each one stores a fresh OperationHelper built from its code and AAID. The
 * parsing and deregistration methods reuse that stored helper and deliver their results to Android
 * Handlers as Message objects.
 */
package com.fendetra.fidota;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.fendetra.android.core.Cert;
import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.ccfido.NonTaClient;
import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.auth.FidoUtil;
import com.fendetra.fidota.common.CCFido;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.common.InterfaceAct;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.db.FidoAuthInfo;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.fendetra.fidota.model.FidoProtocol;
import com.fendetra.fidota.model.uafrequest.RequestResultMsg;
import com.fendetra.fidota.model.uafresponse.CertInfo;
import com.fendetra.fidota.operation.OperationHelper;
import com.fendetra.fidota.util.LicenseCheck;
import com.fendetra.fidota.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fido {
    /**
     * Holds the single shared instance, created lazily by double-checked locking. volatile lets a
     * thread that skips the lock still see a fully built object. Being public and non-final, any
     * code can also replace it.
     */
    public static volatile Fido uniqueInstance = null;
    /**
     * Static context shared by every method; each init call and getInstance(Activity) overwrites
     * it. getVersion, getConfInfo, the DBHelper lookups and every OperationHelper built here use
     * whatever context was set last.
     */
    public static Context mContext = null;
    /**
     * Helper for the current operation. Every request generator, deregistration and certificate
     * lookup replaces it. requestMessageResultParsing, responseMessageResultParsing and
     * runDeRegistration read whatever was stored last, so one of those calls must come before
     * them.
     */
    private OperationHelper operationHelper = null;
    /**
     * Static configuration set by getConfInfo, or lazily by the generateResponseMessage methods.
     * While it is null, request generators return BAD CCFIDO PROTOCOL and certificate lookups
     * return null.
     */
    private static CCFido fidoConfig = null;
    /**
     * License map returned by verifyLicense; this class reads its "Result" and "CompanyCode" keys.
     * getConfInfo takes CompanyCode from here, so an init call must have succeeded before it runs.
     */
    private Map<String, String> licenseInfo = null;
    /**
     * URL-safe, unpadded Base64 of the SHA-256 digest of the company code. A 32-byte digest gives
     * 43 characters once padding is dropped. It is passed to the database, certificate and
     * deregistration calls to scope their records.
     */
    private String companyCodeHash = null;
    /**
     * Created on first use by the authentication request generators. It checks the stored user
     * verification and whether the fingerprint set changed.
     */
    private FidoUtil fidoUtil = null;
    /**
     * Last transaction content passed to an authentication generator. It is updated before any
     * check, so an early error return still leaves the new value here.
     */
    private String transactionContent = null;

    /**
     * Returns the shared instance without touching mContext. A context must already have been set
     * by getInstance(Activity) or an init call before any context-dependent method is used.
     */
    public static Fido getInstance() {
        if (uniqueInstance == null) {
            synchronized (Fido.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new Fido();
                }
            }
        }

        return uniqueInstance;
    }

    public static Fido getInstance(Activity context) {
        // Assigned outside the lock and before the null check, so every call replaces the shared
        // context even when the instance already exists.
        mContext = context;
        if (uniqueInstance == null) {
            synchronized (Fido.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new Fido();
                }
            }
        }

        return uniqueInstance;
    }

    /**
     * Checks the license as library type 100 with no app name or URL. Success needs a "Result" of
     * SUCCESS (any case) and a non-empty "CompanyCode". The company code is then hashed into
     * companyCodeHash and a NonTaClient is constructed from the toolkit's info. Every failure
     * returns FIDO_LICENSE_CHECK_ERROR with "LICENSE ERROR".
     */
    public FidoResult initFidoLib(Context context, String params, InterfaceAct interfaceAct) {
        mContext = context;

        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        if (mContext != null && params != null) {
            // Set before verification and kept globally. The authentication generators later read
            // it and pick the LT code when it is 100, or the AT code otherwise, when biometric
            // data has changed.
            Constants.setLibraryType(100);
            LicenseCheck licenseCheck = new LicenseCheck();
            // Passes 100 in the slot where initFidoApp passes its appType, and null for the app
            // name and URL.
            licenseInfo = licenseCheck.verifyLicense(mContext, params, null, null, 100);
            if (licenseInfo != null) {
                String licenseResult = licenseInfo.get("Result");
                // equalsIgnoreCase accepts "success" or "Success". A missing key yields null and
                // falls to the license error.
                if (licenseResult != null && licenseResult.equalsIgnoreCase("SUCCESS")) {
                    String companyCode = licenseInfo.get("CompanyCode");
                    // Rejecting an empty code here means companyCodeHash is only ever computed
                    // from a non-empty company code.
                    if (companyCode == null || companyCode.isEmpty()) {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                        fidoResult.setErrMessage("LICENSE ERROR");
                        return fidoResult;
                    }

                    try {
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        // The digest is computed by the toolkit rather than
                        // java.security.MessageDigest.
                        byte[] cryptData = CertToolkitMgr.getInstance().cryptGenerateHASH(companyCode.getBytes(), "SHA-256");
                        // NO_PADDING drops '=', URL_SAFE uses '-' and '_' in place of '+' and '/',
                        // and NO_WRAP keeps the result on one line.
                        companyCodeHash = Base64.encodeToString(cryptData, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
                    } catch (USToolkitException e) {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                        fidoResult.setErrMessage("LICENSE ERROR");
                        return fidoResult;
                    }

                    // The constructed NonTaClient is not kept in any variable or field.
                    new NonTaClient(CertToolkitMgr.getInstance().getFidoInfo());

                } else {
                    fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                    fidoResult.setErrMessage("LICENSE ERROR");
                    return fidoResult;
                }
            } else {
                fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                fidoResult.setErrMessage("LICENSE ERROR");
                return fidoResult;
            }
        } else {
            // A null context or null params fails here, before the library type is changed or the
            // license is read.
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
            fidoResult.setErrMessage("LICENSE ERROR");
            return fidoResult;
        }

        // Reached only when every check passed; returns the NO_ERROR result built at the start.
        return fidoResult;
    }

    /**
     * Same flow as initFidoLib, but it sets library type 200 and forwards the app name, URL and
     * type to the license check. All failures again return FIDO_LICENSE_CHECK_ERROR with "LICENSE
     * ERROR".
     */
    public FidoResult initFidoApp(Context context, String params, String appName, String appUrl, int appType, InterfaceAct interfaceAct) {
        mContext = context;

        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        if (mContext != null && params != null) {
            // Any value other than 100 makes the authentication generators report a biometric
            // change with the AT error code.
            Constants.setLibraryType(200);
            LicenseCheck licenseCheck = new LicenseCheck();
            licenseInfo = licenseCheck.verifyLicense(mContext, params, appName, appUrl, appType);
            if (licenseInfo != null) {
                String licenseResult = licenseInfo.get("Result");
                if (licenseResult != null && licenseResult.equalsIgnoreCase("SUCCESS")) {
                    String companyCode = licenseInfo.get("CompanyCode");
                    if (companyCode == null || companyCode.isEmpty()) {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                        fidoResult.setErrMessage("LICENSE ERROR");
                        return fidoResult;
                    }

                    try {
                        // Same default-charset SHA-256 hashing and encoding as in initFidoLib, so
                        // both init paths produce the same hash for the same company code.
                        byte[] cryptData = CertToolkitMgr.getInstance().cryptGenerateHASH(companyCode.getBytes(), "SHA-256");
                        companyCodeHash = Base64.encodeToString(cryptData, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
                    } catch (USToolkitException e) {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                        fidoResult.setErrMessage("LICENSE ERROR");
                        return fidoResult;
                    }

                    new NonTaClient(CertToolkitMgr.getInstance().getFidoInfo());

                } else {
                    fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                    fidoResult.setErrMessage("LICENSE ERROR");
                    return fidoResult;
                }
            } else {
                fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                fidoResult.setErrMessage("LICENSE ERROR");
                return fidoResult;
            }
        } else {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
            fidoResult.setErrMessage("LICENSE ERROR");
            return fidoResult;
        }

        return fidoResult;
    }

    /**
     * Turns an empty hash into null, so callers see null both before a successful init and for an
     * empty value.
     */
    public String getCompanyCode() {
        return (companyCodeHash != null && !companyCodeHash.isEmpty()) ? companyCodeHash : null;
    }

    /**
     * Reads the versionName of the package that mContext belongs to. It returns null after logging
     * when the package is not found, and it needs mContext to be set.
     */
    public String getVersion() {
        String version = null;

        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(Fido.class.getSimpleName(), "NameNotFoundException occurred (" + e.getMessage() + ")");
        }

        return version;
    }

    /**
     * Asks the toolkit statically for its license text and returns null after logging an
     * InitializeException.
     */
    public String getLicenseInfo() {
        String retVal = null;
        try {
            retVal = CertToolkitMgr.GetLicenseInfo();
        } catch (InitializeException e) {
            LogUtil.error(Fido.class.getSimpleName(), "InitializeException occurred (" + e.getMessage() + ")");
        }
        return retVal;
    }

    /**
     * Reads CCFido.conf from assets as JSON into a new CCFido, attaches the raw bytes of
     * CCFido.dat, sets the company code and an error limit, and publishes the result as the CCFido
     * singleton. Empty or missing configuration text returns null. On an IOException it still
     * returns fidoConfig, which is the singleton fetched first if the first asset failed, or the
     * parsed object if a later step failed.
     */
    public CCFido getConfInfo() {
        fidoConfig = CCFido.getInstance();

        InputStream inputStream = null;
        try {
            AssetManager assets = mContext.getAssets();
            inputStream = assets.open("CCFido.conf");
            // The reader joins lines without separators and closes this first stream itself, so
            // the finally block only ever closes the second stream opened below.
            String AppCallConfJSON = readStreamAsString(inputStream);
            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            builder.serializeNulls();
            Gson gson = builder.create();
            if (AppCallConfJSON != null && !AppCallConfJSON.isEmpty()) {
                // Replaces the singleton fetched above with a newly parsed object; fields absent
                // from the JSON keep their Java defaults.
                fidoConfig = gson.fromJson(AppCallConfJSON, CCFido.class);

                byte[] certToolkitInfo = null;
                // ACCESS_BUFFER opens the asset for in-memory access, and available() is then
                // taken as the full size for one read call.
                inputStream = assets.open("CCFido.dat", AssetManager.ACCESS_BUFFER);
                int size = inputStream.available();
                // An empty CCFido.dat leaves the confInfo field as the parsed JSON left it.
                if (size > 0) {
                    certToolkitInfo = new byte[size];
                    inputStream.read(certToolkitInfo);
                    fidoConfig.setConfInfo(certToolkitInfo);
                }

                // The code comes from the license map, not from the conf file, so a successful
                // init call is a precondition here.
                fidoConfig.setCODE(licenseInfo.get("CompanyCode"));
                // Fixes the authentication error limit at 5, overriding anything the conf file
                // set.
                fidoConfig.setMaxAuthErrorCount(5);
                // Publishing the parsed object means later CCFido.getInstance() calls return this
                // configuration.
                CCFido.setUniqueInstance(fidoConfig);
            } else {
                // The static field still holds the instance fetched at the top, even though this
                // call returns null.
                return null;
            }
        } catch (IOException e) {
            LogUtil.error(getClass().getSimpleName(), "IOException occurred (" + e.getMessage() + ")");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.error(Fido.class.getSimpleName(), "IOException occurred (" + e.getMessage() + ")");
                }
            }
        }

        return fidoConfig;
    }

    /**
     * Builds the registration response through the stored helper. Without a helper it loads the
     * configuration if needed and builds a helper from its CODE and AAID. A missing configuration,
     * AAID or CODE, or a NoSuchAlgorithmException, returns IS_FAILED_FIDO_REGISTRATION_ERROR.
     */
    public FidoResult generateResponseMessageForRegistration() {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        try {
            // Whatever helper the last call stored is reused as-is, with the code and AAID it was
            // built from.
            if (operationHelper != null) {
                fidoResult = operationHelper.generateResponseMessageForRegistration();
            } else {
                // Configuration is only loaded when absent, so a configuration already set is not
                // reread from assets.
                if (fidoConfig == null) {
                    fidoConfig = getConfInfo();
                }
                if (fidoConfig != null && fidoConfig.getAAID() != null && fidoConfig.getCODE() != null) {
                    operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());
                    fidoResult = operationHelper.generateResponseMessageForRegistration();
                } else {
                    fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(Fido.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
            fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION");
        }

        return fidoResult;
    }

    /**
     * Same lookup and lazy setup as generateResponseMessageForRegistration, but it calls the
     * certificate variant on the helper. Failures return the same registration error.
     */
    public FidoResult generateResponseMessageForRegistrationCert() {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        try {
            if (operationHelper != null) {
                fidoResult = operationHelper.generateResponseMessageForRegistrationCert();
            } else {
                if (fidoConfig == null) {
                    fidoConfig = getConfInfo();
                }
                if (fidoConfig != null && fidoConfig.getAAID() != null && fidoConfig.getCODE() != null) {
                    operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());
                    fidoResult = operationHelper.generateResponseMessageForRegistrationCert();
                } else {
                    fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(Fido.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
            fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION");
        }

        return fidoResult;
    }

    /**
     * Same lazy setup as the registration variants, and a missing configuration, AAID or CODE
     * gives IS_FAILED_FIDO_AUTHENTICATION_ERROR. On NoSuchAlgorithmException the catch only logs,
     * so the caller receives the NO_ERROR result created at the start.
     */
    public FidoResult generateResponseMessageForAuthentication() {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        try {
            if (operationHelper != null) {
                fidoResult = operationHelper.generateResponseMessageForAuthentication();
            } else {
                if (fidoConfig == null) {
                    fidoConfig = getConfInfo();
                }
                if (fidoConfig != null && fidoConfig.getAAID() != null && fidoConfig.getCODE() != null) {
                    operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());
                    fidoResult = operationHelper.generateResponseMessageForAuthentication();
                } else {
                    fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value(), "FAILED TO FIDO AUTHENTICATION");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(Fido.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        }

        return fidoResult;
    }

    /**
     * Certificate variant of the authentication response. Its error handling matches
     * generateResponseMessageForAuthentication, including returning the initial result after a
     * logged NoSuchAlgorithmException.
     */
    public FidoResult generateResponseMessageForAuthenticationCert() {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        try {
            if (operationHelper != null) {
                fidoResult = operationHelper.generateResponseMessageForAuthenticationCert();
            } else {
                if (fidoConfig == null) {
                    fidoConfig = getConfInfo();
                }
                if (fidoConfig != null && fidoConfig.getAAID() != null && fidoConfig.getCODE() != null) {
                    operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());
                    fidoResult = operationHelper.generateResponseMessageForAuthenticationCert();
                } else {
                    fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value(), "FAILED TO FIDO AUTHENTICATION");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(Fido.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        }

        return fidoResult;
    }

    /**
     * Builds a deregistration request for the user name held in Constants. It needs a loaded
     * configuration with non-empty CODE and AAID, and otherwise returns BAD_FIDO_PROTOCOL_ERROR.
     * The request map goes into resultSparse under the int value of DEREG_REQUEST_MSG.
     */
    public FidoResult generateRequestMessageForDeRegistration() {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        if (fidoConfig == null) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        // Replaces the stored helper, so later parse or deregistration calls work with this one.
        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        Map<String, String> map = operationHelper.generateRequestMessageForDeRegistration(Constants.OperationType.REQ_DEREGISTRATION, Constants.getUserName());
        fidoResult.resultSparse.append(FidoResult.FidoResultKey.DEREG_REQUEST_MSG.value(), map);

        return fidoResult;
    }

    /**
     * Returns null unless the configuration is loaded with non-empty CODE and AAID. It then looks
     * up the certificate for groupId, scoped by companyCodeHash, through a newly stored helper.
     */
    public CertInfo getCertificateInfo(String groupId) {
        if (fidoConfig == null) {
            return null;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            return null;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            return null;
        }

        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        CertInfo certInfo = operationHelper.getUserCertificate(groupId, companyCodeHash);
        return certInfo;
    }

    /**
     * Same guards and helper replacement as getCertificateInfo, but it returns the whole
     * certificate list for groupId and the company hash.
     */
    public List<Cert> getUserCertificateList(String groupId) {
        if (fidoConfig == null) {
            return null;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            return null;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            return null;
        }

        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        List<Cert> userCertList = operationHelper.getUserCertificateList(groupId, companyCodeHash);
        return userCertList;
    }

    /**
     * Opens the database, looks up the auth record for the user name in Constants scoped by
     * companyCodeHash, and closes the database before returning.
     */
    public FidoAuthInfo getUserInfo() {
        DBHelper dbHelper = new DBHelper(mContext);
        FidoAuthInfo fidoAuthInfo = dbHelper.getFidoAuthInfoByUserName(Constants.getUserName(), companyCodeHash);
        dbHelper.close();
        return fidoAuthInfo;
    }

    /**
     * Reads the stored user verification value for groupId and the company hash, closing the
     * database before it returns.
     */
    public int getUserVerification(String groupId) {
        DBHelper dbHelper = new DBHelper(mContext);
        int userVerification = dbHelper.getUserVerification(groupId, companyCodeHash);
        dbHelper.close();
        return userVerification;
    }

    /**
     * Unlike the lookups, the delete is keyed only by the user name in Constants, without
     * companyCodeHash.
     */
    public boolean deleteRegUserName() {
        DBHelper dbHelper = new DBHelper(mContext);
        boolean ret = dbHelper.deleteFidoAuthInfoByUserName(Constants.getUserName());
        dbHelper.close();
        return ret;
    }

    /**
     * readLine strips line terminators and the lines are concatenated directly. For example, the
     * lines "{", "\"a\":1" and "}" become {"a":1}. It closes the passed stream and returns null
     * when nothing was read. InputStreamReader uses the default charset, which is UTF-8 on
     * Android.
     */
    private String readStreamAsString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            stringBuilder.append(str);
        }
        if (inputStream != null) { inputStream.close(); }
        if (stringBuilder.length() > 0) {
            return stringBuilder.toString();
        }

        return null;
    }

    /**
     * Does nothing for a null or empty message, and no handler is called. Authentication and
     * transaction confirmation share the authentication parser, and registration also gets the
     * context. Both of these post to requestParsingHandler, while the show-contents type posts to
     * contentParsingHandler. Other operation types send nothing, and operationHelper must already
     * be stored.
     */
    public void requestMessageResultParsing(String requestMessageResultMsg,
                                            Constants.OperationType operationType,
                                            Handler requestParsingHandler,
                                            Handler contentParsingHandler) {
        if (requestMessageResultMsg != null && !requestMessageResultMsg.isEmpty()) {
            Message msgObj = new Message();

            switch (operationType) {
                case REQ_AUTHENTICATION:
                case REQ_TRANSACTION_CONFIRMATION:
                    msgObj.obj = operationHelper.requestMessageResultParsingForAuthentication(requestMessageResultMsg, operationType);
                    requestParsingHandler.sendMessage(msgObj);
                    break;
                case REQ_REGISTRATION:
                    msgObj.obj = operationHelper.requestMessageResultParsingForRegistration(mContext, requestMessageResultMsg, operationType);
                    requestParsingHandler.sendMessage(msgObj);
                    break;
                case REQ_TRANSACTION_CONFIRMATION_SHOW_CONTENTS:
                    msgObj.obj = operationHelper.requestMessageResultParsingForTCContent(requestMessageResultMsg, operationType);
                    contentParsingHandler.sendMessage(msgObj);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Parses a server response with the stored helper and posts the result to
     * responseParsingHandler. Registration also passes companyCodeHash, so stored records are
     * scoped to the company. Other operation types send nothing, and unlike the request parser
     * this does no empty-string check.
     */
    public void responseMessageResultParsing(String responseMessageResultMgr,
                                             Constants.OperationType operationType,
                                             Handler responseParsingHandler) {

        Message msgObj = new Message();

        switch (operationType) {
            case REQ_AUTHENTICATION:
            case REQ_TRANSACTION_CONFIRMATION:
                msgObj.obj = operationHelper.responseMessageResultParsingForAuthentication(mContext,
                                                        responseMessageResultMgr,
                                                        operationType);
                responseParsingHandler.sendMessage(msgObj);
                break;
            case REQ_REGISTRATION:
                msgObj.obj = operationHelper.responseMessageResultParsingForRegistration(mContext,
                                                        responseMessageResultMgr,
                                                        companyCodeHash,
                                                        operationType);
                responseParsingHandler.sendMessage(msgObj);
                break;
            default:
                break;
        }
    }

    /**
     * Parses userVerification as a decimal int, keeps the low 16 bits and tests bits 0 through 10,
     * adding each set flag's value in ascending order. For example, "6" is binary 110 and yields
     * [2, 4]. "2049" is 0x801, which yields only [1] because bit 11 is not tested. A non-numeric
     * string throws NumberFormatException.
     */
    public List<Integer> getBioTypeList(String userVerification) {
        List<Integer> availUserVerificationList = new ArrayList<>();
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x1) > 0) {
            availUserVerificationList.add(1);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x2) > 0) {
            availUserVerificationList.add(2);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x4) > 0) {
            availUserVerificationList.add(4);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x8) > 0) {
            availUserVerificationList.add(8);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x10) > 0) {
            availUserVerificationList.add(16);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x20) > 0) {
            availUserVerificationList.add(32);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x40) > 0) {
            availUserVerificationList.add(64);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x80) > 0) {
            availUserVerificationList.add(128);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x100) > 0) {
            availUserVerificationList.add(256);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x200) > 0) {
            availUserVerificationList.add(512);
        }
        if (((Integer.parseInt(userVerification)&0xFFFF) & 0x400) > 0) {
            availUserVerificationList.add(1024);
        }

        return availUserVerificationList;
    }

    /**
     * Returns null when the response is empty, its status is not COMPLETE, the configuration is
     * incomplete, or no accepted entry matches the configured AAID.
     */
    public List<Integer> getListByCompareLicenseWithResponse(String responseMsg) {
        return parseUserVerificationResponse(responseMsg);
    }

    /**
     * First ensures a user name exists in Constants, then on Android M and later returns a
     * bio-changed error when the stored verification is 2 and the fingerprint set changed. It then
     * checks the configuration, stores a fresh helper, and builds either a transaction
     * confirmation or a plain authentication request. The request is stored under
     * AUTH_REQUEST_MSG.
     */
    public FidoResult generateRequestMessageForAuthentication(FidoProtocol fidoProtocolModel, String transactionDataFormat, String transactionContent) {
        if (fidoUtil == null) { fidoUtil = new FidoUtil(mContext); }

        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        this.transactionContent = transactionContent;

        if (Constants.getUserName() == null) {
            // The name is built only when none is set, as id + "_*" + service name, with "_*KF"
            // appended for service type 1. For example, id 7, service "bank" and type 1 give
            // "7_*bank_*KF".
            String userName = fidoProtocolModel.getServiceName();

            userName = "" + fidoProtocolModel.getId() + "_*" + userName;
            if (fidoProtocolModel.getServiceType() == 1) {
                userName = userName + "_*KF";
            }

            if (userName.length() > 0) {
                Constants.setUserName(userName);
            }
        }

        // The fingerprint-change check runs only on API level 23 (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fidoUtil != null) {
                int userVerificationCode = fidoUtil.getUserVerification(Constants.getUserName());
                if (userVerificationCode == 2) {
                    boolean isChangedFingerPrint = fidoUtil.getCheckFingerprintChanged(Constants.getUserName());
                    if (isChangedFingerPrint) {
                        if (Constants.getLibraryType() == 100) {
                            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.LT_BIO_INFO_HAS_BEEN_CHANGED.value());
                            fidoResult.setErrMessage("BIO_INFO_HAS_BEEN_CHANGED");
                        } else {
                            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.AT_BIO_INFO_HAS_BEEN_CHANGED.value());
                            fidoResult.setErrMessage("BIO_INFO_HAS_BEEN_CHANGED");
                        }
                        return fidoResult;
                    }
                }
            }
        }

        // These configuration checks come after the biometric check, so a changed fingerprint is
        // reported even when no configuration is loaded.
        if (fidoConfig == null) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        Constants.OperationType operationType = Constants.OperationType.REQ_AUTHENTICATION;
        Map<String, String> map = null;
        // A non-empty content selects REQ_TRANSACTION_CONFIRMATION. The field passed below equals
        // this parameter, because it was assigned at the start.
        if (transactionContent != null && !transactionContent.isEmpty()) {
            operationType = Constants.OperationType.REQ_TRANSACTION_CONFIRMATION;
            map = operationHelper.generateRequestMessageForTransactionConfirmation(operationType, Constants.getUserName(), transactionDataFormat, this.transactionContent);
        } else {
            map = operationHelper.generateRequestMessageForAuthentication(operationType, Constants.getUserName(), transactionDataFormat);
        }

        fidoResult.resultSparse.append(FidoResult.FidoResultKey.AUTH_REQUEST_MSG.value(), map);

        return fidoResult;
    }

    /**
     * Builds a registration request for the user name held in Constants, with the given mpin and
     * operation type, after the same configuration checks. The request map goes under
     * REG_REQUEST_MSG, and the fidoProtocolModel argument is not read.
     */
    public FidoResult generateRequestMessageForRegistration(FidoProtocol fidoProtocolModel, String mpin, Constants.OperationType operationType) {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        if (fidoConfig == null) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        Map<String, String> map = operationHelper.generateRequestMessageForRegistration(operationType, Constants.getUserName(), mpin);
        fidoResult.resultSparse.append(FidoResult.FidoResultKey.REG_REQUEST_MSG.value(), map);

        return fidoResult;
    }

    /**
     * Same behaviour as the no-argument deregistration generator. It uses the user name in
     * Constants and stores the request under DEREG_REQUEST_MSG.
     */
    public FidoResult generateRequestMessageForDeRegistration(FidoProtocol fidoProtocolModel) {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        if (fidoConfig == null) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        Map<String, String> map = operationHelper.generateRequestMessageForDeRegistration(Constants.OperationType.REQ_DEREGISTRATION, Constants.getUserName());
        fidoResult.resultSparse.append(FidoResult.FidoResultKey.DEREG_REQUEST_MSG.value(), map);

        return fidoResult;
    }

    /**
     * Group-based variant of the authentication generator: groupId takes the place of the
     * Constants user name. The fingerprint check is skipped when groupId is null, and the shared
     * error message is set once after the code is chosen.
     */
    public FidoResult generateRequestMessageForAuthentication(String groupId, String transactionDataFormat, String transactionContent) {
        if (fidoUtil == null) { fidoUtil = new FidoUtil(mContext); }

        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        this.transactionContent = transactionContent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fidoUtil != null && groupId != null) {
                int userVerificationCode = fidoUtil.getUserVerification(groupId);
                if (userVerificationCode == 2) {
                    boolean isChangedFingerPrint = fidoUtil.getCheckFingerprintChanged(groupId);
                    if (isChangedFingerPrint) {
                        if (Constants.getLibraryType() == 100) {
                            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.LT_BIO_INFO_HAS_BEEN_CHANGED.value());
                        } else {
                            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.AT_BIO_INFO_HAS_BEEN_CHANGED.value());
                        }
                        fidoResult.setErrMessage("BIO_INFO_HAS_BEEN_CHANGED");
                        return fidoResult;
                    }
                }
            }
        }

        if (fidoConfig == null) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        Constants.OperationType operationType = Constants.OperationType.REQ_AUTHENTICATION;
        Map<String, String> map = null;
        if (transactionContent != null && !transactionContent.isEmpty()) {
            operationType = Constants.OperationType.REQ_TRANSACTION_CONFIRMATION;
            map = operationHelper.generateRequestMessageForTransactionConfirmation(operationType, groupId, transactionDataFormat, this.transactionContent);
        } else {
            map = operationHelper.generateRequestMessageForAuthentication(operationType, groupId, transactionDataFormat);
        }

        fidoResult.resultSparse.append(FidoResult.FidoResultKey.AUTH_REQUEST_MSG.value(), map);

        return fidoResult;
    }

    /**
     * Group-based registration request. groupId replaces the Constants user name, and it has the
     * same configuration guards and REG_REQUEST_MSG key.
     */
    public FidoResult generateRequestMessageForRegistration(String groupId, String mpin, Constants.OperationType operationType) {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        if (fidoConfig == null) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        Map<String, String> map = operationHelper.generateRequestMessageForRegistration(operationType, groupId, mpin);
        fidoResult.resultSparse.append(FidoResult.FidoResultKey.REG_REQUEST_MSG.value(), map);

        return fidoResult;
    }

    /**
     * Group-based deregistration request for groupId, with the same guards and the
     * DEREG_REQUEST_MSG key.
     */
    public FidoResult generateRequestMessageForDeRegistration(String groupId) {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        if (fidoConfig == null) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
            fidoResult.setErrMessage("BAD CCFIDO PROTOCOL");
            return fidoResult;
        }

        operationHelper = new OperationHelper(mContext, fidoConfig.getCODE(), fidoConfig.getAAID());

        Map<String, String> map = operationHelper.generateRequestMessageForDeRegistration(Constants.OperationType.REQ_DEREGISTRATION, groupId);
        fidoResult.resultSparse.append(FidoResult.FidoResultKey.DEREG_REQUEST_MSG.value(), map);

        return fidoResult;
    }

    /**
     * Runs deregistration on the calling thread with the stored helper and companyCodeHash, then
     * posts the FidoResult to the handler. A null or empty groupId sends no message at all.
     */
    private void runDeRegistration(String groupId, Handler mHandler) {
        if (groupId != null && !groupId.isEmpty()) {
            FidoResult fidoResult = operationHelper.deRegistrationExecute(groupId, companyCodeHash);
            Message msgObj = new Message();
            msgObj.obj = fidoResult;
            mHandler.sendMessage(msgObj);
        }
    }

    public void deRegistrationExecute(String groupId, Handler mHandler) {
        runDeRegistration(groupId, mHandler);
    }

    /**
     * Parses the JSON response into RequestResultMsg with a plain Gson. Only a COMPLETE status
     * continues to the policy search, and any other outcome returns null.
     */
    private List<Integer> parseUserVerificationResponse(String responseMsg) {
        List<Integer> userVerificationList = null;
        if (responseMsg != null && !responseMsg.isEmpty()) {
            Gson gson = new Gson();
            RequestResultMsg requestResultMsg = gson.fromJson(responseMsg, RequestResultMsg.class);
            if (requestResultMsg != null) {
                if (requestResultMsg.getStatusCode() == Constants.ResponseStatusCode.COMPLETE.value()) {
                    userVerificationList = findAcceptedUserVerification(requestResultMsg.getUafRequest());
                }
            }
        }

        return userVerificationList;
    }

    /**
     * Walks each UAF request's "policy", which is a JSON string parsed again, then its "accepted"
     * array of arrays, looking for entries whose "aaid" contains the configured AAID. The matching
     * entry's userVerification becomes the bio type list. It returns null when the configuration
     * is incomplete or nothing matches.
     */
    private List<Integer> findAcceptedUserVerification(String uafRequestMsg) {
        List<Integer> availUserVerificationList = null;

        if (fidoConfig == null) {
            return null;
        }

        if (fidoConfig.getCODE() == null || fidoConfig.getCODE().isEmpty()) {
            return null;
        }

        if (fidoConfig.getAAID() == null || fidoConfig.getAAID().isEmpty()) {
            return null;
        }

        try {
            JSONArray uafRequestArray = new JSONArray(uafRequestMsg);
            for (int i = 0; i < uafRequestArray.length(); i++) {
                String policyStr = uafRequestArray.getJSONObject(i).getString("policy");
                if (policyStr != null && !policyStr.isEmpty()) {
                    JSONObject policy = new JSONObject(policyStr);
                    String acceptedStr = policy.getString("accepted");
                    JSONArray acceptedJA = new JSONArray(acceptedStr);
                    for (int indexAccepted = 0; indexAccepted < acceptedJA.length(); indexAccepted++) {
                        JSONArray acceptedJA2 = acceptedJA.getJSONArray(indexAccepted);
                        for (int indexAAIDDetail = 0; indexAAIDDetail < acceptedJA2.length(); indexAAIDDetail++) {
                            JSONObject aaidDetail = acceptedJA2.getJSONObject(indexAAIDDetail);
                            String aaid = aaidDetail.getString("aaid");
                            // This is a substring test, so any aaid text that includes the
                            // configured AAID counts as a match.
                            if (aaid.contains(fidoConfig.getAAID())) {
                                String userVerification = aaidDetail.getString("userVerification");
                                if (userVerification != null && !userVerification.isEmpty()) {
                                    // Each match overwrites the list, so when several entries
                                    // match, the last one walked decides the result.
                                    availUserVerificationList = getBioTypeList(userVerification);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // getString throws when a key is missing, which stops the walk here. A list found by
            // an earlier match is still returned.
            LogUtil.error(Fido.class.getSimpleName(), "JSONException occurred (" + e.getMessage() + ")");
        }

        return availUserVerificationList;
    }
}
