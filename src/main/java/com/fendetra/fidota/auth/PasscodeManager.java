/*
 * Builds an abstract passcode screen Activity. onCreate copies the launching Intent's extras into
 * a PasscodeModel. onResume creates the FidoUtil helper and the Fido instance, then reports error
 * 113 when the stored failure count has reached the maximum. The public passcode* methods route to
 * private create, verify, modify, register, delete and match routines, each switching on the
 * model's data mode: 10001 and 10002 keep the value in shared preferences under "SECURE_PASSCODE",
 * while 10011 and 10012 keep it in a "ccia" file under Constants.PASSCODE_PERMANENT_PATH, and
 * 10001 and 10011 first run it through setPasscodeEncrypt and Base64. Results go to the subclass's
 * onFIDOAuthenticationSuccess and onFIDOAuthenticationFailed; since mFidoUtil, fido and context
 * are assigned only in onResume, operations must run after the Activity has resumed.
 */
package com.fendetra.fidota.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Base64;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.Fido;
import com.fendetra.fidota.R;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.fendetra.fidota.model.PasscodeModel;
import com.fendetra.fidota.util.FileUtil;
import com.fendetra.fidota.util.LogUtil;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 자체 PASSCODE 인증 화면 클래스
 *
 */
public abstract class PasscodeManager extends Activity implements BioInterface {
    /**
     * Created in onCreate from the Intent extras; every passcode routine reads the user name, data
     * mode and limits from it. The read* helpers allow it to be null, while the other methods
     * assume onCreate has run.
     */
    private PasscodeModel passcodeModel;
    /**
     * Fetched in checkAuthLimit; sendAuthResponse uses it to build the registration or
     * authentication response message.
     */
    private Fido fido;
    /**
     * Assigned a new FidoUtil on every onResume and used for preference access, encryption and the
     * failure counters in all storage modes, so calls made before onResume find it null.
     */
    public FidoUtil mFidoUtil;
    /**
     * Set to this Activity in checkAuthLimit and passed to DBHelper and KeyPairProvider.
     */
    private Context context;

    /**
     * Sends the success response first, which finishes the Activity with its result, then clears
     * the user's failure counter: fido type 0 clears the plain counter, type 1 the cert counter,
     * and any other type clears nothing.
     */
    private void resetAuthFailedCount() {
        sendAuthResponse(true);
        if (Constants.getFidoType() == 0) {
            mFidoUtil.initPasscodeAuthenticationFailedCount(passcodeModel.getUserName());
        } else if (Constants.getFidoType() == 1) {
            mFidoUtil.initPasscodeCertAuthenticationFailedCount(passcodeModel.getUserName());
        }
    }

    /**
     * Falls back to 0 when onCreate has not yet built the model; the other read* helpers below use
     * the same null fallback (0 or false).
     */
    private int readOperationType() {
        int operationType = 0;
        if (passcodeModel != null) {
            operationType = passcodeModel.getOperationType();
        }
        return operationType;
    }

    private int readMaxErrorCount() {
        int maxErrorCount = 0;
        if (passcodeModel != null) {
            maxErrorCount = passcodeModel.getMaxErrorCount();
        }
        return maxErrorCount;
    }

    private boolean readPasscodeInDirectMode() {
        boolean passcodeInDirectMode = false;
        if (passcodeModel != null) {
            passcodeInDirectMode = passcodeModel.isPasscodeInDirectMode();
        }
        return passcodeInDirectMode;
    }

    private int readPasscodeType() {
        int passcodeType = 0;
        if (passcodeModel != null) {
            passcodeType = passcodeModel.getPasscodeType();
        }
        return passcodeType;
    }

