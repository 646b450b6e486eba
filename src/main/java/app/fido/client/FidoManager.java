/*
 * Coordinates a FIDO client from a license key, bundled configuration assets and stored biometric
 * state. processLicense validates a key and stores its fields in infoMap and companyHash.
 * loadConfig builds the CCFido configuration from two assets plus the license's company code. The
 * authenticate methods build a FidoClient and a request message, and the run methods then drive
 * that same client. loadConfig reads activity and infoMap, which processLicense sets, so
 * processLicense must run before any path that loads the configuration. State passes through the
 * fields of the shared instance and the static AppConstants.authMode and AppConstants.authKey.
 */
package app.fido.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.crypto.CertStore;

import app.fido.log.Logger;

import android.content.res.AssetManager;
import android.util.Base64;

import com.fendetra.ccia.ui.activity.FidoActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;

import errors.CryptoException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.fido.FidoClient;

import app.fido.passcode.SecurePrefs;

import app.registration.AppConstants;

import com.fendetra.fidota.common.CCFido;

import com.fendetra.fidota.model.FidoProtocol;


import license.LicenseVerifier;

public final class FidoManager {
    /**
     * Shared manager created by getInstance; the fields below are the state the methods hand to
     * one another.
     */
    public static FidoManager instance;
    /**
     * Log tag used for every error this class logs.
     */
    public final String tag = FidoManager.class.getSimpleName();
    /**
     * Configuration built by loadConfig. authenticate and the run methods fill it when it is still
     * null, while authenticateWithParams only reads it.
     */
    public CCFido config;
    /**
     * Set by each authenticate or authenticateWithParams call, replacing any earlier client, or
     * built by a run method when none exists; the run methods reuse whatever is here.
     */
    public FidoClient client;
    /**
     * Set by processLicense; supplies the assets, the SecurePrefs context and the FidoClient
     * context.
     */
    public FidoActivity activity;
    /**
     * License fields parsed by processLicense (BIOType, TypeInfo, TaInfo, CompanyCode, Result), or
     * null when parsing threw; loadConfig takes CompanyCode from it.
     */
    public HashMap infoMap;
    /**
     * Created on first use from activity by the two authenticate methods.
     */
    public SecurePrefs bioChecker;
    /**
     * Encoded digest of the licensed company code, set only when processLicense succeeds.
     */
    public String companyHash;
    /**
     * Last user id passed to an authenticate method; a null or empty value selects a registration
     * request instead of a confirmation request.
     */
    public String userId;

    /**
     * Splits a decimal string into the single-bit values it has set, checking bits 1 through 1024
     * from low to high, so "5" yields [1, 4] and "12" yields [4, 8]. Bits above 1024 are ignored,
     * a negative number such as "-1" sets all eleven, and a non-numeric string throws
     * NumberFormatException at the first parse.
     */
    public static ArrayList parseFlags(String value) {
        ArrayList flagList = new ArrayList();
        if ((Integer.parseInt(value) & 1) > 0) {
            flagList.add(1);
        }

        if ((Integer.parseInt(value) & 2) > 0) {
            flagList.add(2);
        }

        if ((Integer.parseInt(value) & 4) > 0) {
            flagList.add(4);
        }

        if ((Integer.parseInt(value) & 8) > 0) {
            flagList.add(8);
        }

        if ((Integer.parseInt(value) & 16) > 0) {
            flagList.add(16);
        }

        if ((Integer.parseInt(value) & 32) > 0) {
            flagList.add(32);
        }

        if ((Integer.parseInt(value) & 64) > 0) {
            flagList.add(64);
        }

        if ((Integer.parseInt(value) & 128) > 0) {
            flagList.add(128);
        }

        if ((Integer.parseInt(value) & 256) > 0) {
            flagList.add(256);
        }

        if ((Integer.parseInt(value) & 512) > 0) {
            flagList.add(512);
        }

        if ((Integer.parseInt(value) & 1024) > 0) {
            flagList.add(1024);
        }

        return flagList;
    }

