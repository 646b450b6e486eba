/*
 * Runs a fingerprint or biometric check inside an abstract activity and turns its outcome into
 * FIDO status codes and an activity result. onCreate copies the launch extras into a
 * BiometricModel. Each onResume rebuilds the helpers and, through initAuthentication, picks the
 * platform BiometricPrompt (API 28 and up with USE_BIOMETRIC), the androidx BiometricPrompt (API
 * 23 to 27 with USE_BIOMETRIC) or FingerprintManager; device model 1 below API 23 or with swipe
 * enabled goes to SpassManager instead. All callback classes share one CancellationSignal and the
 * isAuthCancelled flag, and they funnel into the shared error, failure, help and success handlers.
 * A per-user failure counter in FidoUtil gates each prompt against the maximum, and
 * afterOperationSuccess resets it after building the response and finishing.
 */
package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.fendetra.fidota.Fido;
import com.fendetra.fidota.R;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.fendetra.fidota.model.BiometricModel;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Abstract base for the authentication screen. Outcomes are reported through
 * onFIDOAuthenticationSuccess and onFIDOAuthenticationFailed(code, message), and the codes sent
 * from here are 102, 104, 105, 108, 109, 110, 112, 113, 114 and 117. A subclass closes a
 * successful operation with afterOperationSuccess and can restart or cancel a scan with
 * startAuthenticationIdentify and cancelAuthenticationIdentify.
 */
@TargetApi(Build.VERSION_CODES.M)
public abstract class FingerManager extends FragmentActivity implements BioInterface {

    /**
     * Last lockout code set by handleAuthenticationError: 114 for error 7 and 110 for error 9.
     * Nothing in this class clears it.
     */
    public int mFingerStatusCode;

    /**
     * Set to this activity in initFingerprint and used as the builder context for the platform
     * prompt.
     */
    private Context context;
    /**
     * One signal shared by whichever callback class is active. Each cancel path cancels it and
     * sets it to null, so the next start creates a fresh one, because a cancelled signal stays
     * cancelled.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Set true in initFingerprint on API 23 and up, and never set back to false.
     */
    private boolean isAndroidMOrLater;
    public Fido mFido = null;
    public FidoUtil mFidoUtil = null;
    private SpassManager spassManager;                                  // samsung devices using spass apis
    /**
     * Set true just before a deliberate cancel, so the error callback that the cancel provokes is
     * ignored. Every start resets it to false.
     */
    private boolean isAuthCancelled;                               // check to cancel auth
    /**
     * Read from FidoUtil only on device model 1. A value of 0 keeps the standard APIs, and any
     * other value sends that model to SpassManager.
     */
    private int enableSwipeFingerprint;                                 // check to enable swipe fingerprint (samsung pass only)

    private BiometricModel biometricModel;                              // auth info

    /**
     * promptCallback, biometricPrompt and promptInfo serve the androidx prompt below API 28.
     * platformPrompt and platformCallback serve API 28 and up. fingerprintCallback serves the
     * FingerprintManager path when USE_BIOMETRIC is false. All are built in initAuthentication, so
     * they stay null until the first onResume reaches it.
     */
    private FingerManager.BiometricPromptCallback promptCallback;
    private FingerprintCallback fingerprintCallback;
    private PlatformBiometricCallback platformCallback;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private android.hardware.biometrics.BiometricPrompt platformPrompt;
    /**
     * Created once, on the first androidx prompt setup, and reused across resumes; it is shut down
     * in onDestroy.
     */
    private ExecutorService promptExecutor;

    /**
     * Called by a subclass once the FIDO operation has succeeded. It first finishes with the
     * generated response and then resets the stored failure count for the user.
     */
    public void afterOperationSuccess() {
        finishAndResetCount();
    }

    public void cancelAuthenticationIdentify() {
        cancelIdentify();
    }

    /**
     * Reads the persisted count through mFidoUtil, so initFingerprint must already have created
     * it.
     */
    public int getAuthenticationErrorCount() {
        return readAuthenticationErrorCount();
    }

    public int getFidoOperationType() {
        return readOperationType();
    }

    public int getMaxErrorCount() {
        return readMaxErrorCount();
    }

    public boolean getUseBiometric() {
        return readUseBiometric();
    }