    /**
     * Clears the stored passcode for the current data mode. The two preference modes overwrite
     * "SECURE_PASSCODE" with null and always report true, the two file modes return whatever
     * FileUtil.deleteFile gives for the passcode path, and any other mode returns false without
     * touching storage. Callers run this just before writing a replacement.
     */
    private boolean deletePasscode() {
        boolean ret = false;
        int passcodeDataMode = passcodeModel.getPasscodeDataMode();

        switch (passcodeDataMode) {
            case 10001:
            case 10002:
                mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", null);
                ret = true;
                break;
            case 10011:
            case 10012:
                String path = Constants.PASSCODE_PERMANENT_PATH;
                ret = FileUtil.deleteFile(path);
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Reads the model user's stored failure count: the cert counter when fido type is 1, the plain
     * counter for every other type.
     */
    private int readAuthFailedCount() {
        if (Constants.getFidoType() == 1) {
            return mFidoUtil.getPasscodeCertAuthenticationFailedCount(passcodeModel.getUserName());
        } else {
            return mFidoUtil.getPasscodeAuthenticationFailedCount(passcodeModel.getUserName());
        }
    }

    /**
     * Runs on each onResume and also initialises context, fido and mFidoUtil, so it must come
     * before any passcode operation. The limit is checked only when the NOT_MAX_AUTH_COUNT extra
     * was false. When isPasscodeInDirectMode is true, it applies only once a passcode is
     * registered for the data mode; otherwise it applies to every operation type except
     * REGISTRATION.
     */
    private void checkAuthLimit() {
        context = this;
        fido = Fido.getInstance();
        mFidoUtil = new FidoUtil(this);

        if (passcodeModel.isPasscodeInDirectMode()) {
            if (mFidoUtil.isRegisteredPasscode(passcodeModel.getPasscodeDataMode())) {
                if (!passcodeModel.isNotMaxAuthCount()) {
                    // Refreshes the model's error count from the stored counter so the comparison
                    // includes failures from earlier sessions.
                    passcodeModel.setErrorCount(readAuthFailedCount());
                    // Example: a maximum of 5 and a stored count of 5 gives 5 >= 5, so
                    // onFIDOAuthenticationFailed(113) fires as soon as the screen resumes.
                    if (passcodeModel.getErrorCount() >= getMaxErrorCount()) {
                        onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                    }
                }
            }
        } else {
            if (!passcodeModel.isNotMaxAuthCount()) {
                if (passcodeModel.getOperationType() != BioInterface.REGISTRATION) {
                    passcodeModel.setErrorCount(readAuthFailedCount());
                    if (passcodeModel.getErrorCount() >= getMaxErrorCount()) {
                        onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                    }
                }
            }
        }

    }

    /**
     * Entry point for subclasses once an operation succeeds; sendAuthResponse(true) finishes the
     * Activity, so nothing after this call should expect the screen to stay open.
     */
    public void afterOperationSuccess() {
        resetAuthFailedCount();
    }

    /**
     * Maps a FidoResult to a callback: NO_ERROR goes to onFIDOAuthenticationSuccess, any other
     * code to error 109. sendAuthResponse(false) runs first, but only the true branch of that
     * method acts.
     */
    protected void generateResponse(FidoResult fidoResult) {
        if (fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
            onFIDOAuthenticationSuccess();
        } else {
            sendAuthResponse(false);
            onFIDOAuthenticationFailed(109, "\ub4f1\ub85d\ub418\uc9c0 \uc54a\uc740 PASSCODE \uc785\ub2c8\ub2e4.");
        }
    }

    public int getFidoOperationType() {
        return readOperationType();
    }

    public int getMaxErrorCount() {
        return readMaxErrorCount();
    }

    public boolean getPasscodeInDirectMode() {
        return readPasscodeInDirectMode();
    }

    public int getPasscodeType() {
        return readPasscodeType();
    }

    public boolean getRegisteredPasscode(String passcode) {
        return isPasscodeVerified(passcode);
    }

    /**
     * Subclass hook taking a numeric code and message; the codes raised in this class are 109,
     * 112, 113 and 118.
     */
    @Override
    public abstract void onFIDOAuthenticationFailed(int errorCode, String error);

    /**
     * Subclass hook called after a successful verification or registration, and by
     * generateResponse on a NO_ERROR result.
     */
    @Override
    public abstract void onFIDOAuthenticationSuccess();

    @Override
    public void onBackPressed() {
        sendAuthResponse(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh model is built on each creation. Each extra is copied only when it differs from
        // its sentinel, so a missing extra leaves the PasscodeModel default.
        passcodeModel = new PasscodeModel();
        if (getIntent().getIntExtra("TYPE", 0) != 0) {
            passcodeModel.setOperationType(getIntent().getIntExtra("TYPE", 0));
        }

        // Because the read default is 5, a missing MAX_AUTH_COUNT still stores 5; only an explicit
        // 0 leaves the model's own default.
        if (getIntent().getIntExtra("MAX_AUTH_COUNT", 5) != 0) {
            passcodeModel.setMaxErrorCount(getIntent().getIntExtra("MAX_AUTH_COUNT", 5));
        }

        if (getIntent().getStringExtra("AUTH_TOKEN") != null) {
            passcodeModel.setAuthToken(getIntent().getStringExtra("AUTH_TOKEN"));
        }

        if (getIntent().getStringExtra("USER_NAME") != null) {
            passcodeModel.setUserName(getIntent().getStringExtra("USER_NAME"));
        }

        if (getIntent().getIntExtra("PASSCODE_TYPE", 0) != 0) {
            passcodeModel.setPasscodeType(getIntent().getIntExtra("PASSCODE_TYPE", 0));
        }

        // Same pattern: a missing PASSCODE_DATA_MODE yields 10001, so the encrypted
        // shared-preference path is the default.
        if (getIntent().getIntExtra("PASSCODE_DATA_MODE", 10001) != 0) {
            passcodeModel.setPasscodeDataMode(getIntent().getIntExtra("PASSCODE_DATA_MODE", 10001));
        }

        // These two flags are always copied and default to false, so the failure limit is enforced
        // unless NOT_MAX_AUTH_COUNT is true.
        passcodeModel.setPasscodeInDirectMode(getIntent().getBooleanExtra("PASSCODE_INDIRECT_MODE", false));
        passcodeModel.setNotMaxAuthCount(getIntent().getBooleanExtra("NOT_MAX_AUTH_COUNT", false));

        // The model is filled before super.onCreate, so it already exists while the framework
        // completes creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called after super.onResume, so the helpers are recreated and the limit is rechecked
        // each time the screen comes back to the foreground.
        checkAuthLimit();
    }

    public FidoResult passcodeAuthentication(String passcode) {
        return verifyPasscodeForResult(passcode);
    }


    /**
     * Writes the passcode for the model's user, replacing any stored value, and resets the failure
     * counter only on success.
     */
    public boolean passcodeCreation(String passcode) {
        return createPasscode(passcodeModel.getUserName(), passcode);
    }

    public boolean passcodeDeletion() {
        return deletePasscode();
    }

    /**
     * 두 PASSCODE 값을 사용자 개인키로 복호화한 뒤 해시가 일치하는지 비교한다
     *
     * @return 일치하면 true, 그렇지 않으면 false
     */
    public boolean passcodeMatchCheck(String serverPasscodeHash, String passcode) {
        // The user name comes from the model and selects which key pair matchPasscode loads.
        return matchPasscode(passcodeModel.getUserName(), serverPasscodeHash, passcode);
    }

    public boolean passcodeModification(String oldPasscode, String newPasscode) {
        return modifyPasscode(passcodeModel.getUserName(), oldPasscode, newPasscode);
    }

    public boolean passcodeRegistration(String passcode) {
        return registerPasscode(passcodeModel.getUserName(), passcode);
    }

    /**
     * Returns true on a match. On a mismatch, a failure callback has already fired and the counter
     * may have been pinned at the limit.
     */
    public boolean passcodeVerification(String passcode) {
        return verifyPasscode(passcodeModel.getUserName(), passcode);
    }

    /**
     * Ignored when onCreate has not yet created the model.
     */
    public void setPasscodeType(int passcodeType) {
        applyPasscodeType(passcodeType);
    }

    /**
     * The result starts as NO_ERROR and is replaced only on failure, when it carries
     * IS_FAILED_AUTHENTICATION_PINCODE_ERROR and the model's AUTH_TOKEN. On success the subclass
     * hears about it through onFIDOAuthenticationSuccess here. On failure verifyPasscode has
     * already called onFIDOAuthenticationFailed, so callers get both the callback and the returned
     * result.
     */
    private FidoResult verifyPasscodeForResult(String passcode) {
        FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS", null);
        boolean result = passcodeVerification(passcode);

        if (result) {
            onFIDOAuthenticationSuccess();
        } else {
            if (passcodeModel != null) {
                fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_AUTHENTICATION_PINCODE_ERROR.value(), "FAILED TO FIDO VERIFICATION (PIN VERIFICATION)", passcodeModel.getAuthToken());
            } else {
                fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_AUTHENTICATION_PINCODE_ERROR.value(), "FAILED TO FIDO VERIFICATION (PIN VERIFICATION)", null);
            }
        }

        return fidoResult;
    }

    /**
     * Compares the entered passcode with the one stored for the current data mode and, on a
     * mismatch, applies the failure-count rules at the end. A null stored value, an unknown mode
     * or a logged USToolkitException all count as a mismatch.
     */
    private boolean verifyPasscode(String userName, String passcode) {
        boolean result = false;
        int passcodeDataMode = passcodeModel.getPasscodeDataMode();
        String sharedPrefsAES;
        byte[] decryptedPasscode;
        String hashedPasscode;
        String hashedPasscodeByParam;
        byte[] sharedPrefsBytes;

        switch (passcodeDataMode) {
            case 10001:
                // In mode 10001 the stored value may be either the passcode hash or its Base64
                // ciphertext, so both comparisons are tried.
                sharedPrefsAES = mFidoUtil.getSharedPreferenceData("SECURE_PASSCODE");
                if (sharedPrefsAES != null) {
                    try {
                        hashedPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(passcode.getBytes());

                        // When the stored string equals the passcode hash, the match counts only
                        // after the value has been rewritten in encrypted form, so later checks
                        // take the decrypt path. If encryption or encoding yields null, control
                        // falls through to the decrypt comparison.
                        if (hashedPasscode != null && sharedPrefsAES.equals(hashedPasscode)) {
                            byte[] encryptedPasscodeBytes = mFidoUtil.setPasscodeEncrypt(userName, passcode);

                            if (encryptedPasscodeBytes != null) {
                                passcodeDeletion();

                                String encryptedPasscodeAES = Base64.encodeToString(encryptedPasscodeBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                                if (encryptedPasscodeAES != null) {
                                    mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", encryptedPasscodeAES);
                                    result = true;
                                }
                            }
                        }

                        if (!result) {
                            // Decodes with the same flags used on write (URL-safe, no padding, no
                            // wrap), decrypts with the user's key via setPasscodeDecrypt, and
                            // compares hashes of the decrypted and entered bytes rather than the
                            // strings.
                            sharedPrefsBytes = Base64.decode(sharedPrefsAES, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                            decryptedPasscode = mFidoUtil.setPasscodeDecrypt(userName, sharedPrefsBytes);

                            hashedPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(decryptedPasscode);
                            hashedPasscodeByParam = CertToolkitMgr.getInstance().cryptGenerateHASH(passcode.getBytes());

                            if (hashedPasscode != null && hashedPasscodeByParam != null && hashedPasscode.equals(hashedPasscodeByParam)) {
                                result = true;
                            }
                        }
                    } catch (USToolkitException ex) {
                        LogUtil.error(PasscodeManager.class.getSimpleName(), "USToolkitException occurred (" + ex.getMessage() + ")");
                    }
                }
                break;
            case 10002:
                sharedPrefsAES = mFidoUtil.getSharedPreferenceData("SECURE_PASSCODE");
                // Mode 10002 compares the stored string directly with the entered passcode; a null
                // on either side is a mismatch.
                if (sharedPrefsAES != null && passcode != null && sharedPrefsAES.equals(passcode)) {
                    result = true;
                }
                break;
            case 10011:
                try {
                    // Reads the "ccia" file under the permanent path, whose content is the Base64
                    // ciphertext written by createPasscode or registerPasscode. It is checked with
                    // the same decrypt-and-hash comparison as mode 10001.
                    String sharedPrefsExternalStorageAES = FileUtil.readFile(Constants.PASSCODE_PERMANENT_PATH, "ccia");

                    if (sharedPrefsExternalStorageAES != null) {
                        byte[] secureDataBytes = Base64.decode(sharedPrefsExternalStorageAES, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                        decryptedPasscode = mFidoUtil.setPasscodeDecrypt(userName, secureDataBytes);
                        hashedPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(decryptedPasscode);
                        hashedPasscodeByParam = CertToolkitMgr.getInstance().cryptGenerateHASH(passcode.getBytes());
                        if (hashedPasscode != null && hashedPasscodeByParam != null && hashedPasscode.equals(hashedPasscodeByParam)) {
                            result = true;
                        }
                    }
                } catch (USToolkitException ex) {
                    LogUtil.error(PasscodeManager.class.getSimpleName(), "USToolkitException occurred (" + ex.getMessage() + ")");
                }
                break;
            case 10012:
                // Mode 10012 keeps the passcode itself as file content, so a direct string
                // comparison is enough.
                String passcodeFromFile = FileUtil.readFile(Constants.PASSCODE_PERMANENT_PATH, "ccia");
                if (passcodeFromFile != null && passcode != null && passcodeFromFile.equals(passcode)) {
                    result = true;
                }
                break;
            default:
                break;
        }

        //인증 성공하지 않았을때 카운트 체크
        if (!result) {
            // With the limit switched off, every failure is reported as 112 and no counter is read
            // or written.
            if (passcodeModel.isNotMaxAuthCount()) {
                onFIDOAuthenticationFailed(112, "\ub4f1\ub85d\ub418\uc9c0 \uc54a\uc740 PASSCODE \uc785\ub2c8\ub2e4.");
            } else {
                // Example with a maximum of 5: a stored count of 4 gives 4 >= 4, so the counter is
                // set straight to 5 and 113 is reported; a stored count of 3 gives 109. In this
                // method the counter is written only when the limit is reached.
                passcodeModel.setErrorCount(readAuthFailedCount());
                if ((passcodeModel.getErrorCount() >= getMaxErrorCount() - 1)) {
                    setFailedCount(userName, getMaxErrorCount());
                    onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                } else {
                    onFIDOAuthenticationFailed(109, "\ub4f1\ub85d\ub418\uc9c0 \uc54a\uc740 PASSCODE \uc785\ub2c8\ub2e4.");
                }
            }
        }
        return result;
    }

    /**
     * Stores a new passcode for the current data mode, replacing the previous one, then resets the
     * user's failure counter (the cert counter when fido type is 1) only if the write succeeded.
     * It returns false for an unknown mode, a null encryption result or a logged
     * USToolkitException.
     */
    private boolean createPasscode(String userName, String passcode) {
        boolean result = false;
        String encryptedPasscode;
        String hashedPasscode;
        byte[] encryptedPasscodeBytes;

        try {
            int passcodeDataMode = passcodeModel.getPasscodeDataMode();

            switch (passcodeDataMode) {
                case 10001:
                    // Encrypts first so the existing value is cleared only once a replacement is
                    // ready.
                    encryptedPasscodeBytes = mFidoUtil.setPasscodeEncrypt(userName, passcode);

                    if (encryptedPasscodeBytes != null) {
                        encryptedPasscode = Base64.encodeToString(encryptedPasscodeBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                        if (encryptedPasscode != null) {
                            passcodeDeletion();
                            mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", encryptedPasscode);
                            result = true;
                        }
                    }
                    break;
                case 10002:
                    if (passcode != null) {
                        passcodeDeletion();
                        mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", passcode);
                        result = true;
                    }
                    break;
                case 10011:
                    encryptedPasscodeBytes = mFidoUtil.setPasscodeEncrypt(userName, passcode);

                    if (encryptedPasscodeBytes != null) {
                        passcodeDeletion();
                        encryptedPasscode = Base64.encodeToString(encryptedPasscodeBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                        if (encryptedPasscode != null) {
                            hashedPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(passcode.getBytes());
                            // The file name is the passcode hash plus ".ccia", while readers pass
                            // the same path and the "ccia" extension instead of a name.
                            result = FileUtil.writeFile(Constants.PASSCODE_PERMANENT_PATH, hashedPasscode + ".ccia", encryptedPasscode);
                        }
                    }
                    break;
                case 10012:
                    if (passcode != null) {
                        passcodeDeletion();
                        hashedPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(passcode.getBytes());
                        // Mode 10012 writes the passcode itself as content, under the same
                        // hash-based file name.
                        result = FileUtil.writeFile(Constants.PASSCODE_PERMANENT_PATH, hashedPasscode + ".ccia", passcode);
                    }
                    break;
                default:
                    break;
            }
        } catch (USToolkitException ex) {
            LogUtil.error(PasscodeManager.class.getSimpleName(), "USToolkitException occurred (" + ex.getMessage() + ")");
        }

        // Tying the reset to a successful write means a failed creation keeps the old failure
        // count.
        if (result) {
            if (Constants.getFidoType() == 1) {
                mFidoUtil.initPasscodeCertAuthenticationFailedCount(userName);
            } else {
                mFidoUtil.initPasscodeAuthenticationFailedCount(userName);
            }
        }

        return result;
    }

    /**
     * Works like createPasscode, but reports success to the subclass itself and does not clear the
     * previous value or reset the counter. When isPasscodeInDirectMode is true, it stores nothing
     * and only calls onFIDOAuthenticationSuccess. A USToolkitException is logged and reported as
     * 118.
     */
    private boolean registerPasscode(String userName, String passcode) {
        boolean result = false;

        String encryptedPasscode;
        String hashedPasscode;
        byte[] encryptedPasscodeBytes;

        // The finally block closes this helper on every exit, including the early returns inside
        // the switch.
        SQLiteOpenHelper dbHelper = new DBHelper(context);

        try {
            int passcodeDataMode = passcodeModel.getPasscodeDataMode();

            switch (passcodeDataMode) {
                case 10001:
                    encryptedPasscodeBytes = mFidoUtil.setPasscodeEncrypt(userName, passcode);

                    // A null encryption or encoding result returns false without calling either
                    // callback.
                    if (!passcodeModel.isPasscodeInDirectMode()) {
                        if (encryptedPasscodeBytes == null) {
                            return result;
                        }

                        encryptedPasscode = Base64.encodeToString(encryptedPasscodeBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                        if (encryptedPasscode == null) {
                            return result;
                        }

                        mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", encryptedPasscode);
                    }

                    // Reached either in direct mode or after the preference write; in both cases
                    // success is reported before returning true.
                    onFIDOAuthenticationSuccess();
                    result = true;
                    break;
                case 10002:
                    if (!passcodeModel.isPasscodeInDirectMode()) {
                        mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", passcode);
                    }

                    onFIDOAuthenticationSuccess();
                    result = true;
                    break;
                case 10011:
                    encryptedPasscodeBytes = mFidoUtil.setPasscodeEncrypt(userName, passcode);

                    if (passcodeModel.isPasscodeInDirectMode()) {
                        onFIDOAuthenticationSuccess();
                        result = true;
                    } else {
                        if (encryptedPasscodeBytes == null) {
                            return result;
                        }

                        encryptedPasscode = Base64.encodeToString(encryptedPasscodeBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                        if (encryptedPasscode == null) {
                            return result;
                        }

                        hashedPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(passcode.getBytes());
                        // In the file modes, success is reported only when FileUtil.writeFile
                        // returns true.
                        result = FileUtil.writeFile(Constants.PASSCODE_PERMANENT_PATH, hashedPasscode + ".ccia", encryptedPasscode);
                        if (result) {
                            onFIDOAuthenticationSuccess();
                        }
                    }
                    break;
                case 10012:
                    if (passcodeModel.isPasscodeInDirectMode()) {
                        onFIDOAuthenticationSuccess();
                        result = true;
                    } else {
                        hashedPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(passcode.getBytes());
                        result = FileUtil.writeFile(Constants.PASSCODE_PERMANENT_PATH, hashedPasscode + ".ccia", passcode);
                        if (result) {
                            onFIDOAuthenticationSuccess();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (USToolkitException ex) {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + ex.getMessage() + ")");
            onFIDOAuthenticationFailed(118, ex.getMessage());
        } finally {
            dbHelper.close();
        }

        return result;
    }

    /**
     * Decrypts both the server value and the entered passcode with the user's RSA private key from
     * KeyPairProvider, then hashes each plaintext and compares the hashes. Both arguments go in as
     * the raw bytes of the strings, not Base64-decoded. Any exception, including a null key pair
     * or argument, is logged and gives false.
     */
    private boolean matchPasscode(String userName, String serverPasscodeHash, String passcode) {
        boolean result = false;

        String hashedPasscodeByParam;


        KeyPair kp = null;
        try {
            KeyPairProvider provider = new KeyPairProvider();
            kp = provider.getKeyPair(context, userName);

            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            inputCipher.init(Cipher.DECRYPT_MODE, kp.getPrivate());
            byte[] paramBytes = inputCipher.doFinal(serverPasscodeHash.getBytes());
            String param = CertToolkitMgr.getInstance().cryptGenerateHASH(paramBytes);

            // Reuses the same Cipher: doFinal returns it to its initialised decrypt state, so the
            // second call needs no new init.
            byte[] passcodeBytes = inputCipher.doFinal(passcode.getBytes());
            hashedPasscodeByParam = CertToolkitMgr.getInstance().cryptGenerateHASH(passcodeBytes);

            if (param.equals(hashedPasscodeByParam)) {
                result = true;
            }
        } catch (USToolkitException ex) {
            LogUtil.error(PasscodeManager.class.getSimpleName(), "USToolkitException occurred (" + ex.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(PasscodeManager.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(PasscodeManager.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(PasscodeManager.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(PasscodeManager.class.getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(PasscodeManager.class.getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(PasscodeManager.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }

        return result;
    }

    /**
     * Replaces the stored passcode with newPasscode only after oldPasscode matches under the
     * current data mode's comparison. It returns false on a mismatch, an unknown mode or a logged
     * USToolkitException. Unlike verifyPasscode, it never calls a failure callback or touches the
     * failure counter.
     */
    private boolean modifyPasscode(String userName, String oldPasscode, String newPasscode) {
        boolean modifySuccess = false;
        int passcodeDataMode = passcodeModel.getPasscodeDataMode();
        String encryptedPasscode;
        byte[] encryptedPasscodeBytes;

        switch (passcodeDataMode) {
            case 10001:
                try {
                    String sharedPrefsPasscodeAES = mFidoUtil.getSharedPreferenceData("SECURE_PASSCODE");

                    if (sharedPrefsPasscodeAES != null) {
                        // As in verifyPasscode, a stored value equal to the old passcode's hash is
                        // accepted first and rewritten in encrypted form.
                        String encryptedPasscodeOld = CertToolkitMgr.getInstance().cryptGenerateHASH(oldPasscode.getBytes());
                        if (encryptedPasscodeOld != null && sharedPrefsPasscodeAES.equals(encryptedPasscodeOld)) {
                            byte[] newPasscodeBytesAES = mFidoUtil.setPasscodeEncrypt(userName, newPasscode);

                            if (newPasscodeBytesAES != null) {
                                passcodeDeletion();
                                String newPasscodeAES = Base64.encodeToString(newPasscodeBytesAES, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                                if (newPasscodeAES != null) {
                                    mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", newPasscodeAES);
                                    modifySuccess = true;
                                }
                            }
                        }
                        if (!modifySuccess) {
                            // Otherwise the stored ciphertext is decrypted and its hash compared
                            // with the old passcode's hash. newPasscode is encrypted before the
                            // check, so the old value is cleared only when a replacement exists.
                            byte[] decryptedOldPasscode = mFidoUtil.setPasscodeDecrypt(userName, Base64.decode(sharedPrefsPasscodeAES, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
                            String hashedStoredPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(decryptedOldPasscode);
                            encryptedPasscodeBytes = mFidoUtil.setPasscodeEncrypt(userName, newPasscode);

                            if (encryptedPasscodeBytes != null && hashedStoredPasscode != null && hashedStoredPasscode.equals(encryptedPasscodeOld)) {
                                passcodeDeletion();
                                encryptedPasscode = Base64.encodeToString(encryptedPasscodeBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                                if (encryptedPasscode != null) {
                                    mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", encryptedPasscode);
                                    modifySuccess = true;
                                }
                            }
                        }
                    }
                } catch (USToolkitException ex) {
                    LogUtil.error(PasscodeManager.class.getSimpleName(), "USToolkitException occurred (" + ex.getMessage() + ")");
                }
                break;
            case 10002:
                // Mode 10002 compares the old passcode with the preference string directly and
                // stores the new value as given.
                if (oldPasscode != null && oldPasscode.equals(mFidoUtil.getSharedPreferenceData("SECURE_PASSCODE"))) {
                    passcodeDeletion();
                    mFidoUtil.setSharedPreferenceData("SECURE_PASSCODE", newPasscode);
                    modifySuccess = true;
                }
                break;
            case 10011:
                try {
                    String hashedOldPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(oldPasscode.getBytes());
                    String path = Constants.PASSCODE_PERMANENT_PATH;
                    String storedPasscodeAES = FileUtil.readFile(path, "ccia");
                    // The file content is decoded, decrypted and hashed, and must equal the old
                    // passcode's hash before anything is deleted.
                    if (storedPasscodeAES != null && hashedOldPasscode != null
                            && hashedOldPasscode.equals(CertToolkitMgr.getInstance().cryptGenerateHASH(mFidoUtil.setPasscodeDecrypt(userName, Base64.decode(storedPasscodeAES, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP))))) {
                        encryptedPasscodeBytes = mFidoUtil.setPasscodeEncrypt(userName, newPasscode);

                        if (encryptedPasscodeBytes != null) {
                            passcodeDeletion();
                            encryptedPasscode = Base64.encodeToString(encryptedPasscodeBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                            if (encryptedPasscode != null) {
                                String encryptedNewPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(newPasscode.getBytes());
                                // The new file name is the new passcode's hash plus ".ccia",
                                // matching createPasscode.
                                modifySuccess = FileUtil.writeFile(path, encryptedNewPasscode + ".ccia", encryptedPasscode);
                            }
                        }
                    }
                } catch (USToolkitException ex) {
                    LogUtil.error(PasscodeManager.class.getSimpleName(), "USToolkitException occurred (" + ex.getMessage() + ")");
                }
                break;
            case 10012:
                // Mode 10012 compares the file content with oldPasscode as plain text and requires
                // both passcodes to be non-null.
                if (newPasscode != null && oldPasscode != null && oldPasscode.equals(FileUtil.readFile(Constants.PASSCODE_PERMANENT_PATH, "ccia"))) {
                    try {
                        passcodeDeletion();
                        String hashedNewPasscode = CertToolkitMgr.getInstance().cryptGenerateHASH(newPasscode.getBytes());
                        modifySuccess = FileUtil.writeFile(Constants.PASSCODE_PERMANENT_PATH, hashedNewPasscode + ".ccia", newPasscode);
                    } catch (USToolkitException ex) {
                        LogUtil.error(PasscodeManager.class.getSimpleName(), "USToolkitException occurred (" + ex.getMessage() + ")");
                    }
                }
                break;
            default:
                break;
        }

        return modifySuccess;
    }

    private boolean isPasscodeVerified(String passcode) {
        return passcodeVerification(passcode);
    }

    private void applyPasscodeType(int passcodeType) {
        if (passcodeModel != null) {
            passcodeModel.setPasscodeType(passcodeType);
        }
    }

    /**
     * Acts only for true. It builds the registration or authentication response, using the cert
     * variants when fido type is 1 and choosing by the model's operation type. It then finishes
     * with RESULT_OK and the REG_RESPONSE_MSG map as the "RESPONSE" extra, or with RESULT_CANCELED
     * if building fails. With false it returns without setting a result or finishing.
     */
    private void sendAuthResponse(boolean isSuccess) {
        if (isSuccess) {
            FidoResult fidoResult = null;

            if (Constants.getFidoType() == 1) {
                if (passcodeModel.getOperationType() == BioInterface.REGISTRATION) {
                    fidoResult = fido.generateResponseMessageForRegistrationCert();
                } else {
                    fidoResult = fido.generateResponseMessageForAuthenticationCert();
                }
            } else {
                if (passcodeModel.getOperationType() == BioInterface.REGISTRATION) {
                    fidoResult = fido.generateResponseMessageForRegistration();
                } else {
                    fidoResult = fido.generateResponseMessageForAuthentication();
                }
            }
            if (fidoResult != null && fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
                // Reads the value stored under REG_RESPONSE_MSG for both registration and
                // authentication and casts it to HashMap for the extra.
                Object object = fidoResult.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
                Intent intent = getIntent();
                // Reusing the launching Intent sends its original extras back together with
                // "RESPONSE".
                intent.putExtra("RESPONSE", (HashMap) object);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();
            }
        }
    }

    /**
     * Writes the user's failure counter. verifyPasscode uses it to pin the count at the maximum,
     * so the next checkAuthLimit reports 113.
     */
    private void setFailedCount(String userName, int count) {
        if (Constants.getFidoType() == 1) {
            mFidoUtil.setPasscodeCertAuthenticationFailedCount(userName, count);
        } else {
            mFidoUtil.setPasscodeAuthenticationFailedCount(userName, count);
        }
    }
}