    /**
     * Creates the shared manager on first use. The null check is repeated inside the synchronized
     * block, so only one manager is created.
     */
    public static FidoManager getInstance() {
        if (instance == null) {
            synchronized (FidoManager.class) {
                if (instance == null) {
                    instance = new FidoManager();
                }
            }
        }

        return instance;
    }

    /**
     * Reads the whole stream as text, joining lines with no separator, so "a\nb" becomes "ab". It
     * returns null for an empty stream, or when reading throws an IOException, which is logged. An
     * IOException while closing the readers in finally is not caught and reaches the caller, hence
     * the throws clause.
     */
    public final String readText(InputStream stream) throws IOException {
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        String text;

        try {
            streamReader = new InputStreamReader(stream);
            reader = new BufferedReader(streamReader);
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                builder.append(line);
            }

            // On the success path the caller's stream is closed here, so loadConfig need not close
            // it again after a successful read.
            if (stream != null) {
                stream.close();
            }

            // An empty result maps to null, which loadConfig treats as a missing configuration.
            if (builder.length() > 0) {
                text = builder.toString();
            } else {
                text = null;
            }
        } catch (IOException e) {
            Logger.error(tag, e.toString());
            text = null;
        } finally {
            if (streamReader != null) {
                streamReader.close();
            }

            if (reader != null) {
                reader.close();
            }
        }