    /**
     * super is not called here; handleBackPressed cancels the scan and finishes the activity
     * itself.
     */
    @Override
    public void onBackPressed() {
        this.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model is filled before super.onCreate, so it already exists when onResume runs
        // initFingerprint.
        biometricModel = new BiometricModel();

        // A TYPE of 0 is skipped and leaves the model's own operation type in place.
        if(getIntent().getIntExtra("TYPE", 0x00) != 0x00)
            biometricModel.setOperationType(getIntent().getIntExtra("TYPE", 0x00));

        // getIntExtra defaults to 5, so without MAX_AUTH_COUNT the limit becomes 5. An explicit 0
        // is skipped and leaves the model's own value.
        if(getIntent().getIntExtra("MAX_AUTH_COUNT", 5) != 0x00)
            biometricModel.setMaxErrorCount(getIntent().getIntExtra("MAX_AUTH_COUNT", 5));

        // Each string extra is copied only when present, so a missing one keeps the model's
        // default text.
        if(getIntent().getStringExtra("AUTH_TOKEN") != null)
            biometricModel.setAuthToken(getIntent().getStringExtra("AUTH_TOKEN"));

        if(getIntent().getStringExtra("USER_NAME") != null)
            biometricModel.setUserName(getIntent().getStringExtra("USER_NAME"));

        if(getIntent().getStringExtra("TITLE") != null)
            biometricModel.setTitle(getIntent().getStringExtra("TITLE"));

        if(getIntent().getStringExtra("SUB_TITLE") != null)
            biometricModel.setSubTitle(getIntent().getStringExtra("SUB_TITLE"));

        if(getIntent().getStringExtra("CANCEL_TEXT") != null)
            biometricModel.setCancelText(getIntent().getStringExtra("CANCEL_TEXT"));

        if(getIntent().getStringExtra("DESCRIPTION") != null)
            biometricModel.setDescription(getIntent().getStringExtra("DESCRIPTION"));

        // Both booleans default to false. Without USE_BIOMETRIC the FingerprintManager path is
        // used, and without NOT_MAX_AUTH_COUNT the failure limit is enforced.
        biometricModel.setUseBioMetric(getIntent().getBooleanExtra("USE_BIOMETRIC", false));

        biometricModel.setNotMaxAuthCount(getIntent().getBooleanExtra("NOT_MAX_AUTH_COUNT", false));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancel on pause. onResume rebuilds the callbacks and starts a new scan, so
        // authentication restarts each time the activity returns to the foreground.
        this.cancelAuthenticationIdentify();
    }

    @Override
    protected void onDestroy() {
        // The executor exists only after the androidx prompt path has run, hence the null check.
        if (promptExecutor != null) promptExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.initFingerprint();
    }

    /**
     * Persists the count under userName, in the cert counter or the plain counter depending on
     * FIDO type. The failure and error handlers call it with the maximum to lock the user out.
     */
    public void setAuthenticationErrorCount(String userName, int errorCount) {
        this.storeAuthenticationErrorCount(userName, errorCount);
    }

    /**
     * Restarts a scan with the callbacks built by the last initAuthentication; it does not rebuild
     * them.
     */
    public void startAuthenticationIdentify() {
        this.startAuthentication();
    }

    /**
     * Chooses the mechanism with the same tests as initAuthentication. Device model 1 goes to
     * SpassManager unless it runs API 23 or later with swipe disabled. Otherwise USE_BIOMETRIC
     * picks the platform prompt at API 28 and up or the androidx prompt below it, and without it
     * FingerprintManager is used. A callback that setup never built, for example after an early
     * 117 or 112, is skipped silently.
     */
    private void startAuthentication() {
        int devOsVer = Build.VERSION.SDK_INT;

        if (mFidoUtil.getDeviceModel() == 1) {
            if (isAndroidMOrLater == true && enableSwipeFingerprint == 0) {
                if(biometricModel.isUseBioMetric() == true) {
                    if (devOsVer >= Build.VERSION_CODES.P) {
                        if (platformCallback != null) {
                            platformCallback.authenticatePlatform();
                        }
                    } else {
                        if (promptCallback != null) {
                            promptCallback.authenticateWithPrompt();
                        }
                    }
                } else {
                    if(fingerprintCallback != null) {
                        fingerprintCallback.startListening();
                    }
                }
            } else {
                // spassManager is created in initFingerprint on this same branch condition.
                spassManager.startIdentify();
            }
        } else {
            if(biometricModel.isUseBioMetric() == true) {
                if (devOsVer >= Build.VERSION_CODES.P) {
                    if (platformCallback != null) {
                        platformCallback.authenticatePlatform();
                    }
                } else {
                    if (promptCallback != null) {
                        promptCallback.authenticateWithPrompt();
                    }
                }
            } else {
                if(fingerprintCallback != null) {
                    fingerprintCallback.startListening();
                }
            }
        }
    }

