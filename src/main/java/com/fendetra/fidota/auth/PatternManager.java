/*
 * Drives a pattern-lock screen for FIDO registration and authentication. Concrete subclasses draw
 * the UI, call the public pattern* methods with the entered bytes, and receive outcomes through
 * the two abstract callbacks. onCreate copies intent extras into a PatternModel. onResume builds
 * the FidoUtil helper, the Fido instance and the context that every later store, compare and
 * response step depends on, then checks the stored failure count against the limit. The pattern
 * data mode chooses where the pattern lives (a shared preference key or a file under the permanent
 * path) and whether it passes through FidoUtil encryption or is kept as caller-supplied bytes that
 * are compared after RSA decryption with the device key pair. After a success,
 * afterOperationSuccess builds the FIDO response, returns it in the result intent and finishes the
 * activity.
 */
package com.fendetra.fidota.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.Fido;
import com.fendetra.fidota.R;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.fendetra.fidota.model.PatternModel;
import com.fendetra.fidota.util.FileUtil;
import com.fendetra.fidota.util.LogUtil;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Manage FIDO Pattern Event
 */
public abstract class PatternManager extends Activity implements BioInterface {
    /**
     * Called on success; registerPattern, buildAuthenticationResult and generateResponse invoke it
     * directly.
     */
    @Override
    public abstract void onFIDOAuthenticationSuccess();
    /**
     * Receives a numeric code and a message; this class sends codes 109, 112, 113 and 118 from its
     * own paths.
     */
    @Override
    public abstract void onFIDOAuthenticationFailed(int nResultCode, String resultMessage);

    /**
     * Built in onCreate from the intent extras; the read* helpers tolerate null, but the store and
     * compare methods dereference it without a check.
     */
    private PatternModel patternModel;
    /**
     * Assigned in checkAuthLimit, which runs from onResume; returnResponse uses it, so a response
     * can only be built after the first resume.
     */
    private Fido fido;
    /**
     * Also set in checkAuthLimit; matchPatterns passes it to the key pair provider to load the
     * device key pair.
     */
    private Context context;

    /**
     * Recreated and re-initialised with initPattern on every onResume; it supplies the storage,
     * encryption and failure-count operations used throughout.
     */
    public FidoUtil mFidoUtil;

    /**
     * Reset Pattern Authentication FailedCount
     */
    private void resetAuthFailedCount() {
        // The response is built and returned first, and that calls finish(); the count reset below
        // still runs because finish() only schedules the activity to close.
        returnResponse(true);
        // Only FIDO types 0 and 1 are reset here; any other type leaves the stored count
        // unchanged.
        if ( Constants.getFidoType() == 0 ) {
            mFidoUtil.initPatternAuthenticationFailedCount(patternModel.getUserName());
        } else if ( Constants.getFidoType() == 1 ) {
            mFidoUtil.initPatternCertAuthenticationFailedCount(patternModel.getUserName());
        }
    }

    /**
     * Each read* helper returns a neutral default (0 or false) when onCreate has not yet built the
     * model.
     */
    private int readOperationType(){
        if ( patternModel != null ) {
            return patternModel.getOperationType();
        }
        return 0;
    }

    private int readMaxErrorCount() {
        if ( patternModel != null ) {
            return patternModel.getMaxErrorCount();
        }
        return 0;
    }

    private boolean readPatternInDirectMode() {
        if ( patternModel != null ) {
            return patternModel.isPatternInDirectMode();
        }
        return false;
    }

    private int readPatternType() {
        if ( patternModel != null ) {
            return patternModel.getPatternType();
        }
        return 0;
    }

    /**
     * Delete Pattern Data
     * @return TRUE : Successful
     */
    private boolean deletePattern() {
        // Modes 10001 and 10002 keep the pattern under the SECURE_PATTERN preference key, so
        // deletion writes null there and reports true. Modes 10011 and 10012 keep it as a file,
        // and the result is whatever the file deletion returns. Any other mode deletes nothing and
        // returns false.
        boolean bRet = false;
        switch ( patternModel.getPatternDataMode () ) {
            case 10001 :
            case 10002 :
                mFidoUtil.setSharedPreferenceData("SECURE_PATTERN", null);
                bRet = true;
                break;

            case 10011 :
            case 10012 :
                bRet = FileUtil.deleteFile(Constants.PATTERN_PERMANENT_PATH);
                break;

        }
        return bRet;
    }