        return text;
    }

    /**
     * Checks whether the biometric enrolment for authType changed, then builds a request message
     * for that type. The check only applies when the stored preference for authType equals 2; a
     * change yields one of two BIO_INFO_HAS_BEEN_CHANGED codes and no message. Otherwise a
     * configuration with non-empty CODE and AAID is required, and a new FidoClient replaces the
     * field, so later run calls act on this request.
     */
    public final FidoResult authenticate(String authType, String userId) {
        // Needs activity, set by processLicense, as the SecurePrefs context.
        if (bioChecker == null) {
            bioChecker = new SecurePrefs(activity);
        }

        // The result starts as success, and each failure branch overwrites its code and message.
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        this.userId = userId;
        SecurePrefs bioChecker = this.bioChecker;
        // A null authType skips the change check entirely and goes straight to building the
        // request.
        if (bioChecker != null
                && authType != null
                && bioChecker.getPrefInt(authType) == 2
                && this.bioChecker.isFingerprintChanged(authType)) {
            // authMode 100 selects the LT_ code and any other value the AT_ code; processLicense
            // sets 200, which gives the AT_ code.
            if (AppConstants.authMode == 100) {
                result.setErrCode(FidoErrorDefine.ErrorCode.LT_BIO_INFO_HAS_BEEN_CHANGED.value());
            } else {
                result.setErrCode(FidoErrorDefine.ErrorCode.AT_BIO_INFO_HAS_BEEN_CHANGED.value());
            }

            result.setErrMessage("BIO_INFO_HAS_BEEN_CHANGED");
        } else {
            // Loads the configuration only while it is null. A null return from loadConfig (empty
            // conf asset) leads to the BAD_FIDO_PROTOCOL_ERROR branch below.
            if (config == null) {
                config = loadConfig();
            }

            if (config != null
                    && config.getCODE() != null
                    && !config.getCODE().isEmpty()
                    && config.getAAID() != null
                    && !config.getAAID().isEmpty()) {
                // A new client is built on every call, discarding any earlier one held in client.
                client = new FidoClient(activity, config.getCODE(), config.getAAID());
                String currentUserId = this.userId;
                boolean hasUserId = true;
                // Null and empty user ids are treated the same: no user means a registration
                // request, otherwise a confirmation request for that user.
                if (currentUserId == null || currentUserId.isEmpty()) {
                    hasUserId = false;
                }

                HashMap reqMsg;
                if (hasUserId) {
                    reqMsg = client.buildConfirmationRequest(authType, this.userId);
                } else {
                    reqMsg = client.buildRegistrationRequest(authType);
                }

                // The message is stored in resultSparse under the AUTH_REQUEST_MSG key, where the
                // caller reads it.
                result.resultSparse.append(FidoResult.FidoResultKey.AUTH_REQUEST_MSG.value(), reqMsg);
                return result;
            } else {
                // Reached when the configuration is missing or has an empty CODE or AAID; the
                // result then carries no request message.
                result.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
                result.setErrMessage("BAD CCFIDO PROTOCOL");
            }
        }

        return result;
    }

    /**
     * Follows the same flow as authenticate, but the key for the biometric check and for the
     * request comes from the static AppConstants.authKey instead of a parameter. Unlike
     * authenticate, it doesn't load the configuration. config must already be set, or the call
     * returns BAD_FIDO_PROTOCOL_ERROR.
     */
    public final FidoResult authenticateWithParams(FidoProtocol authRequestInfo, String userId) {
        if (bioChecker == null) {
            bioChecker = new SecurePrefs(activity);
        }

        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        this.userId = userId;

        // The key is built only while authKey is null, so the first call's service fixes it for
        // every later call. Example: service name "svc", id "u1" and service type 1 give
        // "svc_*u1_*KF"; any other type gives "svc_*u1".
        if (AppConstants.authKey == null) {
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(authRequestInfo.getServiceName());
            keyBuilder.append("_*");
            keyBuilder.append(authRequestInfo.getId());
            if (authRequestInfo.getServiceType() == 1) {
                keyBuilder.append("_*KF");
            }

            String authKey = keyBuilder.toString();
            if (authKey.length() > 0) {
                AppConstants.authKey = authKey;
            }
        }

        // A changed enrolment returns at once with no request message, the same as in
        // authenticate.
        if (bioChecker != null
                && bioChecker.getPrefInt(AppConstants.authKey) == 2
                && bioChecker.isFingerprintChanged(AppConstants.authKey)) {
            FidoErrorDefine.ErrorCode errorCode;
            if (AppConstants.authMode == 100) {
                errorCode = FidoErrorDefine.ErrorCode.LT_BIO_INFO_HAS_BEEN_CHANGED;
            } else {
                errorCode = FidoErrorDefine.ErrorCode.AT_BIO_INFO_HAS_BEEN_CHANGED;
            }

            result.setErrCode(errorCode.value());
            result.setErrMessage("BIO_INFO_HAS_BEEN_CHANGED");
            return result;
        } else {
            if (config != null
                    && config.getCODE() != null
                    && !config.getCODE().isEmpty()
                    && config.getAAID() != null
                    && !config.getAAID().isEmpty()) {
                // As in authenticate, the new client replaces the field so the run methods use it.
                client = new FidoClient(activity, config.getCODE(), config.getAAID());
                String currentUserId = this.userId;
                boolean hasUserId = true;
                if (currentUserId == null || currentUserId.isEmpty()) {
                    hasUserId = false;
                }

                HashMap reqMsg;
                if (hasUserId) {
                    reqMsg = client.buildConfirmationRequest(AppConstants.authKey, this.userId);
                } else {
                    reqMsg = client.buildRegistrationRequest(AppConstants.authKey);
                }

                result.resultSparse.append(FidoResult.FidoResultKey.AUTH_REQUEST_MSG.value(), reqMsg);
            } else {
                result.setErrCode(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value());
                result.setErrMessage("BAD CCFIDO PROTOCOL");
            }

            return result;
        }
    }

    /**
     * Runs authentication on the existing client. If there is none, it builds one from the config.
     * A NoSuchAlgorithmException is logged and turns into an authentication failure result.
     */
    public final FidoResult runAuthentication() {
        FidoResult response = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        try {
            // A client left by an earlier authenticate call is reused as is, and no configuration
            // check is made in this case.
            if (client != null) {
                response = client.processAuthentication();
            } else {
                if (config == null) {
                    config = loadConfig();
                }

                // This fallback only requires CODE and AAID to be non-null, whereas the
                // authenticate methods also reject empty strings.
                if (config != null && config.getAAID() != null && config.getCODE() != null) {
                    // The client built here is stored, so the next run method reuses it.
                    client = new FidoClient(activity, config.getCODE(), config.getAAID());
                    response = client.processAuthentication();
                } else {
                    response = new FidoResult(
                            FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value(),
                            "FAILED TO FIDO AUTHENTICATION");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            String tag = this.tag;
            String msg = e.toString();
            Logger.error(tag, msg);
            response = new FidoResult(
                    FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value(),
                    "FAILED TO FIDO AUTHENTICATION");
        }

        return response;
    }

    /**
     * Same as runAuthentication but for the secondary step. A NoSuchAlgorithmException here also
     * turns into an authentication failure result.
     */
    public final FidoResult runAuthenticationSecondary() {
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");

        try {
            if (client != null) {
                // In this step the result comes from the client's processDeregistration.
                result = client.processDeregistration();
            } else {
                if (config == null) {
                    config = loadConfig();
                }

                if (config != null && config.getAAID() != null && config.getCODE() != null) {
                    client = new FidoClient(activity, config.getCODE(), config.getAAID());
                    result = client.processDeregistration();
                } else {
                    result = new FidoResult(
                            FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value(),
                            "FAILED TO FIDO AUTHENTICATION");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            String tag = this.tag;
            String msg = e.toString();
            Logger.error(tag, msg);
            result = new FidoResult(
                    FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value(),
                    "FAILED TO FIDO AUTHENTICATION");
        }

        return result;
    }

    /**
     * Runs registration on the existing client, or on one built from the config. Like the
     * authentication runners, a NoSuchAlgorithmException here turns into a registration failure
     * result.
     */
    public final FidoResult runRegistration() {
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        try {
            if (client != null) {
                result = client.processRegistration();
            } else {
                if (config == null) {
                    config = loadConfig();
                }

                // Same fallback rule as the authentication runners: a missing configuration, or a
                // null CODE or AAID, gives the registration failure result without building a
                // client.
                if (config != null && config.getAAID() != null && config.getCODE() != null) {
                    client = new FidoClient(activity, config.getCODE(), config.getAAID());
                    result = client.processRegistration();
                } else {
                    result = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(),
                            "FAILED TO FIDO REGISTRATION");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            String logTag = tag;
            String msg = e.toString();
            Logger.error(logTag, msg);
            result = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(),
                    "FAILED TO FIDO REGISTRATION");
        }

        return result;
    }

    /**
     * Runs processAuthenticationWithKey on the existing client, or on one built and stored from
     * the config when none exists. Failures, including a logged NoSuchAlgorithmException, use the
     * registration failure code and message.
     */
    public final FidoResult runRegistrationSecondary() {
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        try {
            if (client != null) {
                result = client.processAuthenticationWithKey();
            } else {
                if (config == null) {
                    config = loadConfig();
                }

                if (config != null && config.getAAID() != null && config.getCODE() != null) {
                    client = new FidoClient(activity, config.getCODE(), config.getAAID());
                    result = client.processAuthenticationWithKey();
                } else {
                    result = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION");
                }
            }
        } catch (NoSuchAlgorithmException e) {
            String logTag = tag;
            String msg = e.toString();
            Logger.error(logTag, msg);
            result = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION");
        }

        return result;
    }

    /**
     * Builds the configuration from two bundled assets. The JSON text of CCFido.conf becomes a
     * CCFido object, the raw bytes of CCFido.dat become its conf info, and the license's
     * CompanyCode becomes its CODE. A missing or empty conf text returns null. An IOException
     * returns whatever config holds at that point: the shared CCFido.getInstance() value if the
     * conf asset failed to open, or the parsed but unpublished object if CCFido.dat failed.
     */
    public final CCFido loadConfig() {
        // Starts from the shared instance and assigns the field at once, so an early IOException
        // leaves config pointing at it.
        config = CCFido.getInstance();
        InputStream inputStream = null;
        InputStream datStream = null;
        // the most recently opened asset stream, closed when loading fails
        InputStream openStream = null;
        String jsonString;

        try {
            AssetManager assets = activity.getAssets();
            inputStream = assets.open("CCFido.conf");
            openStream = inputStream;
            // readText closes inputStream on success, so the success path below only closes
            // datStream.
            jsonString = readText(inputStream);
            // HTML escaping affects only serialization, so for fromJson only the lenient setting
            // changes what is accepted.
            GsonBuilder mapperBuilder = new GsonBuilder();
            mapperBuilder.disableHtmlEscaping();
            mapperBuilder.setLenient();
            Gson mapper = mapperBuilder.create();
            if (jsonString != null && !jsonString.isEmpty()) {
                config = (CCFido) mapper.fromJson(jsonString, CCFido.class);
                // The second argument is an AssetManager access mode.
                datStream = assets.open("CCFido.dat", 3);
                openStream = datStream;
                // The byte count reported by available() is read in one read call; an empty asset
                // leaves the conf info unset.
                int available = datStream.available();
                if (available > 0) {
                    byte[] data = new byte[available];
                    datStream.read(data);
                    config.setConfInfo(data);
                }

                // CODE comes from the license, not the conf file, so infoMap must be non-null
                // here; a null map ends the load with a NullPointerException.
                config.setCODE((String) infoMap.get("CompanyCode"));
                config.resetAuthAttempts();
                // CCFido.current is published only after initialize() succeeds. If
                // initialize() throws, the catch closes the open stream and rethrows.
                CCFido.setUniqueInstance(config);
            }
        } catch (IOException e) {
            // An IOException is logged, and the open stream is closed before the current config is
            // returned.
            Logger.error(tag, e.toString());
            if (openStream != null) {
                try {
                    openStream.close();
                } catch (IOException closeError) {
                    Logger.error(tag, closeError.toString());
                }
            }
            return config;
        } catch (Throwable e) {
            // IOException is handled above, so only unchecked throwables reach here, and
            // rethrowing needs no throws clause.
            if (openStream != null) {
                try {
                    openStream.close();
                } catch (IOException closeError) {
                    Logger.error(tag, closeError.toString());
                }
            }
            throw e;
        }

        // Only an empty or missing conf text reaches this point without datStream having been
        // opened, so that case returns null before datStream is touched.
        if (jsonString == null || jsonString.isEmpty()) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error(tag, e.toString());
                }
            }
            return null;
        }

        try {
            datStream.close();
        } catch (IOException e) {
            Logger.error(tag, e.toString());
        }

        return config;
    }

    /**
     * Checks a license key in one of three modes and records what it carries. LicenseVerifier
     * decides whether the key is accepted; the fourth part is then split on "$" into an optional
     * expiry, BIOType, TypeInfo, TaInfo and CompanyCode. The parsed map goes to infoMap for
     * loadConfig. A success result needs Result SUCCESS, a non-empty CompanyCode and a computed
     * companyHash; every other outcome, including a null key, returns FIDO_LICENSE_CHECK_ERROR.
     */
    public final FidoResult processLicense(FidoActivity activity, String licenseKey, String userId, int mode) {
        // Stored first, so activity is set even when the key is rejected.
        this.activity = activity;
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
        if (licenseKey == null) {
            result.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
            result.setErrMessage("LICENSE ERROR");
            return result;
        } else {
            // Global mode read by the authenticate methods when they choose the
            // BIO_INFO_HAS_BEEN_CHANGED code; it is set for every non-null key, whatever mode is
            // passed.
            AppConstants.authMode = 200;
            LicenseVerifier verifier = new LicenseVerifier();
            String verifierTag = verifier.tag;

            HashMap licenseInfo;
            try {
                // Stays empty, with no Result entry, when parts is null or mode is not 100, 200 or
                // 300; that case ends in the license error below.
                licenseInfo = new HashMap();
                String[] parts = LicenseVerifier.parse(licenseKey);
                // The three mode branches differ only in the verifier call: 100 checks the parts
                // alone, while 200 and 300 also pass userId.
                if (parts != null && mode == 100) {
                    if (verifier.verify(activity, parts)) {
                        String infoText = parts[3];
                        if (infoText != null) {
                            // split drops trailing empty strings, and reading a missing field
                            // throws ArrayIndexOutOfBoundsException, which the handler below turns
                            // into a null map. Example: "FP$X$Y$" splits into three fields, so
                            // reading the company code fails. An empty first field makes
                            // substring(0, 1) throw, with the same result.
                            String[] fields = infoText.split("\\$");
                            boolean failed = false;
                            // a leading "T" carries an expiry date (yyyyMMdd) before the other fields
                            if (fields[0].substring(0, 1).equals("T")) {
                                // An expiry field is exactly "T" plus eight digits; any other
                                // length fails the license.
                                if (fields[0].length() == 9) {
                                    // A non-numeric date throws NumberFormatException, which is
                                    // caught below and leaves a null map.
                                    int expiryDate = Integer.parseInt(fields[0].substring(1, 9).trim());
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                                    // Both dates are yyyyMMdd numbers, so integer order matches
                                    // date order, as in 20240131 < 20240201. The check is
                                    // inclusive, so a license expiring today still passes.
                                    int today = Integer.parseInt(dateFormat.format(new Date()).trim());
                                    if (today <= expiryDate) {
                                        String bioType = fields[1];
                                        // Each of the four fields must be non-blank; a blank one
                                        // sets failed, but the other fields are still stored,
                                        // trimmed.
                                        if (bioType != null && !bioType.trim().isEmpty()) {
                                            licenseInfo.put("BIOType", fields[1].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String typeInfo = fields[2];
                                        if (typeInfo != null && !typeInfo.trim().isEmpty()) {
                                            licenseInfo.put("TypeInfo", fields[2].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String taInfo = fields[3];
                                        if (taInfo != null && !taInfo.trim().isEmpty()) {
                                            licenseInfo.put("TaInfo", fields[3].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String companyCode = fields[4];
                                        if (companyCode != null && !companyCode.trim().isEmpty()) {
                                            licenseInfo.put("CompanyCode", fields[4].trim());
                                        } else {
                                            failed = true;
                                        }

                                        // The map gets a Result entry on this path, and
                                        // processLicense later reads only Result and CompanyCode
                                        // from it.
                                        if (failed) {
                                            licenseInfo.put("Result", "FAIL");
                                        } else {
                                            licenseInfo.put("Result", "SUCCESS");
                                        }
                                    } else {
                                        licenseInfo.put("Result", "FAIL");
                                    }
                                } else {
                                    licenseInfo.put("Result", "FAIL");
                                }
                            } else {
                                // Without an expiry prefix, the fields start at index 0 and there
                                // is no date check.
                                String bioType = fields[0];
                                if (bioType != null && !bioType.trim().isEmpty()) {
                                    licenseInfo.put("BIOType", fields[0].trim());
                                } else {
                                    failed = true;
                                }

                                String typeInfo = fields[1];
                                if (typeInfo != null && !typeInfo.trim().isEmpty()) {
                                    licenseInfo.put("TypeInfo", fields[1].trim());
                                } else {
                                    failed = true;
                                }

                                String taInfo = fields[2];
                                if (taInfo != null && !taInfo.trim().isEmpty()) {
                                    licenseInfo.put("TaInfo", fields[2].trim());
                                } else {
                                    failed = true;
                                }

                                String companyCode = fields[3];
                                if (companyCode != null && !companyCode.trim().isEmpty()) {
                                    licenseInfo.put("CompanyCode", fields[3].trim());
                                } else {
                                    failed = true;
                                }

                                if (failed) {
                                    licenseInfo.put("Result", "FAIL");
                                } else {
                                    licenseInfo.put("Result", "SUCCESS");
                                }
                            }
                        } else {
                            licenseInfo.put("Result", "FAIL");
                        }
                    } else {
                        licenseInfo.put("Result", "FAIL");
                    }
                } else if (parts != null && mode == 200) {
                    // Same parsing as mode 100, after verifyForUser accepts the key for userId.
                    if (verifier.verifyForUser(activity, userId, parts)) {
                        licenseInfo = new HashMap();
                        String infoText = parts[3];
                        if (infoText != null) {
                            String[] fields = infoText.split("\\$");
                            boolean failed = false;
                            if (fields[0].substring(0, 1).equals("T")) {
                                if (fields[0].length() == 9) {
                                    int expiryDate = Integer.parseInt(fields[0].substring(1, 9).trim());
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                                    int today = Integer.parseInt(dateFormat.format(new Date()).trim());
                                    if (today <= expiryDate) {
                                        String bioType = fields[1];
                                        if (bioType != null && !bioType.trim().isEmpty()) {
                                            licenseInfo.put("BIOType", fields[1].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String typeInfo = fields[2];
                                        if (typeInfo != null && !typeInfo.trim().isEmpty()) {
                                            licenseInfo.put("TypeInfo", fields[2].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String taInfo = fields[3];
                                        if (taInfo != null && !taInfo.trim().isEmpty()) {
                                            licenseInfo.put("TaInfo", fields[3].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String companyCode = fields[4];
                                        if (companyCode != null && !companyCode.trim().isEmpty()) {
                                            licenseInfo.put("CompanyCode", fields[4].trim());
                                        } else {
                                            failed = true;
                                        }

                                        if (failed) {
                                            licenseInfo.put("Result", "FAIL");
                                        } else {
                                            licenseInfo.put("Result", "SUCCESS");
                                        }
                                    } else {
                                        licenseInfo.put("Result", "FAIL");
                                    }
                                } else {
                                    licenseInfo.put("Result", "FAIL");
                                }
                            } else {
                                String bioType = fields[0];
                                if (bioType != null && !bioType.trim().isEmpty()) {
                                    licenseInfo.put("BIOType", fields[0].trim());
                                } else {
                                    failed = true;
                                }

                                String typeInfo = fields[1];
                                if (typeInfo != null && !typeInfo.trim().isEmpty()) {
                                    licenseInfo.put("TypeInfo", fields[1].trim());
                                } else {
                                    failed = true;
                                }

                                String taInfo = fields[2];
                                if (taInfo != null && !taInfo.trim().isEmpty()) {
                                    licenseInfo.put("TaInfo", fields[2].trim());
                                } else {
                                    failed = true;
                                }

                                String companyCode = fields[3];
                                if (companyCode != null && !companyCode.trim().isEmpty()) {
                                    licenseInfo.put("CompanyCode", fields[3].trim());
                                } else {
                                    failed = true;
                                }

                                if (failed) {
                                    licenseInfo.put("Result", "FAIL");
                                } else {
                                    licenseInfo.put("Result", "SUCCESS");
                                }
                            }
                        } else {
                            licenseInfo.put("Result", "FAIL");
                        }
                    } else {
                        licenseInfo.put("Result", "FAIL");
                    }
                } else if (parts != null && mode == 300) {
                    // Same parsing again, after verifyForUserExtended accepts the key for userId.
                    if (verifier.verifyForUserExtended(activity, userId, parts)) {
                        licenseInfo = new HashMap();
                        String infoText = parts[3];
                        if (infoText != null) {
                            String[] fields = infoText.split("\\$");
                            boolean failed = false;
                            if (fields[0].substring(0, 1).equals("T")) {
                                if (fields[0].length() == 9) {
                                    int expiryDate = Integer.parseInt(fields[0].substring(1, 9).trim());
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                                    int today = Integer.parseInt(dateFormat.format(new Date()).trim());
                                    if (today <= expiryDate) {
                                        String bioType = fields[1];
                                        if (bioType != null && !bioType.trim().isEmpty()) {
                                            licenseInfo.put("BIOType", fields[1].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String typeInfo = fields[2];
                                        if (typeInfo != null && !typeInfo.trim().isEmpty()) {
                                            licenseInfo.put("TypeInfo", fields[2].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String taInfo = fields[3];
                                        if (taInfo != null && !taInfo.trim().isEmpty()) {
                                            licenseInfo.put("TaInfo", fields[3].trim());
                                        } else {
                                            failed = true;
                                        }

                                        String companyCode = fields[4];
                                        if (companyCode != null && !companyCode.trim().isEmpty()) {
                                            licenseInfo.put("CompanyCode", fields[4].trim());
                                        } else {
                                            failed = true;
                                        }

                                        if (failed) {
                                            licenseInfo.put("Result", "FAIL");
                                        } else {
                                            licenseInfo.put("Result", "SUCCESS");
                                        }
                                    } else {
                                        licenseInfo.put("Result", "FAIL");
                                    }
                                } else {
                                    licenseInfo.put("Result", "FAIL");
                                }
                            } else {
                                String bioType = fields[0];
                                if (bioType != null && !bioType.trim().isEmpty()) {
                                    licenseInfo.put("BIOType", fields[0].trim());
                                } else {
                                    failed = true;
                                }

                                String typeInfo = fields[1];
                                if (typeInfo != null && !typeInfo.trim().isEmpty()) {
                                    licenseInfo.put("TypeInfo", fields[1].trim());
                                } else {
                                    failed = true;
                                }

                                String taInfo = fields[2];
                                if (taInfo != null && !taInfo.trim().isEmpty()) {
                                    licenseInfo.put("TaInfo", fields[2].trim());
                                } else {
                                    failed = true;
                                }

                                String companyCode = fields[3];
                                if (companyCode != null && !companyCode.trim().isEmpty()) {
                                    licenseInfo.put("CompanyCode", fields[3].trim());
                                } else {
                                    failed = true;
                                }

                                if (failed) {
                                    licenseInfo.put("Result", "FAIL");
                                } else {
                                    licenseInfo.put("Result", "SUCCESS");
                                }
                            }
                        } else {
                            licenseInfo.put("Result", "FAIL");
                        }
                    } else {
                        licenseInfo.put("Result", "FAIL");
                    }
                }
            } catch (NullPointerException e) {
                // Any failure while verifying or parsing discards the whole map, so infoMap
                // becomes null and a later loadConfig fails at its CompanyCode lookup.
                Logger.error(verifierTag, e.toString());
                licenseInfo = null;
            } catch (Exception e) {
                Logger.error(verifierTag, e.toString());
                licenseInfo = null;
            }

            // Stored before the result is decided, so a failed license still replaces the previous
            // map.
            infoMap = licenseInfo;
            if (licenseInfo != null) {
                String resultValue = (String) licenseInfo.get("Result");
                // The comparison ignores case, though the parser above only writes upper-case
                // values.
                if (resultValue != null && resultValue.equalsIgnoreCase("SUCCESS")) {
                    String companyCode = (String) infoMap.get("CompanyCode");
                    if (companyCode != null && !companyCode.isEmpty()) {
                        // The code's bytes use the platform default charset. A 32-byte digest
                        // becomes 43 characters without padding.
                        try {
                            // flags 11: URL-safe, no padding, no line wrap
                            companyHash = Base64.encodeToString(
                                    CertStore.getInstance().digest("SHA-256", companyCode.getBytes()), 11);
                        } catch (CryptoException e) {
                            // A digest failure reports a license error, while infoMap keeps the
                            // parsed fields and companyHash keeps its previous value.
                            result.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                            result.setErrMessage("LICENSE ERROR");
                            return result;
                        }

                        // On success companyHash is set and the result keeps NO_ERROR.
                        return result;
                    }
                }
            }

            // Reached when the map is null, lacks a SUCCESS Result, or has an empty CompanyCode.
            result.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
            result.setErrMessage("LICENSE ERROR");
            return result;
        }
    }
}
