/*
 * Runs one fingerprint check for a FIDO registration or authentication, then returns the response
 * or a coded failure. onCreate fills a BiometricModel from intent extras. Each onResume rebuilds
 * the session, checks the device and builds one of three authenticators: the platform
 * BiometricPrompt on API 28+, the AndroidX BiometricPrompt on API 23–27, or FingerprintManager
 * when the biometric flag is off. All three share one CancellationSignal and a cancelled flag.
 * Their callbacks funnel into the handle* methods, which either report through
 * onFIDOAuthenticationFailed with a numeric code or call onFIDOAuthenticationSuccess.
 * startAuthenticationIdentify does nothing until onResume has built a callback.
 */
package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
 * Marked for API 23, but checkAuthenticatorAvailable still branches on the runtime SDK and reports
 * code 117 below 23.
 */
@TargetApi(23)
public  abstract class FingerV2Manager extends FragmentActivity implements BioInterface {

    /**
     * AndroidX prompt settings, built only on API 23–27 with the biometric flag set.
     * CompatCallback.startAuthentication passes them to compatPrompt.
     */
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * AndroidX prompt bound to this activity. It delivers its callbacks on a single-thread
     * executor rather than the main thread.
     */
    private BiometricPrompt compatPrompt;
    private ExecutorService compatExecutor;
    /**
     * Holds the intent settings and the current error count. It is created in onCreate, so every
     * later method may dereference it.
     */
    private BiometricModel model;
    /**
     * Platform prompt, built only on API 28+ with the biometric flag set. Its negative button both
     * cancels and reports code 104.
     */
    private android.hardware.biometrics.BiometricPrompt platformPrompt;
    private PlatformCallback platformCallback;
    private CompatCallback compatCallback;
    private FingerprintCallback fingerprintCallback;
    /**
     * Set just before a deliberate cancel, so the error callback that follows the cancel is
     * dropped instead of being reported as a failure. Cleared on each start.
     */
    private boolean cancelled;
    /**
     * One signal shared by all three callback types. Stopping cancels it and nulls it, so the next
     * start creates a fresh one; a cancelled signal cannot be reused.
     */
    private CancellationSignal cancelSignal;
    /**
     * True when the runtime SDK is 23 or higher. It is never reset to false, so it persists across
     * resumes.
     */
    private boolean sdkSupported;
    private Context appContext;
    private SpassManager spassManager;
	private int mode;
    /**
     * Last lockout-style status, written only when an error maps to 0x72 or 0x6E. Exposed publicly
     * for subclasses or callers to inspect.
     */
    public int mFingerStatusCode;
    public Fido mFido = null;
    public FidoUtil mFidoUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The model is built before super.onCreate so that it is non-null by the time any
        // lifecycle callback reaches initFidoSession.
        model = new BiometricModel();

        // A TYPE of 0, or a missing one, leaves the model's own operation type untouched.
        if(getIntent().getIntExtra("TYPE", 0) != 0)
        {
            model.setOperationType(getIntent().getIntExtra("TYPE", 0));
        }

        // A missing extra yields 5, which is applied. An explicit 0 is skipped and keeps the
        // model's default maximum.
        if(getIntent().getIntExtra("MAX_AUTH_COUNT", 5) != 0)
        {
            model.setMaxErrorCount(getIntent().getIntExtra("MAX_AUTH_COUNT", 5));
        }

        // String extras are copied only when present. An absent key therefore never overwrites a
        // model default with null.
        if(getIntent().getStringExtra("AUTH_TOKEN") != null)
        {
            model.setAuthToken(getIntent().getStringExtra("AUTH_TOKEN"));
        }

        if(getIntent().getStringExtra("USER_NAME") != null)
        {
            model.setUserName(getIntent().getStringExtra("USER_NAME"));
        }

        if(getIntent().getStringExtra("TITLE") != null)
        {
            model.setTitle(getIntent().getStringExtra("TITLE"));
        }

        if(getIntent().getStringExtra("SUB_TITLE") != null)
        {
            model.setSubTitle(getIntent().getStringExtra("SUB_TITLE"));
        }

        if(getIntent().getStringExtra("CANCEL_TEXT") != null)
        {
            model.setCancelText(getIntent().getStringExtra("CANCEL_TEXT"));
        }