    private void initFingerprint(){
        // Everything here is rebuilt on each resume, including a new FidoUtil.
        context = this;
        mFido = Fido.getInstance();
        int devOsVer = Build.VERSION.SDK_INT;
        if (devOsVer >= Build.VERSION_CODES.M) isAndroidMOrLater = true;
        mFidoUtil = new FidoUtil(this);
        // checkDeviceModel must run before getDeviceModel is read here and in startAuthentication,
        // cancelIdentify and finishAndResetCount.
        mFidoUtil.checkDeviceModel(Build.BRAND);

        // For authentication, the stored failure count is loaded into the model before any limit
        // check. For registration, the model keeps whatever count it already had.
        if(biometricModel != null && biometricModel.getOperationType() != BioInterface.REGISTRATION)
            biometricModel.setErrorCount(getAuthenticationErrorCount());

        // Device model 1 below API 23 or with swipe enabled is handed to SpassManager, which is
        // built with this activity and the shared model. Every other case goes through
        // initAuthentication.
        if (mFidoUtil != null && mFidoUtil.getDeviceModel() == 1){
            enableSwipeFingerprint = mFidoUtil.getEnableSwipeFingerprint();

            if (isAndroidMOrLater == true && enableSwipeFingerprint == 0) {
                initAuthentication();
            } else {
                spassManager = new SpassManager(this, this, biometricModel);
                spassManager.loadSpass();
            }
        } else {
            initAuthentication();
        }
    }

    /**
     * Checks only the package manager feature flag. Enrollment is checked separately through
     * FidoUtil.
     */
    private boolean hasFingerprintFeature() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    private void finishAuthentication() {
        finishWithResult(true);
    }