    /**
     * Read Pattern Authentication FailedCount
     * @return Failed Count
     */
    private int readFailedAuthCount() {
        // Type 1 reads the cert counter; every other type, including 0, reads the plain pattern
        // counter.
        if ( Constants.getFidoType() == 1 ) {
            return mFidoUtil.getPatternCertAuthenticationFailedCount(patternModel.getUserName());
        } else {
            return mFidoUtil.getPatternAuthenticationFailedCount(patternModel.getUserName());
        }
    }


    /**
     * Check FIDO Authentication Failed Count
     */
    private void checkAuthLimit() {
        // Runs on every onResume. These assignments must happen before any store, compare or
        // response method runs, since those use fido, context and mFidoUtil.
        fido = Fido.getInstance();
        context = PatternManager.this ;

        mFidoUtil = new FidoUtil(this);
        mFidoUtil.initPattern();
        // In direct mode the limit is checked only when a pattern is already registered for the
        // current data mode.
        if ( patternModel.isPatternInDirectMode () == true ) {
            if ( mFidoUtil.isRegisteredPattern(patternModel.getPatternDataMode()) == true ) {
                // When isNotMaxAuthCount is true, the failure limit is skipped entirely.
                if( patternModel.isNotMaxAuthCount() == false) {
                    patternModel.setErrorCount(readFailedAuthCount());
                    // Example: with MAX_AUTH_COUNT 5 and a stored count of 5, code 113 is
                    // reported. The method neither returns early nor finishes here, so the
                    // subclass decides what the screen does next.
                    if ( patternModel.getErrorCount() >= getMaxErrorCount() ) {
                        onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                    }
                }
            }
        } else {
            if ( patternModel.isNotMaxAuthCount() == false) {
                // Outside direct mode, registration operations skip the check; every other
                // operation type is checked.
                if (patternModel.getOperationType() != BioInterface.REGISTRATION) {
                    patternModel.setErrorCount(readFailedAuthCount());
                    if (patternModel.getErrorCount() >= getMaxErrorCount()) {
                        onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                    }
                }
            }
        }
    }

    /**
     * Call after a successful operation. It returns the FIDO response, closes the activity and
     * clears the user's failure count.
     */
    public void afterOperationSuccess() {
        resetAuthFailedCount();
    }

    protected void generateResponse(FidoResult fidoResult) {
        // Any error code other than NO_ERROR is reported as code 109. returnResponse(false) sets
        // no result, so only the callback signals the failure.
        if ( fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value() ) {
            onFIDOAuthenticationSuccess();
        } else {
            returnResponse(false);
            onFIDOAuthenticationFailed ( 109 , "등록되지 않은 PATTERN 입니다." );
        }
    }

    /**
     * The public getters expose model values through the null-tolerant read* helpers.
     */
    public int getFidoOperationType() {
        return readOperationType();
    }

    public int getMaxErrorCount() {
        return readMaxErrorCount();
    }

    public boolean getPatternInDirectMode() {
        return readPatternInDirectMode();
    }

    public int getPatternType() {
        return readPatternType();
    }