        if(getIntent().getStringExtra("DESCRIPTION") != null)
        {
            model.setDescription(getIntent().getStringExtra("DESCRIPTION"));
        }

        // Both flags are always written, and absent keys become false. So a missing USE_BIOMETRIC
        // selects the FingerprintManager path.
        model.setUseBioMetric(getIntent().getBooleanExtra("USE_BIOMETRIC", false));
        model.setNotMaxAuthCount(getIntent().getBooleanExtra("NOT_MAX_AUTH_COUNT", false));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so prompts, callbacks and the error count are rebuilt each time
        // the activity returns to the foreground.
        initFidoSession();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling on pause sets cancelled first, so the resulting cancel error is not reported
        // as a failure.
        cancelAuthenticationIdentify();
    }

    @Override
    protected void onDestroy() {
        if (compatExecutor != null) {
            compatExecutor.shutdown();
            compatExecutor = null;
        }
        super.onDestroy();
    }

    /**
     * Order matters here. mFidoUtil must exist before the error count is read and before
     * checkAuthenticatorAvailable queries device state.
     */
    private void initFidoSession() {
        this.appContext = this;

        mFido = Fido.getInstance();

        int sdk = Build.VERSION.SDK_INT;

        if (sdk >= 23)
        {
            sdkSupported = true;
        }

        mFidoUtil = new FidoUtil(this);
        mFidoUtil.checkDeviceModel(Build.BRAND);

        // Only authentication loads the stored failure count; a registration keeps whatever count
        // the model already holds.
        if(model != null && model.getOperationType() != REGISTRATION)
        {
            model.setErrorCount(getAuthenticationErrorCount());
        }

        checkAuthenticatorAvailable();
    }

    /**
     * Tests only the fingerprint system feature. It is the gate for both BiometricPrompt paths.
     */
    private boolean hasFingerprintFeature() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }


    @SuppressLint("NewApi")
    private class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

        private final FingerprintManager fingerprintManager;

        public FingerprintCallback(FingerprintManager fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }

        /**
         * Requires a manager, detected hardware and at least one enrolled finger. startListening
         * silently does nothing if any of these is missing.
         */
        public boolean isAvailable() {
            return fingerprintManager != null
                    && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        }

        public void startListening() {
            if (isAvailable()) {
                if (cancelSignal == null) {
                    cancelSignal = new CancellationSignal();
                }
                cancelled = false;
                // No crypto object, flags 0 and a null handler, so results arrive on the main
                // looper and carry no key material.
                fingerprintManager.authenticate(null, cancelSignal, 0, this, null);
            }
        }

        public void stopListening() {
            if (cancelSignal != null) {
                cancelled = true;
                cancelSignal.cancel();
                cancelSignal = null;
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Errors that arrive after stopListening set cancelled are swallowed.
            if (!cancelled) {
                handleAuthenticationError(errMsgId, errString);
            }
        }

        @Override
        public void onAuthenticationFailed() {

            /*
            Device Error Check
            1. 잔여시도회수 초과
            2. 등록된 지문과 불일치
            */

            handleAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            handleAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // Any match counts as success; the result object itself is not inspected.
            handleBiometricPromptResult(result);
        }
    }


    @SuppressLint("NewApi")
    @TargetApi(28)
    private class PlatformCallback extends android.hardware.biometrics.BiometricPrompt.AuthenticationCallback {

        public PlatformCallback() {
        }

        /**
         * Reuses an existing signal if one is still live. The empty cancel listener has no effect
         * beyond registration.
         */
        public void startAuthentication() {
            if (cancelSignal == null) {
                cancelSignal = new CancellationSignal();
                cancelSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
            }
            cancelled = false;
            // Results are posted on the main executor. platformPrompt must already have been built
            // by checkAuthenticatorAvailable.
            platformPrompt.authenticate(cancelSignal, getMainExecutor(), this);
        }

        public void stopAuthentication() {
            if (cancelSignal != null) {
                cancelled = true;
                cancelSignal.cancel();
                cancelSignal = null;
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (!cancelled) {
                handleAuthenticationError(errorCode, errString);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            handleAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            handleAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
            handleBiometricPromptResult(result);
        }
    }

    /**
     * Picks the authenticator for the running SDK and the biometric flag, then builds it or
     * reports why it cannot. An unsupported device or hardware yields 117, and no enrolled
     * fingerprint yields 112. Reaching the retry limit reports 113 but still leaves the built
     * prompt and callback in place. The returned boolean only says whether a usable path was
     * prepared.
     */
    private boolean checkAuthenticatorAvailable() {

        int sdk = Build.VERSION.SDK_INT;

        if (sdk >= 28) //Platform API BiometricPrompt
        {
            if(model.isUseBioMetric())
            {
                if(hasFingerprintFeature())
                {
                    // Enrollment is checked through FidoUtil here, whereas the FingerprintManager
                    // branches ask the manager directly.
                    if(!mFidoUtil.isRegisteredFingerprint())
                    {
                        onFIDOAuthenticationFailed(112, null);
                        return true;
                    }
                    else
                    {
                        platformPrompt = new android.hardware.biometrics.BiometricPrompt.Builder(appContext)
                                .setTitle(model.getTitle())
                                .setSubtitle(model.getSubTitle())
                                .setDescription(model.getDescription())
                                .setNegativeButton(model.getCancelText(), getMainExecutor(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // platformCallback is assigned below, after build,
                                                // but the click listener only runs after
                                                // authentication has started, so it is set by then.
                                                platformCallback.stopAuthentication();
                                                onFIDOAuthenticationFailed(104, null);
                                            }
                                        })
                                .build();

                        platformCallback = new PlatformCallback();

                        // Example: with max 5 and a stored count of 5, 5 >= 5 reports 113 before
                        // any prompt is shown. A count of 4 lets the attempt proceed.
                        if(!model.isNotMaxAuthCount() && model.getOperationType() != REGISTRATION)
                        {
                            if(model.getErrorCount() >= getMaxErrorCount())
                            {
                                onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                            }
                        }

                        return true;
                    }
                }
                else
                {
                    onFIDOAuthenticationFailed(117, getString(R.string.message_unsupport_device));

                    return false;
                }
            }
            else
            {
                // Biometric flag off on API 28+: fall back to FingerprintManager, even though the
                // platform prompt is available.
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                if( fingerprintManager != null && fingerprintManager.isHardwareDetected())
                {
                    if(!fingerprintManager.hasEnrolledFingerprints())
                    {
                        onFIDOAuthenticationFailed(112, null);

                        return false;
                    }
                    else
                    {
                        fingerprintCallback = new FingerprintCallback(fingerprintManager);

                        if(model.isNotMaxAuthCount())
                        {
                            return false;
                        }
                        else
                        {
                            // Uses max-1. With max 5, a stored count of 4 already reports 113, one
                            // earlier than the BiometricPrompt branches.
                            if(model.getErrorCount() >= getMaxErrorCount() - 1)
                            {
                                onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                            }

                            return true;
                        }
                    }
                }
                else
                {
                    onFIDOAuthenticationFailed(117, getString(R.string.message_unsupport_device));
                    return false;
                }
            }
        }
        else if (sdk >= 23 ) //AndroidX BiometricPrompt or FingerprintManager
        {
            if(model.isUseBioMetric())
            {
                if(hasFingerprintFeature())
                {
                    if(!mFidoUtil.isRegisteredFingerprint())
                    {
                        onFIDOAuthenticationFailed(112, null);
                        return true;
                    }
                    else
                    {
                        // One single-thread executor is created and reused across resumes, and the
                        // AndroidX callbacks run on it.
                        if (compatExecutor == null) {
                            compatExecutor = Executors.newSingleThreadExecutor();
                        }
                        ExecutorService executor = compatExecutor;

                        compatCallback = new CompatCallback();

                        // Building an AndroidX BiometricPrompt from a FragmentActivity attaches it
                        // to this activity's fragment manager.
                        compatPrompt = new BiometricPrompt(this, executor, compatCallback);
                        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                .setTitle(model.getTitle())
                                .setSubtitle(model.getSubTitle())
                                .setDescription(model.getDescription())
                                .setNegativeButtonText(model.getCancelText())
                                .build();

                        if(!model.isNotMaxAuthCount() && model.getOperationType() != REGISTRATION)
                        {
                            if(model.getErrorCount() >= getMaxErrorCount())
                            {
                                onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                            }
                        }

                        return true;
                    }
                }
                else
                {
                    onFIDOAuthenticationFailed(117, getString(R.string.message_unsupport_device));

                    return false;
                }
            }
            else
            {
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                if( fingerprintManager != null && fingerprintManager.isHardwareDetected())
                {
                    if(!fingerprintManager.hasEnrolledFingerprints())
                    {
                        onFIDOAuthenticationFailed(112, null);

                        return false;
                    }
                    else
                    {
                        fingerprintCallback = new FingerprintCallback(fingerprintManager);

                        // Same max-1 threshold as the API 28+ fingerprint branch, but skipped for
                        // registration or when the limit is disabled.
                        if(!model.isNotMaxAuthCount() && model.getOperationType() != REGISTRATION)
                        {
                            if(model.getErrorCount() >= getMaxErrorCount() - 1 )
                            {
                                onFIDOAuthenticationFailed(113, getString(R.string.message_authentication_failed_limit_out));
                            }
                        }

                        return true;
                    }
                }
                else
                {
                    onFIDOAuthenticationFailed(117, getString(R.string.message_unsupport_device));

                    return false;
                }
            }

        }
        else //Unsupported SDK
        {
            onFIDOAuthenticationFailed(117, getString(R.string.message_unsupport_device));

            return false;
        }

    }


    /**
     * AndroidX BiometricPrompt path for API 23–27 with the biometric flag set.
     */
    private class CompatCallback extends BiometricPrompt.AuthenticationCallback {

        public CompatCallback() {
        }

        /**
         * The shared signal is created and flagged only for symmetry with the other paths.
         * AndroidX authenticate takes no signal; compatPrompt.cancelAuthentication is what
         * actually stops it.
         */
        public void startAuthentication() {
            if (cancelSignal == null) {
                cancelSignal = new CancellationSignal();
                cancelSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
            }
            cancelled = false;
            compatPrompt.authenticate(promptInfo);
        }

        /**
         * Sets cancelled before cancelling, so the cancel error that AndroidX then delivers is
         * ignored by onAuthenticationError.
         */
        public void stopAuthentication() {
            if (cancelSignal != null) {
                cancelled = true;
                cancelSignal.cancel();
                cancelSignal = null;
            }
            compatPrompt.cancelAuthentication();
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);

            // The negative button is handled before the cancelled check, so it always stops the
            // prompt and reports 104, even mid-cancel.
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                stopAuthentication();
                onFIDOAuthenticationFailed(104, null);
                return;
            }

            if(!cancelled){
                handleAuthenticationError(errorCode, errString);
            }

        }
        @Override
        public void onAuthenticationFailed() {
            handleAuthenticationFailed();
        }

        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            handleBiometricPromptResult(result);
        }
    }

    /**
     * Returns 0 when the model is null, which would make every count >= max comparison true.
     */
    public  int getMaxErrorCount() {
        return readMaxErrorCount();
    }

    public  int getFidoOperationType() {
        return readOperationType();
    }

    public  int getAuthenticationErrorCount() {
        return readErrorCount();
    }

    public  boolean getUseBiometric() {
        return readUseBiometric();
    }


    /**
     * Writes the persisted failure count for the given user into the normal or the Cert store,
     * depending on the FIDO type.
     */
    public void setAuthenticationErrorCount(String userId, int errCount)
    {
        storeErrorCount(userId, errCount);
    }


    /**
     * Public entry point to begin scanning. Call it only after onResume has built the callbacks;
     * before that, the null checks make it a no-op.
     */
    public void startAuthenticationIdentify()
    {
        startIdentifyFlow();
    }


    public void cancelAuthenticationIdentify()
    {
        stopIdentify();
    }


    /**
     * Call after the FIDO operation succeeds: it finishes the activity with the response, then
     * zeroes the stored failure count.
     */
    public void afterOperationSuccess()
    {
        resetAuthentication();
    }


    /**
     * getFidoType() of 1 selects the Cert failure counter; any other value selects the plain one.
     * Both are keyed by the model's user name.
     */
    private int readErrorCount()
    {
        if(Constants.getFidoType() == 1)
            return mFidoUtil.getCertAuthenticationFailedCount(model.getUserName());
        else
            return mFidoUtil.getAuthenticationFailedCount(model.getUserName());
    }

    private int readOperationType()
    {
        if(model != null)
            return model.getOperationType();
        else
            return 0;
    }

    private int readMaxErrorCount()
    {
        if(model != null)
            return model.getMaxErrorCount();
        else
            return 0;
    }

    private boolean readUseBiometric()
    {
        if(model != null)
            return model.isUseBioMetric();
        else
            return false;
    }


    /**
     * Back press is treated as a user cancel, not as a plain finish.
     */
    @Override
    public void onBackPressed() { cancelAuthenticationPrompt(); }


    /**
     * Stops whichever prompt is active, finishes with a null RESPONSE, and then reports 104. The
     * activity is already finishing when the failure hook runs.
     */
    private void cancelAuthenticationPrompt()
    {
        if(model.isUseBioMetric())
        {
            if(platformCallback != null)
            {
                platformCallback.stopAuthentication();
            }
        }
        else
        {
            if(fingerprintCallback != null) {
                fingerprintCallback.stopListening();
            }
        }

        finishWithResult(false);
        onFIDOAuthenticationFailed(104, null);
    }


    /**
     * Only the platform acquisition hints 1 through 5 are turned into code 105 with the system's
     * help text; 0, vendor codes and others are ignored.
     */
    private void handleAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        /*
        0: BIOMETRIC_ACQUIRED_GOOD
        1: BIOMETRIC_ACQUIRED_PARTIAL
        2: BIOMETRIC_ACQUIRED_INSUFFICIENT
        3: BIOMETRIC_ACQUIRED_IMAGER_DIRTY
        4: BIOMETRIC_ACQUIRED_TOO_SLOW
        5: BIOMETRIC_ACQUIRED_TOO_FAST
        6: BIOMETRIC_ACQUIRED_VENDOR_BASE
        */

        if (helpMsgId == 1 || helpMsgId == 2 || helpMsgId == 3 || helpMsgId == 4 || helpMsgId == 5)
        {
            // Each hint is reported as a separate failure event, while scanning continues.
            onFIDOAuthenticationFailed(105, helpString.toString());
        }
    }


    /**
     * Routes the stop to the same authenticator that startIdentifyFlow chose. The routing uses
     * identical rules, so start and stop always pair up.
     */
    private void stopIdentify()
    {
        int sdk = android.os.Build.VERSION.SDK_INT;

        // For device model 1, the spass path is taken only when sdkSupported is false or mode is
        // nonzero. Otherwise it uses the same routing as every other device.
        if (mFidoUtil.getDeviceModel() == 1)
        {
            if (sdkSupported && mode == 0)
            {
                if(model.isUseBioMetric())
                {
                    if (sdk >= 28)
                    {
                        if (platformCallback != null)
                        {
                            platformCallback.stopAuthentication();
                        }
                    }
                    else
                    {
                        if (compatCallback != null)
                        {
                            compatCallback.stopAuthentication();
                        }
                    }
                }
                else
                {
                    if (fingerprintCallback != null)
                    {
                        fingerprintCallback.stopListening();
                    }
                }
            }
            else
            {
                spassManager.cancelIdentify();
            }
        }
        else
        {
            if(model.isUseBioMetric())
            {
                // The SDK is re-read at call time, rather than relying on which prompt was built,
                // to decide between platform and compat.
                if (sdk >= 28)
                {
                    if (platformCallback != null)
                    {
                        platformCallback.stopAuthentication();
                    }
                }
                else
                {
                    if (compatCallback != null)
                    {
                        compatCallback.stopAuthentication();
                    }
                }

            }
            else
            {
                if (fingerprintCallback != null)
                {
                    fingerprintCallback.stopListening();
                }
            }
        }
    }



    /**
     * Routing: biometric flag plus API 28+ goes to the platform prompt, flag below 28 goes to
     * AndroidX, and no flag goes to FingerprintManager. A null callback quietly starts nothing.
     */
    private void startIdentifyFlow()
    {
        int sdk = android.os.Build.VERSION.SDK_INT;

        if (mFidoUtil.getDeviceModel() == 1)
        {
            if (sdkSupported && mode == 0)
            {

                if(model.isUseBioMetric())
                {
                    if (sdk >= 28)
                    {
                        if (platformCallback != null)
                        {
                            platformCallback.startAuthentication();
                        }
                    }
                    else
                    {
                        if (compatCallback != null)
                        {

                            compatCallback.startAuthentication();
                        }
                    }
                }
                else
                {
                    if (fingerprintCallback != null)
                    {
                        fingerprintCallback.startListening();
                    }
                }

            }
            else
            {
                spassManager.startIdentify();
            }
        }
        else
        {
            if(model.isUseBioMetric())
            {
                if (sdk >= 28)
                {
                    if (platformCallback != null)
                    {
                        platformCallback.startAuthentication();
                    }
                }
                else
                {
                    if (compatCallback != null)
                    {
                        compatCallback.startAuthentication();
                    }
                }
            }
            else
            {
                if (fingerprintCallback != null)
                {
                    fingerprintCallback.startListening();
                }
            }
        }
    }


    /**
     * On success, builds the registration or authentication response, Cert or plain according to
     * FIDO type, and returns it under RESPONSE. On failure, RESPONSE is null but the result is
     * still RESULT_OK.
     */
    private void finishWithResult(boolean success)
    {
        HashMap resultHashMap = null;

        if(success)
        {
            FidoResult fr = null;

            if(Constants.getFidoType() == 1)
            {
                if (model.getOperationType() == REGISTRATION) {
                    fr = mFido.generateResponseMessageForRegistrationCert();
                } else {
                    fr = mFido.generateResponseMessageForAuthenticationCert();
                }
            }
            else
            {
                if (model.getOperationType() == REGISTRATION) {
                    fr = mFido.generateResponseMessageForRegistration();
                } else {
                    fr = mFido.generateResponseMessageForAuthentication();
                }
            }

            // If the response cannot be built or carries an error, this finishes with
            // RESULT_CANCELED and no RESPONSE.
            if(fr == null || fr.getErrCode() != FidoErrorDefine.ErrorCode.NO_ERROR.value())
            {
                setResult(RESULT_CANCELED, getIntent());
                finish();
                return;
            }

            // The response map is read from the FidoResult's sparse results under the
            // REG_RESPONSE_MSG key for both registration and authentication.
            resultHashMap = (HashMap) fr.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
        }

        // Drops the callback reference of the active path so no further start can reach it.
        // compatCallback is not cleared here.
        if(model.isUseBioMetric())
        {
            if (platformCallback != null)
            {
                platformCallback = null;
            }
        }
        else
        {
            if (fingerprintCallback != null)
            {
                fingerprintCallback = null;
            }
        }

        // The original intent is reused as the result, so the caller also gets back every extra it
        // sent.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("RESPONSE", resultHashMap);
        setResult(RESULT_OK, resultIntent);
        finish();

    }


    /**
     * Maps the platform error codes to FIDO failure codes: 7 (lockout), 9 (permanent lockout), 10
     * (user cancel), 3 (timeout), 2 and 4 (unable to process, no space). In registration, code 5
     * and any unlisted code produce no report. In authentication, a lockout first re-reads the
     * stored count to choose between a temporary and a final failure.
     */
    private void handleAuthenticationError(int errorCode, CharSequence err)
    {
        if(model.getOperationType() == REGISTRATION)
        {

            if(errorCode == 7)
            {
                /*
                    1. Lockout
                */
                mFingerStatusCode = 0x72;
                onFIDOAuthenticationFailed(0x72, err.toString());
            }
            else if(errorCode == 9)
            {
                /*
                    1. 반복되는 지문인증 실패
                */
                mFingerStatusCode = 0x6E;
                onFIDOAuthenticationFailed(0x6E, err.toString());
            }
            else if(errorCode == 10)
            {
                /*
                    1. 사용자 Cancel
                */
                onFIDOAuthenticationFailed(0x68, null);
            }
            else if(errorCode == 3)
            {
                /*
                    1. Timeout
                */
                onFIDOAuthenticationFailed(0x66, null);
            }
            else if(errorCode == 2 || errorCode == 4)
            {
                /*
                    1. 나머지 error
                */
                onFIDOAuthenticationFailed(0x6C, null);
            }
        }
        else
        {
            // Example with max 5: a stored count of 5 gives 5 >= 5, which pins the count at 5 and
            // reports 0x71. A count of 3 reports 0x72 and keeps the stored count.
            if(errorCode == 7)
            {
                /*
                    1. 반복되는 지문인증 실패
                */
                model.setErrorCount(getAuthenticationErrorCount());

                if(model.isNotMaxAuthCount())
                {
                    mFingerStatusCode = 0x72;
                    onFIDOAuthenticationFailed(0x72, err.toString());
                }
                else
                {
                    if(model.getErrorCount() >= getMaxErrorCount())
                    {
                        if(model != null)
                        {
                            setAuthenticationErrorCount(model.getUserName(), getMaxErrorCount());
                        }
                        onFIDOAuthenticationFailed(0x71, err.toString());
                    }
                    else
                    {
                        mFingerStatusCode = 0x72;
                        onFIDOAuthenticationFailed(0x72, err.toString());
                    }
                }
            }
            else if(errorCode == 9)
            {
                /*
                    1. 반복되는 지문인증 실패
                */
                mFingerStatusCode = 0x6E;
                onFIDOAuthenticationFailed(0x6E, err.toString());
            }
            else if(errorCode == 10)
            {
                /*
                    1. 사용자 Cancel
                */
                onFIDOAuthenticationFailed(0x68, null);
            }
            else if(errorCode == 5)
            {
                // Canceled by the system: ignored
            }
            else if(errorCode == 3)
            {
                /*
                    1. Timeout
                */
                onFIDOAuthenticationFailed(0x66, null);
            }
            else if(errorCode == 2 || errorCode == 4)
            {
                /*
                    1. 나머지 error
                */
                onFIDOAuthenticationFailed(0x6C, null);
            }
        }
    }


    /**
     * These three overloads exist because each API has its own result type. All of them ignore the
     * result and report success.
     */
    private void handleBiometricPromptResult(FingerprintManager.AuthenticationResult result)
    {
        onFIDOAuthenticationSuccess();
    }


    private void handleBiometricPromptResult(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result)
    {
        onFIDOAuthenticationSuccess();
    }


    private void handleBiometricPromptResult(BiometricPrompt.AuthenticationResult result)
    {
        onFIDOAuthenticationSuccess();
    }


    /**
     * The parameter holds a count despite its name; callers pass the maximum so a locked-out user
     * stays locked.
     */
    private void storeErrorCount(String userId, int errType)
    {
        if(Constants.getFidoType() == 1)
            mFidoUtil.setCertAuthenticationFailedCount(userId, errType);
        else
            mFidoUtil.setAuthenticationFailedCount(userId, errType);
    }


    /**
     * Finishes with the success response first, then resets the persisted failure count for the
     * user, whether or not finishing succeeded.
     */
    private void resetAuthentication()
    {
        if (mFidoUtil.getDeviceModel() == 1)
        {
            if (sdkSupported && mode == 0)
            {
                completeOperation();
            }
            else
            {
                // On the spass route, identification is cancelled before completing so the scanner
                // is released.
                spassManager.cancelIdentify();
                completeOperation();
            }
        }
        else
        {
            completeOperation();
        }

        if(Constants.getFidoType() == 1)
            mFidoUtil.initCertAuthenticationFailedCount(model.getUserName());
        else
            mFidoUtil.initAuthenticationFailedCount(model.getUserName());
    }


    /**
     * Handles a non-matching finger. In registration it always reports 0x70. In authentication it
     * re-reads the stored count and reports 0x70 when the limit is disabled, 0x71 at the limit,
     * and 0x6D otherwise.
     */
    private void handleAuthenticationFailed()
    {
        if(model.getOperationType() == REGISTRATION)
        {
            onFIDOAuthenticationFailed(0x70, getString(R.string.message_other_fingerprint_is_registered));
        }
        else
        {
            model.setErrorCount(getAuthenticationErrorCount());

            if(model.isNotMaxAuthCount())
            {
                onFIDOAuthenticationFailed(0x70, getString(R.string.message_other_fingerprint_is_registered));
            }
            else
            {
                // Uses max-1 because this failure itself is the next attempt. With max 5, a stored
                // count of 4 gives 4 >= 4, which stores 5 and reports 0x71; a count of 2 reports
                // 0x6D and leaves the stored count alone.
                if(model.getErrorCount() >= getMaxErrorCount()-1)
                {
                    if(model != null)
                    {
                        setAuthenticationErrorCount(model.getUserName(), getMaxErrorCount());
                    }

                    onFIDOAuthenticationFailed(0x71, getString(R.string.message_authentication_failed_limit_out));
                }
                else
                {
                    onFIDOAuthenticationFailed(0x6D, getString(R.string.message_authentication_failed));
                }
            }
        }
    }


    private void completeOperation()
    {
        finishWithResult(true);
    }

    /**
     * Two-method listener contract, one method for a successful match and one for an error,
     * declared for use outside this class.
     */
    public interface Callback {
        void onAuthenticated();

        void onError();
    }
}