    /**
     * Checks device support and enrollment, builds the callback for the selected mechanism and
     * starts the first scan, unless the failure limit is already reached. There are three
     * branches: API 28 and up, API 23 to 27, and older versions, which get 117. initFingerprint
     * ignores the boolean result.
     */
    private boolean initAuthentication() {

        int devOsVer = Build.VERSION.SDK_INT;

        if(devOsVer >= Build.VERSION_CODES.P){
            if(biometricModel.isUseBioMetric() == true) {

                // With USE_BIOMETRIC, a device without the fingerprint feature gets 117, and one
                // whose FidoUtil reports no registered fingerprint gets 112. Neither case builds a
                // prompt.
                if (hasFingerprintFeature() == true) {
                    if (mFidoUtil.isRegisteredFingerprint() == false) {
                        onFIDOAuthenticationFailed(112,null);
                        return true;
                    }
                } else {
                    onFIDOAuthenticationFailed(117,getString(R.string.message_unsupport_device));
                    return false;
                }

                // The negative button runs on the main executor. It cancels the shared signal,
                // marking the cancel as deliberate so the following error is dropped, and then
                // reports 104. platformCallback is assigned just below, before the prompt can
                // appear.
                platformPrompt = new android.hardware.biometrics.BiometricPrompt.Builder(context)
                        .setTitle(biometricModel.getTitle())
                        .setSubtitle(biometricModel.getSubTitle())
                        .setDescription(biometricModel.getDescription())
                        .setNegativeButton(biometricModel.getCancelText(), getMainExecutor(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                platformCallback.cancelPlatform();
                                onFIDOAuthenticationFailed(104, null);
                            }
                        })
                        .build();

                platformCallback = new PlatformBiometricCallback();

                //최대 인증 시도 횟수 체크 유무
                if(biometricModel.isNotMaxAuthCount() == true){
                    platformCallback.authenticatePlatform();
                } else { // 최대 인증 시도 횟수 체크
                    // 인증
                    if(biometricModel.getOperationType() != BioInterface.REGISTRATION) {
                        // 현재 지문 인증 실패 횟수 읽어서 비교
                        if(biometricModel.getErrorCount() >= getMaxErrorCount()){
                            // Example: with a limit of 5 and a stored count of 5, the prompt is
                            // never shown and 113 is reported; with a count of 4 the prompt still
                            // appears. Registration skips this check and always prompts.
                            onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                        } else {
                            // 지문 인증 요청....
                            platformCallback.authenticatePlatform();
                        }
                    } else { // 등록
                        // 지문 등록
                        platformCallback.authenticatePlatform();
                    }
                }
                return true;
            } else {
                // Without USE_BIOMETRIC, FingerprintManager is used even on API 28 and up. A
                // missing service or missing hardware reports 117, and no enrolled fingerprints
                // reports 112.
                FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                if(manager == null || manager.isHardwareDetected() == false){
                    onFIDOAuthenticationFailed(117,getString(R.string.message_unsupport_device));
                    return false;
                }

                if (manager.hasEnrolledFingerprints() == false) {
                    onFIDOAuthenticationFailed(112,null);
                    return false;
                }

                fingerprintCallback = new FingerprintCallback(manager);
                //최대 인증 시도 횟수 체크 유무
                if (biometricModel.isNotMaxAuthCount() == true) {
                    fingerprintCallback.startListening();
                    return false;
                } else {
                    // Unlike the prompt branches, this check also applies to registration, where
                    // initFingerprint did not load the model's count from storage.
                    if (biometricModel.getErrorCount() >= getMaxErrorCount()) {
                        onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                    } else {
                        fingerprintCallback.startListening();
                    }
                }
                return true;
            }
        } else if (devOsVer >= Build.VERSION_CODES.M) {

            // API 23 to 27 uses the same checks, but through the androidx prompt. Its negative
            // button arrives as ERROR_NEGATIVE_BUTTON in BiometricPromptCallback rather than
            // through a click listener.
            if(biometricModel.isUseBioMetric() == true) {

                if (hasFingerprintFeature() == true) {
                    if (mFidoUtil.isRegisteredFingerprint() == false) {
                        onFIDOAuthenticationFailed(112,null);
                        return true;
                    }
                } else {
                    onFIDOAuthenticationFailed(117,getString(R.string.message_unsupport_device));
                    return false;
                }

                promptCallback = new FingerManager.BiometricPromptCallback();;

                // The androidx prompt delivers callbacks on a single-thread executor rather
                // than the main thread, so the handlers below run off the UI thread.
                if (promptExecutor == null) promptExecutor = Executors.newSingleThreadExecutor();
                // Rebuilt on every resume, replacing the previous prompt instance and its
                // callback.
                biometricPrompt = new androidx.biometric.BiometricPrompt(this, promptExecutor, promptCallback);

                promptInfo = new androidx.biometric.BiometricPrompt.PromptInfo.Builder()
                        .setTitle(biometricModel.getTitle())
                        .setSubtitle(biometricModel.getSubTitle())
                        .setDescription(biometricModel.getDescription())
                        .setNegativeButtonText(biometricModel.getCancelText())
                        .build();

                //최대 인증 시도 횟수 체크 유무
                if(biometricModel.isNotMaxAuthCount() == true){
                    promptCallback.authenticateWithPrompt();
                } else { // 최대 인증 시도 횟수 체크
                    // 인증

                    if(biometricModel.getOperationType() != BioInterface.REGISTRATION) {
                        // 현재 지문 인증 실패 횟수 읽어서 비교
                        if(biometricModel.getErrorCount() >= getMaxErrorCount()){
                            onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                        } else {
                            // 지문 인증 요청....
                            promptCallback.authenticateWithPrompt();
                        }
                    } else { // 등록
                        // 지문 등록
                        promptCallback.authenticateWithPrompt();
                    }
                }
                return true;
            } else {
                FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                if(manager == null || manager.isHardwareDetected() == false){
                    onFIDOAuthenticationFailed(117,getString(R.string.message_unsupport_device));
                    return false;
                }

                if (manager.hasEnrolledFingerprints() == false) {
                    onFIDOAuthenticationFailed(112,null);
                    return false;
                }

                // Here registration is exempt from the limit, which matches the prompt branches.
                fingerprintCallback = new FingerprintCallback(manager);
                //최대 인증 시도 횟수 체크 유무
                if (biometricModel.isNotMaxAuthCount() == true) {
                    fingerprintCallback.startListening();
                } else { // 최대 인증 시도 횟수 체크
                    // 인증
                    if (biometricModel.getOperationType() == BioInterface.REGISTRATION) {
                        // 지문 등록
                        fingerprintCallback.startListening();
                    } else {
                        // 현재 지문 인증 실패 횟수 읽어서 비교
                        if (biometricModel.getErrorCount() >= getMaxErrorCount()) {
                            onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                        } else {
                            // 지문 인증 요청....
                            fingerprintCallback.startListening();
                        }
                    }
                }
                return true;
            }
        } else{
            // Below API 23 nothing is set up, and 117 is reported.
            onFIDOAuthenticationFailed(117,getString(R.string.message_unsupport_device));
            return false;
        }
    }

    /**
     * Handles a scan where a finger was read but did not match. Registration reports 112.
     * Authentication reloads the stored count, and when the limit applies it treats count >= max -
     * 1 as the last allowed miss: with max 5 and a stored count of 4 it stores 5 and reports 113,
     * while a stored count of 3 reports 109. It writes the count only when the limit is reached
     * and never increments it.
     */
    private void handleAuthenticationFailed() {
        if (biometricModel.getOperationType() == BioInterface.REGISTRATION) {
            onFIDOAuthenticationFailed(112,getString(R.string.message_other_fingerprint_is_registered));
        } else {
            biometricModel.setErrorCount(getAuthenticationErrorCount());

            if(biometricModel.isNotMaxAuthCount() == true) {
                onFIDOAuthenticationFailed(112,getString(R.string.message_other_fingerprint_is_registered));
            } else if (biometricModel.getErrorCount() >= getMaxErrorCount()-1) {
                // 최대 시도 횟수 도달
                if(biometricModel != null)
                    setAuthenticationErrorCount(biometricModel.getUserName(), getMaxErrorCount());
                onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
            } else {
                // 인증 실패
                onFIDOAuthenticationFailed(109, getString(R.string.message_authentication_failed));
            }
        }
    }

    /**
     * FIDO type 1 keeps a separate cert counter. Both counters are keyed by the model's user name.
     */
    private int readAuthenticationErrorCount() {
        if(Constants.getFidoType() == 1){
            return mFidoUtil.getCertAuthenticationFailedCount(biometricModel.getUserName());
        }else{
            return mFidoUtil.getAuthenticationFailedCount(biometricModel.getUserName());
        }
    }

    private int readOperationType() {
        if(biometricModel != null) return biometricModel.getOperationType();
        else return 0;
    }

    private int readMaxErrorCount() {
        if(biometricModel != null) return biometricModel.getMaxErrorCount();
        else return 0;
    }

    private boolean readUseBiometric() {
        if(biometricModel != null) return biometricModel.isUseBioMetric();
        else return false;
    }

    /**
     * With USE_BIOMETRIC only platformCallback is cancelled, and it is null below API 28.
     * finishWithResult(false) runs before 104 is reported, so the result is already RESULT_OK with
     * a null RESPONSE when the subclass hears of the cancel.
     */
    private void handleBackPressed() {
        if (biometricModel.isUseBioMetric() == true) {
            if (platformCallback != null) {
                platformCallback.cancelPlatform();
            }
        } else {
            if (fingerprintCallback != null) {
                fingerprintCallback.stopListening();
            }
        }
        finishWithResult(false);
        onFIDOAuthenticationFailed(104,null);
    }

    /**
     * Only help codes 1 to 5 are forwarded, as 105 with the framework's help text; any other code
     * is ignored. Only FingerprintCallback and PlatformBiometricCallback call this method.
     */
    private void handleAuthenticationHelp(int helpMessageId, CharSequence helpMessage) {
        if (helpMessageId == 1 || helpMessageId == 2 || helpMessageId == 3 || helpMessageId == 4 || helpMessageId == 5) {
            onFIDOAuthenticationFailed(105, helpMessage.toString());
        }
    }

    /**
     * Mirrors the branch selection in startAuthentication, so the cancel reaches the mechanism
     * that was started. A callback that was never built is skipped.
     */
    private void cancelIdentify() {
        int devOsVer = Build.VERSION.SDK_INT;
        if (mFidoUtil.getDeviceModel() == 1) {
            if (isAndroidMOrLater == true && enableSwipeFingerprint == 0) {
                if (biometricModel.isUseBioMetric() == true) {
                    if (devOsVer >= Build.VERSION_CODES.P) {
                        if (platformCallback != null) {
                            platformCallback.cancelPlatform();
                        }
                    } else {
                        if (promptCallback != null) {
                            promptCallback.cancelPrompt();
                        }
                    }
                } else {
                    if (fingerprintCallback != null) {
                        fingerprintCallback.stopListening();
                    }
                }
            } else {
                spassManager.cancelIdentify();
            }
        } else {
            if (biometricModel.isUseBioMetric() == true) {
                if (devOsVer >= Build.VERSION_CODES.P) {
                    if (platformCallback != null) {
                        platformCallback.cancelPlatform();
                    }
                } else {
                    if (promptCallback != null) {
                        promptCallback.cancelPrompt();
                    }
                }
            } else {
                if (fingerprintCallback != null) {
                    fingerprintCallback.stopListening();
                }
            }
        }
    }

    /**
     * Builds the response and finishes. On success, a result that is null or carries an error
     * finishes with RESULT_CANCELED and no RESPONSE. On failure, RESPONSE
     * is put as null but the result is still RESULT_OK, so callers must look at the extra and not
     * the result code.
     */
    private void finishWithResult(boolean isSuccess) {
        FidoResult result;
        HashMap<String,String> responseMessage = null;

        if(isSuccess == true) {

            // FIDO type 1 uses the cert variants. In every case the response map is read from the
            // REG_RESPONSE_MSG key.
            if(Constants.getFidoType() == 1) {
                if(biometricModel.getOperationType() == BioInterface.REGISTRATION){
                    result = mFido.generateResponseMessageForRegistrationCert();
                }else{
                    result = mFido.generateResponseMessageForAuthenticationCert();
                }
            } else {
                if(biometricModel.getOperationType() == BioInterface.REGISTRATION){
                    result = mFido.generateResponseMessageForRegistration();
                }else{
                    result = mFido.generateResponseMessageForAuthentication();
                }
            }

            if (result == null || result.getErrCode() != FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();
                return;
            }
            responseMessage = (HashMap<String,String>) result.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
        }

        // Only the callback reference is dropped; the shared signal is not cancelled here.
        if(biometricModel.isUseBioMetric() == true) {
            if(platformCallback != null) platformCallback = null;
        } else {
            if(fingerprintCallback != null) fingerprintCallback = null;
        }

        // The launching intent is reused as the result, so its original extras go back together
        // with RESPONSE.
        Intent data = getIntent();
        data.putExtra("RESPONSE", responseMessage);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @SuppressLint("NewApi")
    private class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
        private final FingerprintManager fingerprintManager;

        public FingerprintCallback(FingerprintManager fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }

        /**
         * Rechecked on every start, so a scan silently does not begin if fingerprints were removed
         * after setup.
         */
        public boolean isHardwareAvailable() {
            return fingerprintManager != null &&
                    fingerprintManager.isHardwareDetected() &&
                    fingerprintManager.hasEnrolledFingerprints();
        }

        public void startListening() {
            if(isHardwareAvailable() == true) {
                // An existing signal is reused. Only stopListening or the other cancel methods set
                // it back to null.
                if (cancellationSignal == null) {
                    cancellationSignal = new CancellationSignal();
                }

                isAuthCancelled = false;

                // No CryptoObject is passed, so a success is not tied to any key. Flags are 0.
                fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
            }
        }

        public void stopListening() {
            if (cancellationSignal != null) {
                // The flag is set before the cancel. The cancel makes the framework call
                // onAuthenticationError, which then returns early.
                isAuthCancelled = true;
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (isAuthCancelled == true) return;

            handleAuthenticationError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            handleAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            handleAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            onBiometricResult(result);
        }
    }

    public interface Callback {
        void onAuthenticated();
        void onError();
    }

    /**
     * Callback for the androidx prompt, run on promptExecutor. The androidx callback has no help
     * event, so only error, failure and success are handled here.
     */
    private class BiometricPromptCallback extends androidx.biometric.BiometricPrompt.AuthenticationCallback{

        public void authenticateWithPrompt() {
            // The androidx prompt is started from promptInfo alone. The shared signal is created
            // here so that the cancel paths see an active scan.
            if (cancellationSignal == null) {
                cancellationSignal = new CancellationSignal();
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
            }

            isAuthCancelled = false;
            biometricPrompt.authenticate(promptInfo);
        }

        public void cancelPrompt() {
            if (cancellationSignal != null) {
                isAuthCancelled = true;
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
            // Called even when no signal exists, so a prompt that is showing is still dismissed.
            biometricPrompt.cancelAuthentication();
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);

            // The negative button is checked before isAuthCancelled, so pressing it always leads
            // to 104. cancelPrompt runs first to reset the shared cancel state.
            if (errMsgId == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                cancelPrompt();
                onFIDOAuthenticationFailed(104, null);
                return;
            }

            if (isAuthCancelled == true) return;

            handleAuthenticationError(errMsgId, errString);
        }

        public void onAuthenticationFailed() {
            handleAuthenticationFailed();
        }

        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            onBiometricResult(result);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    @SuppressLint("NewApi")
    private class PlatformBiometricCallback extends android.hardware.biometrics.BiometricPrompt.AuthenticationCallback {

        public void authenticatePlatform() {
            if (cancellationSignal == null) {
                cancellationSignal = new CancellationSignal();
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
            }

            isAuthCancelled = false;
            // Unlike the androidx path, the shared signal is passed to the platform prompt itself,
            // so cancelPlatform dismisses the prompt.
            platformPrompt.authenticate(cancellationSignal, getMainExecutor(), this);
        }

        public void cancelPlatform() {
            if (cancellationSignal != null) {
                isAuthCancelled = true;
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            if (isAuthCancelled == true) return;

            handleAuthenticationError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            handleAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            handleAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
            onBiometricResult(result);
        }
    }

    /**
     * All three overloads discard the result object. Since no crypto object was supplied, success
     * carries nothing beyond the match.
     */
    private void onBiometricResult(FingerprintManager.AuthenticationResult result) {
        onFIDOAuthenticationSuccess();
    }

    private void onBiometricResult(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
        onFIDOAuthenticationSuccess();
    }

    private void onBiometricResult(androidx.biometric.BiometricPrompt.AuthenticationResult result) {
        onFIDOAuthenticationSuccess();
    }

    /**
     * Uses the same type switch as readAuthenticationErrorCount, so reads and writes hit the same
     * counter.
     */
    private void storeAuthenticationErrorCount(String userName, int errorCount) {
        if(Constants.getFidoType() == 1)
            mFidoUtil.setCertAuthenticationFailedCount(userName, errorCount);
        else
            mFidoUtil.setAuthenticationFailedCount(userName, errorCount);
    }

    /**
     * The SpassManager path is cancelled before finishing. finish() only schedules the close, so
     * the counter reset that follows still runs, for the model's user name.
     */
    private void finishAndResetCount() {
        if (mFidoUtil.getDeviceModel() == 1) {
            if (isAndroidMOrLater == true && enableSwipeFingerprint == 0) {
                finishAuthentication();
            } else {
                spassManager.cancelIdentify();
                finishAuthentication();
            }
        } else {
            finishAuthentication();
        }

        if(Constants.getFidoType() == 1) {
            mFidoUtil.initCertAuthenticationFailedCount(biometricModel.getUserName());
        }else{
            mFidoUtil.initAuthenticationFailedCount(biometricModel.getUserName());
        }
    }

    /**
     * Maps framework error codes to FIDO codes and passes an empty errString on as null. For
     * registration, 7 gives 114, 9 gives 110, 10 gives 104, 3 gives 102, and 1, 2, 4 or 5 give
     * 108; any other code is ignored.
     */
    private void handleAuthenticationError(int errMsgId, CharSequence errString) {
        if (biometricModel.getOperationType() == BioInterface.REGISTRATION) {
            if (errMsgId == 7) {
                // 지문 잠김 상태
                mFingerStatusCode = 114;
                if(errString != null && errString.length() > 0){
                    onFIDOAuthenticationFailed(mFingerStatusCode, errString.toString());
                } else {
                    onFIDOAuthenticationFailed(mFingerStatusCode, null);
                }
            } else if (errMsgId == 9) {
                // 지문 영구 잠김 상태
                mFingerStatusCode = 110;
                if(errString != null && errString.length() > 0){
                    onFIDOAuthenticationFailed(mFingerStatusCode, errString.toString());
                } else {
                    onFIDOAuthenticationFailed(mFingerStatusCode, null);
                }
            } else if (errMsgId == 10) {
                // 지문 인증 사용자 취소
                if(errString != null && errString.length() > 0){
                    onFIDOAuthenticationFailed(104, errString.toString());
                } else {
                    onFIDOAuthenticationFailed(104, null);
                }
            } else if(errMsgId == 3) {
                // 시간 초과
                if(errString != null && errString.length() > 0){
                    onFIDOAuthenticationFailed(102, errString.toString());
                } else {
                    onFIDOAuthenticationFailed(102, null);
                }
            } else if(errMsgId == 2
                    || errMsgId == 4
                    || errMsgId == 5
                    || errMsgId == 4
                    || errMsgId == 1) {
                if(errString != null && errString.length() > 0){
                    onFIDOAuthenticationFailed(108, errString.toString());
                } else {
                    onFIDOAuthenticationFailed(108, null);
                }
            }
        } else { //인증
            // For authentication, error 7 reloads the stored count. With the limit off it reports
            // 114. If count >= max, it stores the max and reports 113, using a fixed message when
            // errString is empty; otherwise it reports 114. Example with max 5: a stored 5 gives
            // 113, and a stored 2 gives 114.
            if (errMsgId == 7) {
                biometricModel.setErrorCount(getAuthenticationErrorCount());
                if (biometricModel.isNotMaxAuthCount() == true) {
                    mFingerStatusCode = 114;
                    if (errString != null && errString.length() > 0) {
                        onFIDOAuthenticationFailed(mFingerStatusCode, errString.toString());
                    } else {
                        onFIDOAuthenticationFailed(mFingerStatusCode, null);
                    }
                } else {
                    // 현재 지문 인증 실패 횟수 읽어서 비교
                    if (biometricModel.getErrorCount() >= getMaxErrorCount()) {
                        // 최대 시도 횟수 도달

                        if (biometricModel != null)
                            setAuthenticationErrorCount(biometricModel.getUserName(), getMaxErrorCount());

                        if (errString != null && errString.length() > 0) {
                            onFIDOAuthenticationFailed(113, errString.toString());
                        } else {
                            onFIDOAuthenticationFailed(113, "시도 횟수가 너무 많습니다. 나중에 다시 시도하세요.");
                        }
                    } else {
                        mFingerStatusCode = 114;
                        if (errString != null && errString.length() > 0) {
                            onFIDOAuthenticationFailed(mFingerStatusCode, errString.toString());
                        } else {
                            onFIDOAuthenticationFailed(mFingerStatusCode, null);
                        }
                    }
                }
            } else if (errMsgId == 9) {
                // 지문 영구 잠김 상태
                mFingerStatusCode = 110;
                if (errString != null && errString.length() > 0) {
                    onFIDOAuthenticationFailed(mFingerStatusCode, errString.toString());
                } else {
                    onFIDOAuthenticationFailed(mFingerStatusCode, null);
                }
            } else if (errMsgId != 5) { // 5 는 별도 처리하지 않음
                if (errMsgId == 10) {
                    // 지문 인증 사용자 취소
                    if (errString != null && errString.length() > 0) {
                        onFIDOAuthenticationFailed(104, errString.toString());
                    } else {
                        onFIDOAuthenticationFailed(104, null);
                    }
                } else if (errMsgId == 3) {
                    // 시간 초과
                    if (errString != null && errString.length() > 0) {
                        onFIDOAuthenticationFailed(102, errString.toString());
                    } else {
                        onFIDOAuthenticationFailed(102, null);
                    }
                } else if (errMsgId != 2 && errMsgId != 4) {
                    // 그 외 오류는 인증 재시도
                    if (biometricModel.isUseBioMetric() == true) {
                        if (platformCallback != null) {
                            platformCallback.authenticatePlatform();
                        }
                    } else {
                        if (fingerprintCallback != null) {
                            fingerprintCallback.startListening();
                        }
                    }
                } else {
                    // Codes 2 and 4 report 108.
                    if (errString != null && errString.length() > 0) {
                        onFIDOAuthenticationFailed(108, errString.toString());
                    } else {
                        onFIDOAuthenticationFailed(108, null);
                    }
                }
            }
        }
    }
}