    @Override
    public void onBackPressed() {
        returnResponse(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model is filled before super.onCreate, so a subclass sees the extras as soon as its
        // own super.onCreate call returns.
        patternModel = new PatternModel();

        // An extra equal to 0 is treated as absent and leaves the model's own default in place.
        if ( getIntent().getIntExtra("TYPE", 0) != 0 ) {
            patternModel.setOperationType ( getIntent().getIntExtra("TYPE", 0) );
        }
        // MAX_AUTH_COUNT defaults to 5 when missing; an explicit 0 is skipped, so the limit cannot
        // be set to 0 through the intent.
        if ( getIntent().getIntExtra("MAX_AUTH_COUNT", 5) != 0 ) {
            patternModel.setMaxErrorCount(getIntent().getIntExtra("MAX_AUTH_COUNT", 5));
        }
        if ( getIntent().getStringExtra("AUTH_TOKEN") != null ) {
            patternModel.setAuthToken(getIntent().getStringExtra("AUTH_TOKEN"));
        }
        if (getIntent().getStringExtra("USER_NAME") != null ) {
            patternModel.setUserName(getIntent().getStringExtra("USER_NAME"));
        }
        if ( getIntent().getIntExtra("PATTERN_TYPE", 0) != 0 ) {
            patternModel.setPatternType(getIntent().getIntExtra("PATTERN_TYPE", 0));
        }
        // PATTERN_DATA_MODE defaults to 10001, which stores a FidoUtil-encrypted pattern under the
        // SECURE_PATTERN preference.
        if ( getIntent().getIntExtra("PATTERN_DATA_MODE", 10001) != 0 ) {
            patternModel.setPatternDataMode(getIntent().getIntExtra("PATTERN_DATA_MODE", 10001));
        }
        // 패턴 다이렉트 모드 사용 여부
        patternModel.setPatternInDirectMode( getIntent().getBooleanExtra("PATTERN_INDIRECT_MODE", false));
        // 최대 실패 횟수 미사용 여부
        patternModel.setNotMaxAuthCount ( getIntent().getBooleanExtra("NOT_MAX_AUTH_COUNT",false));

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // The limit check runs on each resume, so returning to the screen re-reads the stored
        // failure count.
        super.onResume();
        checkAuthLimit();
    }


    /**
     * Verifies the pattern and wraps the outcome in a FidoResult; failure callbacks come from
     * verifyPatternData.
     */
    public FidoResult patternAuthentication(byte[] pattern) {
        return buildAuthenticationResult ( pattern );
    }

    /**
     * Replaces any existing pattern and, on success, resets the failure count; no callback is
     * sent.
     */
    public boolean patternCreation(byte[] pattern) {
        return createPattern ( patternModel.getUserName(), pattern );
    }

    public boolean patternDeletion() {
        return deletePattern();
    }

    /**
     * Both arguments are read according to the data mode. They are hashed directly for 10001 and
     * 10011, and RSA-decrypted first for 10002 and 10012.
     */
    public boolean patternMatchCheck(byte[] encPattern1, byte[] encPattern2) {
        return matchPatterns ( encPattern1, encPattern2 );
    }

    /**
     * Succeeds only if prevPattern matches the stored pattern.
     */
    public boolean patternModification(byte[] prevPattern, byte[] newPattern) {
        return modifyPattern ( patternModel.getUserName(), prevPattern, newPattern );
    }

    /**
     * Unlike patternCreation, registration neither deletes the old pattern nor resets the failure
     * count, and it reports success through the callback.
     */
    public boolean patternRegistration(byte[] pattern) {
        return registerPattern ( patternModel.getUserName(), pattern );
    }

    /**
     * Reports failure through the callback itself, including the limit handling.
     */
    public boolean patternVerification(byte[] pattern) {
        return verifyPatternData ( patternModel.getUserName(), pattern );
    }

    public void setPatternType(int patternType) {
        storePatternType(patternType);
    }

    /**
     * Regist Pattern Data
     * @param userName  User Name
     * @param pattern   Pattern Data
     * @return True : Successful
     */
    private boolean registerPattern(String userName, byte[] pattern) {
        boolean bRet = false;
        try {
            // Modes 10001 and 10011 encrypt with FidoUtil before storing, while 10002 and 10012
            // store the caller's bytes as they are. Modes 10001 and 10002 use the SECURE_PATTERN
            // preference; 10011 and 10012 use a file.
            int patternDataMode = patternModel.getPatternDataMode();
            byte[] ePattern = null;
            String newPattern = null, hashPattern = null;

            switch (patternDataMode) {
                case 10001:
                    // Encryption happens even in direct mode, but its result is stored only in the
                    // other branch.
                    ePattern = mFidoUtil.setPatternEncrypt(pattern);
                    // In direct mode nothing is persisted, and registration reports success right
                    // away.
                    if (patternModel.isPatternInDirectMode() == false) {
                        if (ePattern == null) return bRet;
                        // URL-safe Base64 without wrapping or padding. Every reader decodes with
                        // the same flags, so changing them here makes stored patterns unreadable.
                        newPattern = Base64.encodeToString (ePattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                        if ( newPattern == null ) return bRet;
                        mFidoUtil.setSharedPreferenceData("SECURE_PATTERN", newPattern);
                        bRet = true;
                        onFIDOAuthenticationSuccess();
                    } else {
                        bRet = true;
                        onFIDOAuthenticationSuccess();
                    }
                    break;

                case 10011:
                    ePattern = mFidoUtil.setPatternEncrypt(pattern);
                    if (patternModel.isPatternInDirectMode() == false) {
                        if (ePattern == null) return bRet;
                        newPattern = Base64.encodeToString (ePattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                        if ( newPattern == null ) return bRet;
                        // The file name is the hash of the plain pattern plus .ccia. Readers pass
                        // only the directory and the ccia extension, not the hash-based name.
                        hashPattern = CertToolkitMgr.getInstance().cryptGenerateHASH(pattern);
                        bRet = FileUtil.writeFile(Constants.PATTERN_PERMANENT_PATH, hashPattern + ".ccia", newPattern);
                        // Success is reported only when the file write returned true.
                        if ( bRet ) onFIDOAuthenticationSuccess();
                    } else {
                        bRet = true;
                        onFIDOAuthenticationSuccess();
                    }
                    break;

                case 10002:
                    // matchPatterns RSA-decrypts stored values in this mode, so the bytes passed
                    // in must be ciphertext for the device key pair.
                    newPattern = Base64.encodeToString (pattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                    if ( newPattern == null ) return bRet;
                    if (patternModel.isPatternInDirectMode() == false) {
                        mFidoUtil.setSharedPreferenceData("SECURE_PATTERN", newPattern);
                        bRet = true;
                        onFIDOAuthenticationSuccess();
                    } else {
                        bRet = true;
                        onFIDOAuthenticationSuccess();
                    }
                    break;

                case 10012:
                    newPattern = Base64.encodeToString (pattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                    if ( newPattern == null ) return bRet;
                    if (patternModel.isPatternInDirectMode() == false) {
                        hashPattern = CertToolkitMgr.getInstance().cryptGenerateHASH(pattern);
                        bRet = FileUtil.writeFile(Constants.PATTERN_PERMANENT_PATH, hashPattern + ".ccia", newPattern);
                        if ( bRet ) onFIDOAuthenticationSuccess();
                    } else {
                        bRet = true;
                        onFIDOAuthenticationSuccess();
                    }
                    break;
            }
        } catch (USToolkitException e) {
            LogUtil.error ( PatternManager.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            // Toolkit failures, such as hashing in modes 10011 and 10012, are reported as code
            // 118, and the method returns false.
            onFIDOAuthenticationFailed ( 118 , e.getMessage() );
        }

        return bRet;
    }


    /**
     * Verify Pattern Data
     * @param userName  User Name
     * @param pattern   Pattern Data
     * @return True : Successful
     */
    private boolean verifyPatternData(String userName, byte[] pattern) {
        boolean bRet = false;
        try {
            int patternDataMode = patternModel.getPatternDataMode();
            // Each mode reads the stored value from where registration wrote it, decodes it and
            // compares it with the input. A missing stored value leaves bRet false and falls into
            // the failure handling below.
            switch ( patternDataMode ) {
                case 10001:
                    String ePattern = mFidoUtil.getSharedPreferenceData("SECURE_PATTERN");
                    if ( ePattern != null ){
                        byte[] dPattern = Base64.decode (ePattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        // FidoUtil decryption gives back the plain pattern, and equality is
                        // checked on the hashes of the two plain values.
                        dPattern = mFidoUtil.setPatternDecrypt(dPattern);
                        String pattern1 = CertToolkitMgr.getInstance().cryptGenerateHASH(dPattern);
                        String pattern2 = CertToolkitMgr.getInstance().cryptGenerateHASH(pattern);
                        // A null hash on either side leaves bRet false.
                        if (pattern1 != null && pattern2 != null) {
                            if ( pattern1.equals (pattern2) ) {
                                bRet = true;
                            } else {
                                bRet = false;
                            }
                        }
                    }
                    break;

                case 10011:
                    ePattern = FileUtil.readFile(Constants.PATTERN_PERMANENT_PATH, "ccia");
                    if ( ePattern != null ) {
                        byte[] dPattern = Base64.decode(ePattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        dPattern = mFidoUtil.setPatternDecrypt(dPattern);
                        String pattern1 = CertToolkitMgr.getInstance().cryptGenerateHASH(dPattern);
                        String pattern2 = CertToolkitMgr.getInstance().cryptGenerateHASH(pattern);
                        if (pattern1 != null && pattern2 != null) {
                            if ( pattern1.equals ( pattern2 ) ) {
                                bRet = true;
                            } else {
                                bRet = false;
                            }
                        }
                    }
                    break;

                case 10002:
                    ePattern = mFidoUtil.getSharedPreferenceData("SECURE_PATTERN");
                    if ( ePattern != null ) {
                        byte[] dPattern = Base64.decode ( ePattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                        if ( dPattern != null ) {
                            // In these modes both the stored and the entered bytes are ciphertext,
                            // so the comparison goes to matchPatterns, which decrypts each one
                            // before hashing.
                            bRet = patternMatchCheck ( dPattern, pattern );
                        }
                    }
                    break;

                case 10012:
                    ePattern = FileUtil.readFile(Constants.PATTERN_PERMANENT_PATH, "ccia");
                    if ( ePattern != null ) {
                        byte[] dPattern = Base64.decode ( ePattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                        if ( dPattern != null ) {
                            bRet = patternMatchCheck ( dPattern, pattern );
                        }
                    }
                    break;
            }
        } catch (USToolkitException e) {
            LogUtil.error(PatternManager.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            // Toolkit failures count as a mismatch and go through the same failure reporting.
            bRet = false;
        }

        if ( !bRet ) {
            // With the limit disabled, a mismatch is always reported as code 112, and no count is
            // read or written.
            if( patternModel.isNotMaxAuthCount() == true) {
                onFIDOAuthenticationFailed(112, "등록되지 않은 PATTERN 입니다.");
            } else {
                // The stored count is read here, not incremented. Example with max 5: a stored
                // count of 4 meets 5 - 1, so the count is written as 5 and code 113 is sent; a
                // count of 3 gives code 109.
                patternModel.setErrorCount(readFailedAuthCount());
                if (patternModel.getErrorCount() >= getMaxErrorCount () - 1) {
                    storeFailedAuthCount(userName, getMaxErrorCount());
                    onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                } else {
                    onFIDOAuthenticationFailed(109, "등록되지 않은 PATTERN 입니다.");
                }
            }
        }
        return bRet;
    }


    /**
     * Generate Authentication Result
     * @param pattern Pattern Data
     * @return FIDO Response
     */
    private FidoResult buildAuthenticationResult(byte[] pattern)
    {
        // Starts as a success result and is replaced only on failure. On success the success
        // callback fires here; on failure, verifyPatternData has already sent the failure
        // callback.
        FidoResult result = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS", null);
        if ( patternVerification(pattern) == true ) {
            onFIDOAuthenticationSuccess();
        } else {
            if ( patternModel != null ) {
                // The failure result carries the AUTH_TOKEN extra taken from the launching intent.
                result = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_AUTHENTICATION_PINCODE_ERROR.value(), "FAILED TO FIDO VERIFICATION (PIN VERIFICATION)", patternModel.getAuthToken());
            } else {
                result = new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_AUTHENTICATION_PINCODE_ERROR.value(), "FAILED TO FIDO VERIFICATION (PIN VERIFICATION)", null);
            }
        }

        return result;
    }

    /**
     * Create Pattern Data
     * @param userName  User Name
     * @param pattern   Pattern Data
     * @return TRUE : Successful
     */
    private boolean createPattern(String userName, byte[] pattern) {
        boolean bRet = false;
        try {
            int patternDataMode = patternModel.getPatternDataMode();
            byte [] ePattern = null;
            String newPattern = null, hashPattern = null;

            // Each branch removes the existing pattern before writing the new one. Failure counts
            // are reset below only if the write succeeded.
            switch ( patternDataMode ) {
                case 10001:
                    ePattern = mFidoUtil.setPatternEncrypt(pattern);
                    if (ePattern != null) {
                        newPattern = Base64.encodeToString (ePattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                        if ( newPattern != null ) {
                            // 기존 PATTERN 삭제
                            patternDeletion();
                            mFidoUtil.setSharedPreferenceData("SECURE_PATTERN", newPattern);
                            bRet = true;
                        }
                    }
                    break;

                case 10011:
                    ePattern = mFidoUtil.setPatternEncrypt(pattern);
                    if (ePattern != null) {
                        // 기존 PATTERN 삭제
                        patternDeletion();
                        newPattern = Base64.encodeToString (ePattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                        if ( newPattern != null ) {
                            hashPattern = CertToolkitMgr.getInstance().cryptGenerateHASH(pattern);
                            // The return value is writeFile's result; the old file is already
                            // deleted at this point, so false leaves no stored pattern.
                            bRet = FileUtil.writeFile(Constants.PATTERN_PERMANENT_PATH, hashPattern + ".ccia" , newPattern);
                        }
                    }
                    break;

                case 10002:
                    newPattern = Base64.encodeToString (pattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                    if ( newPattern != null ) {
                        // 기존 PATTERN 삭제
                        patternDeletion();
                        mFidoUtil.setSharedPreferenceData("SECURE_PATTERN", newPattern);
                        bRet = true;
                    }
                    break;

                case 10012:
                    // A null pattern skips deletion and the write, and the method returns false.
                    if ( pattern != null ) {
                        // 기존 PATTERN 삭제
                        patternDeletion();
                        newPattern = Base64.encodeToString (pattern, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                        hashPattern = CertToolkitMgr.getInstance().cryptGenerateHASH(pattern);
                        bRet = FileUtil.writeFile(Constants.PATTERN_PERMANENT_PATH, hashPattern + ".ccia", newPattern);
                    }
                    break;
            }
        } catch (USToolkitException e) {
            // Toolkit errors are only logged, and bRet keeps its value, so a failure thrown while
            // hashing returns false.
            LogUtil.error ( PatternManager.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        }

        // 초기 실패 횟수 Reset
        if ( bRet ){
            if ( Constants.getFidoType() == 1 ) {
                mFidoUtil.initPatternCertAuthenticationFailedCount(userName);
            } else {
                mFidoUtil.initPatternAuthenticationFailedCount(userName);
            }
        }

        return bRet;
    }

    /**
     * Compare Pattern Data
     * @param encPattern1 Pattern Data 1
     * @param encPattern2 Pattern Data 2
     * @return True : Same
     */
    private boolean matchPatterns(byte[] encPattern1, byte[] encPattern2) {
        boolean bRet = false;
        // The data mode decides how the two arguments are read; modes other than the four below
        // return false.
        int patternDataMode = patternModel.getPatternDataMode();


        switch ( patternDataMode ) {
            case 10001:
            case 10011:
                try {
                    // In these modes the inputs are plain pattern bytes, so their hashes are
                    // compared directly.
                    String  pattern1 = CertToolkitMgr.getInstance().cryptGenerateHASH ( encPattern1 );
                    String  pattern2 = CertToolkitMgr.getInstance().cryptGenerateHASH ( encPattern2 );

                    if (pattern1 != null && pattern2 != null) {
                        if ( pattern1.equals ( pattern2 ) )
                            bRet = true;
                    }
                } catch (USToolkitException e) {
                    LogUtil.error( PatternManager.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
                }
                break;
            case 10002:
            case 10012:
                KeyPairProvider keyPairProvider = null;
                KeyPair keyPair = null;
                PrivateKey privateKey = null;
                Cipher cipher = null;
                byte[] decryptPattern1 = null, decryptPattern2 = null;
                String pattern1 = null, pattern2 = null;

                try {
                    // Both inputs are RSA ciphertext under the device key pair, which is loaded
                    // with the activity context; a missing pair or private key leaves the result
                    // false.
                    keyPairProvider = new KeyPairProvider();
                    keyPair = keyPairProvider.getDeviceKeyPair(context);
                    if(keyPair != null) {
                        privateKey = keyPair.getPrivate();
                        if(keyPair.getPrivate() != null) {
                            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            if ( cipher != null ) {
                                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                                // PKCS#1 v1.5 encryption is randomised, so the same pattern gives
                                // different ciphertexts; only the decrypted plain values, compared
                                // by hash, can show a match.
                                decryptPattern1 = cipher.doFinal(encPattern1);
                                pattern1 = CertToolkitMgr.getInstance().cryptGenerateHASH(decryptPattern1);
                                decryptPattern2 = cipher.doFinal(encPattern2);
                                pattern2 = CertToolkitMgr.getInstance().cryptGenerateHASH(decryptPattern2);
                                bRet = pattern1.equals(pattern2);
                            }
                        }
                    }
                } catch (USToolkitException e) {
                    LogUtil.error( PatternManager.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.error( PatternManager.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
                } catch (NoSuchPaddingException e) {
                    LogUtil.error( PatternManager.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
                } catch(InvalidKeyException e) {
                    LogUtil.error(PatternManager.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
                } catch(IllegalBlockSizeException e) {
                    LogUtil.error(PatternManager.class.getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
                } catch(BadPaddingException e) {
                    LogUtil.error(PatternManager.class.getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
                } catch(Exception e) {
                    // Every failure, including a decryption error from the wrong key, is logged
                    // and yields false.
                    LogUtil.error( PatternManager.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
                }
            default:
                break;
        }

        return bRet;
    }

    /**
     * Modify Pattern
     * @param userName  User Name
     * @param newPattern1 Previous Pattern Data
     * @param newPattern2 New Pattern Data
     * @return TRUE : Successful
     */
    private boolean modifyPattern(String userName, byte[] newPattern1, byte[] newPattern2) {
        boolean bRet = false;
        int patternDataMode = patternModel.getPatternDataMode();
        // The previous pattern must match the stored one; otherwise nothing changes and no
        // callback is sent.
        if ( !matchesStoredPattern(newPattern1) ) return bRet;

        switch ( patternDataMode ) {
            case 10001:
                // Mode 10001 also requires that a stored preference value still exists.
                String ePattern =  mFidoUtil.getSharedPreferenceData("SECURE_PATTERN");
                if ( ePattern != null ) {
                    // 새로운 패턴은 사용함
                    byte[] ePattern2 = mFidoUtil.setPatternEncrypt(newPattern2);
                    if (ePattern2 != null) {
                        String newPattern2_base64 = Base64.encodeToString ( ePattern2 , Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING );
                        if ( newPattern2_base64 != null ) {
                            // 기존 PATTERN 삭제
                            patternDeletion();
                            mFidoUtil.setSharedPreferenceData("SECURE_PATTERN", newPattern2_base64);
                            bRet = true;
                        }
                    }
                }
                break;

            case 10011:
                try {
                    // PATTERN을 HASH 변환함
                    String pattern1Hash = CertToolkitMgr.getInstance().cryptGenerateHASH(newPattern1);
                    String pReDiCCIAFullFilePath = Constants.PATTERN_PERMANENT_PATH;
                    // The old file is deleted before the new pattern is encrypted, so a null from
                    // encryption leaves no stored pattern and returns false.
                    String pattern = FileUtil.readFile(pReDiCCIAFullFilePath, "ccia");
                    if ( pattern != null ) {
                        // 기존 PATTERN 삭제
                        patternDeletion();

                        // 새로운 패턴은 사용함
                        byte[] ePattern2 = mFidoUtil.setPatternEncrypt(newPattern2);
                        if (ePattern2 != null) {
                            String newPattern2_base64 = Base64.encodeToString(ePattern2, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                            if (newPattern2_base64 != null) {
                                String pattern2Hash = CertToolkitMgr.getInstance().cryptGenerateHASH(newPattern2);
                                bRet = FileUtil.writeFile(pReDiCCIAFullFilePath, pattern2Hash + ".ccia", newPattern2_base64);
                            }
                        }
                    }
                }catch(USToolkitException e) {
                    LogUtil.error( PatternManager.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
                }
                break;

            case 10002:
                if ( newPattern1 != null ) {
                    // In modes 10002 and 10012 the new bytes are stored without FidoUtil
                    // encryption, as in registration.
                    String newPattern2_base64 = Base64.encodeToString(newPattern2, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    // 기존 PATTERN 삭제
                    patternDeletion();

                    mFidoUtil.setSharedPreferenceData("SECURE_PATTERN", newPattern2_base64);
                    bRet = true;
                }
                break;

            case 10012:
                try {
                    if ( newPattern1 != null ) {
                        // 기존 PATTERN 삭제
                        patternDeletion();

                        String newPattern2_base64 = Base64.encodeToString(newPattern2, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        String newPattern2Hash = CertToolkitMgr.getInstance().cryptGenerateHASH(newPattern2);

                        String pReDiCCIAFullFilePath = Constants.PATTERN_PERMANENT_PATH;
                        // The new file is named from the hash of the new bytes.
                        bRet = FileUtil.writeFile(pReDiCCIAFullFilePath, newPattern2Hash + ".ccia", newPattern2_base64);
                    }
                }catch(USToolkitException e) {
                    LogUtil.error( PatternManager.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
                }
                break;
        }

        return bRet;
    }

    private boolean matchesStoredPattern(byte[] prevPattern) {
        try {
            int patternDataMode = patternModel.getPatternDataMode();
            // File modes read the ccia file, and all other modes read the SECURE_PATTERN
            // preference; any other mode then fails in matchPatterns.
            String stored = (patternDataMode == 10011 || patternDataMode == 10012)
                    ? FileUtil.readFile(Constants.PATTERN_PERMANENT_PATH, "ccia")
                    : mFidoUtil.getSharedPreferenceData("SECURE_PATTERN");
            if ( stored == null || prevPattern == null ) return false;
            byte[] dPattern = Base64.decode(stored, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // Only the encrypted modes are decrypted here. This puts the stored value in the same
            // form as prevPattern: plain bytes for 10001 and 10011, ciphertext for 10002 and
            // 10012.
            if ( patternDataMode == 10001 || patternDataMode == 10011 ) {
                dPattern = mFidoUtil.setPatternDecrypt(dPattern);
            }
            return dPattern != null && matchPatterns(dPattern, prevPattern);
        } catch (Exception e) {
            LogUtil.error( PatternManager.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
            return false;
        }
    }

    /**
     * Set Pattern Type
     * @param patternType PATTERN TYPE
     */
    private void storePatternType(int patternType) {
        // Ignored when the model has not been built yet, that is, before onCreate.
        if ( patternModel != null ) {
            patternModel.setPatternType ( patternType );
        }
    }

    /**
     * Return Response
     * @param bResult TRUE : return the generated response and finish
     */
    private void returnResponse(boolean bResult)
    {
        // Only true has any effect; false returns without setting a result or finishing.
        if ( bResult ) {
            // FIDO type 1 uses the cert variants of the response builders; registration picks one
            // builder and every other operation type picks the other.
            if ( Constants.getFidoType() == 1 ) {
                FidoResult fidoResult;
                if (patternModel.getOperationType() == BioInterface.REGISTRATION) {
                    fidoResult = fido.generateResponseMessageForRegistrationCert();
                } else {
                    fidoResult = fido.generateResponseMessageForAuthenticationCert();
                }

                if (fidoResult != null && fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
                    // The response map is read from the REG_RESPONSE_MSG key for both registration
                    // and authentication, then sent back in the RESPONSE extra of the launching
                    // intent.
                    HashMap resultSparse = (HashMap) fidoResult.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
                    Intent mIntent = getIntent();
                    mIntent.putExtra("RESPONSE", resultSparse);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    // A null or failed response closes the screen with RESULT_CANCELED and the
                    // unchanged intent.
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
            } else {
                FidoResult fidoResult;
                if (patternModel.getOperationType() == BioInterface.REGISTRATION) {
                    fidoResult = fido.generateResponseMessageForRegistration();
                } else {
                    fidoResult = fido.generateResponseMessageForAuthentication();
                }

                if (fidoResult != null && fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
                    HashMap resultSparse = (HashMap) fidoResult.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
                    Intent mIntent = getIntent();
                    mIntent.putExtra("RESPONSE", resultSparse);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
            }
        }
    }

    /**
     * Write Pattern Authentication FailedCount
     * @param userId User ID
     * @param failedCount FailedCount
     */
    private void storeFailedAuthCount(String userId, int failedCount) {
        // Type 1 writes the cert counter and every other type writes the plain counter, matching
        // readFailedAuthCount.
        if ( Constants.getFidoType() == 1 ) {
            mFidoUtil.setPatternCertAuthenticationFailedCount(userId, failedCount);
        } else {
            mFidoUtil.setPatternAuthenticationFailedCount(userId, failedCount);
        }
    }
}
