/*
 * Abstract Activity base for voice registration, authentication and deregistration. onCreate
 * copies settings from the launching Intent into a VoiceModel, and each onResume builds a
 * VoiceVerification recognizer and hands the run to VoiceVerificationManager for the requested
 * operation. Recognizer callbacks (errors, denials, success) become onFIDOAuthenticationFailed and
 * onFIDOAuthenticationSuccess calls that subclasses implement along with the training and
 * visualizer hooks. After success, finishWithResult asks the Fido singleton for a response message
 * and returns it in the RESPONSE extra. Before each run outside registration, the failure count is
 * loaded per user from FidoUtil.
 */
package com.fendetra.fidota.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fendetra.fidota.Fido;
import com.fendetra.fidota.R;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.fendetra.fidota.model.VoiceModel;
import com.fendetra.fidota.voice.OnVoiceVerificationListener;
import com.fendetra.fidota.voice.VoiceVerificationManager;
import com.pvoice.sdk.VoiceRecognizer.OnRecognizerListener;
import com.pvoice.sdk.VoiceRecognizer.VoiceVerification;

import java.util.HashMap;

public abstract class VoiceManager extends Activity implements BioInterface, OnRecognizerListener {
    /**
     * Built in onCreate and read by nearly every other method, so it must exist before onResume
     * calls initialize.
     */
    private VoiceModel voiceModel;
    public VoiceVerification mVV;
    protected String mAuthToken;
    public FidoUtil mFidoUtil;
    private Fido fido;

    /**
     * Codes 1000-1005 arrive through OnError and are forwarded unchanged as failure statuses.
     */
    public static final int STATUS_HAS_NO_PERMISSION_ERROR = 1000;
    public static final int STATUS_ALREADY_USES_RECORDING_ERROR = 1001;
    public static final int STATUS_NO_VOICE_MODEL_ERROR = 1002;
    public static final int STATUS_UNKNOWN_VOICE_MODEL_ERROR = 1003;
    public static final int STATUS_REGISTERED_VOICE_CHANGED_ERROR = 1004;
    public static final int STATUS_AUDIO_ERROR = 1005;

    /**
     * Codes 2000-2003 arrive through OnRecordingError and are forwarded unchanged; recognition
     * keeps running for these.
     */
    public static final int STATUS_BIG_NOISE_ERROR = 2000;
    public static final int STATUS_BIG_VOICE_ERROR = 2001;
    public static final int STATUS_SMALL_VOICE_ERROR = 2002;
    public static final int STATUS_OBSCURE_VOICE_ERROR = 2003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        voiceModel = new VoiceModel();
        // Each extra overrides the model only when present and non-zero or non-null, so a
        // MAX_AUTH_COUNT of 0 keeps the model's own maximum; the model is filled before
        // super.onCreate returns to subclass code.
        if (getIntent().getIntExtra("TYPE", 0) != 0) voiceModel.setOperationType(getIntent().getIntExtra("TYPE", 0));
        if (getIntent().getIntExtra("MAX_AUTH_COUNT", 5) != 0) voiceModel.setMaxErrorCount(getIntent().getIntExtra("MAX_AUTH_COUNT", 5));
        if (getIntent().getStringExtra("AUTH_TOKEN") != null) voiceModel.setAuthToken(getIntent().getStringExtra("AUTH_TOKEN"));
        if (getIntent().getStringExtra("USER_NAME") != null) voiceModel.setUserName(getIntent().getStringExtra("USER_NAME"));
        if (getIntent().getIntExtra("VOICE_MODE", 0) != 0) voiceModel.setVoiceMode(getIntent().getIntExtra("VOICE_MODE", 0));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the recognizer and the stored failure count are rebuilt each
        // time the activity comes back to the foreground.
        initialize();
    }

    private int fetchErrorCount() {
        return voiceModel.getErrorCount();
    }

    private int fetchMaxErrorCount() {
        return voiceModel.getMaxErrorCount();
    }

    private int fetchVoiceMode() {
        return voiceModel.getVoiceMode();
    }

    protected void initialize() {
        fido = Fido.getInstance();
        mFidoUtil = new FidoUtil(this);
        // Outside registration the failure count comes from FidoUtil per user, from the cert store
        // when getFidoType() is 1; at or past the maximum, 113 is reported and no recognizer is
        // built, leaving mVV unset on a first run.
        if (voiceModel.getOperationType() != BioInterface.REGISTRATION) {
            if (Constants.getFidoType() == 1) voiceModel.setErrorCount(mFidoUtil.getVoiceCertAuthenticationFailedCount(voiceModel.getUserName()));
            else voiceModel.setErrorCount(mFidoUtil.getVoiceAuthenticationFailedCount(voiceModel.getUserName()));
            if(voiceModel.getErrorCount() >= voiceModel.getMaxErrorCount()) {
                onFIDOAuthenticationFailed(113, this.getString(R.string.message_authentication_failed_limit_out));
                return;
            }
        }
        mVV = new VoiceVerification(this, "KBLIIV");
        mVV.setRecogLevel(2);
        // Both paths sit under the app's private files directory and are static, so
        // VoiceVerificationManager and resetVoiceModel work on the same folders.
        VoiceVerificationManager.word196Path = this.getFilesDir().getAbsolutePath() + "/" + "word196";
        VoiceVerificationManager.dbPath = this.getFilesDir().getAbsolutePath() + "/" + "DB";
        if (voiceModel.getOperationType() == BioInterface.REGISTRATION) {
            // When getDir returns true, registration reports 112 and the recognizer listener is
            // never attached.
            if (VoiceVerificationManager.getDir(VoiceVerificationManager.word196Path)) onFIDOAuthenticationFailed(112, null);
            else {
                // Results from VoiceVerificationManager are ignored here; outcomes arrive through
                // the recognizer listener attached next.
                VoiceVerificationManager.voiceRegister(this, new OnVoiceVerificationListener() {
                    @Override
                    public void onResult(int nError) {}
                });
                mVV.setOnRecognizerListener(this);
            }
        } else if (voiceModel.getOperationType() == BioInterface.AUTHENTICATION || voiceModel.getOperationType() == BioInterface.TRANSACTION_CONFIRMATION) {
            // Authentication and transaction confirmation share the verify path; any other
            // operation type deregisters without attaching the recognizer listener.
            VoiceVerificationManager.voiceAuthenticate(this, new OnVoiceVerificationListener() {
                @Override
                public void onResult(int nError) {}
            });
            mVV.setOnRecognizerListener(this);
        } else VoiceVerificationManager.voiceDeregister(this, new OnVoiceVerificationListener() {
            @Override
            public void onResult(int nError) {}
        });
    }

    private void stopVoiceVerification() {
        // The operation type picks the training or verifying side of the recognizer; both start
        // and stop do nothing while mVV is null.
        if (voiceModel.getOperationType() == BioInterface.REGISTRATION) {
            if (mVV != null) mVV.stopTrain();
        } else {
            if (mVV != null) mVV.stopVerify();
        }
    }

    private void startVoiceVerification() {
        if (voiceModel.getOperationType() == BioInterface.REGISTRATION) {
            if (mVV != null) mVV.startTrain();
        } else {
            if (mVV != null) mVV.startVerify();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is finished as cancelled with a null RESPONSE before the 104 failure
        // reaches the subclass.
        finishWithResult(false);
        onFIDOAuthenticationFailed(104, null);
    }

    public void startAuthenticationIdentify() {
        startVoiceVerification();
    }

    public void cancelAuthenticationIdentify() {
        stopVoiceVerification();
    }

    public int getErrorCount() {
        return fetchErrorCount();
    }

    public int getMaxErrorCount() {
        return fetchMaxErrorCount();
    }

    public int getVoiceMode() {
        return fetchVoiceMode();
    }

    public void OnError(int code) {
        // Recognition is stopped before the code is checked, so an unlisted code still stops it
        // but is not reported.
        cancelAuthenticationIdentify();
        switch (code) {
            case STATUS_HAS_NO_PERMISSION_ERROR:
                onFIDOAuthenticationFailed(STATUS_HAS_NO_PERMISSION_ERROR, null);
                break;
            case STATUS_ALREADY_USES_RECORDING_ERROR:
                onFIDOAuthenticationFailed(STATUS_ALREADY_USES_RECORDING_ERROR, null);
                break;
            case STATUS_NO_VOICE_MODEL_ERROR:
                onFIDOAuthenticationFailed(STATUS_NO_VOICE_MODEL_ERROR, null);
                break;
            case STATUS_UNKNOWN_VOICE_MODEL_ERROR:
                onFIDOAuthenticationFailed(STATUS_UNKNOWN_VOICE_MODEL_ERROR, null);
                break;
            case STATUS_REGISTERED_VOICE_CHANGED_ERROR:
                onFIDOAuthenticationFailed(STATUS_REGISTERED_VOICE_CHANGED_ERROR, null);
                break;
            case STATUS_AUDIO_ERROR:
                onFIDOAuthenticationFailed(STATUS_AUDIO_ERROR, null);
                break;
        }
    }

    public void OnRecordingError(int code) {
        // Unlike OnError, recognition is not stopped here; unlisted codes are ignored.
        switch (code) {
            case STATUS_BIG_NOISE_ERROR:
                onFIDOAuthenticationFailed(STATUS_BIG_NOISE_ERROR, null);
                break;
            case STATUS_BIG_VOICE_ERROR:
                onFIDOAuthenticationFailed(STATUS_BIG_VOICE_ERROR, null);
                break;
            case STATUS_SMALL_VOICE_ERROR:
                onFIDOAuthenticationFailed(STATUS_SMALL_VOICE_ERROR, null);
                break;
            case STATUS_OBSCURE_VOICE_ERROR:
                onFIDOAuthenticationFailed(STATUS_OBSCURE_VOICE_ERROR, null);
                break;
        }
    }

    public void OnVerifyStarted() {
        startAuthenticationIdentify();
    }

    /**
     * The error count is compared but never changed here. Registration stops at errorCount + 1 >=
     * max, other types at errorCount >= max - 1, which is the same bound. Example: max 5 and count
     * 4 stops recognition and reports 113; count 3 reports 109.
     */
    public void OnVerifyDenied(byte[] verifyString) {
        if (voiceModel.getOperationType() == BioInterface.REGISTRATION) {
            if (voiceModel.getErrorCount() + 1 >= voiceModel.getMaxErrorCount()) {
                cancelAuthenticationIdentify();
                // Deletes the stored voice folders only for registration; for other types
                // resetVoiceModel leaves the files in place.
                resetVoiceModel(voiceModel.getOperationType());
                onFIDOAuthenticationFailed(113, this.getString(R.string.message_authentication_failed_limit_out));
            } else onFIDOAuthenticationFailed(109, "등록되지 않는 보이스입니다.");
        } else {
            if (voiceModel.getErrorCount() >= voiceModel.getMaxErrorCount() - 1) {
                stopVoiceVerification();
                resetVoiceModel(voiceModel.getOperationType());
                onFIDOAuthenticationFailed(113, this.getString(R.string.message_authentication_failed_limit_out));
            } else if (voiceModel.getErrorCount() >= voiceModel.getMaxErrorCount() - 1)
                onFIDOAuthenticationFailed(113, this.getString(R.string.message_authentication_failed_limit_out));
            else onFIDOAuthenticationFailed(109, "등록되지 않는 보이스입니다.");
        }
    }

    public void OnVerifySuccess(byte[] verifyString) {
        // Recognition is stopped before the success hook runs.
        cancelAuthenticationIdentify();
        onFIDOAuthenticationSuccess();
    }

    public void OnVerifyStopped() {
        cancelAuthenticationIdentify();
    }

    public void afterOperationSuccess() {
        completeOperation();
    }

    private void completeOperation() {
        // Finishes with the Fido response first, then, for registration only, resets this user's
        // stored failure count (cert store when getFidoType() is 1).
        isVerifySuccess();
        if (voiceModel.getOperationType() == BioInterface.REGISTRATION) {
            if (Constants.getFidoType() == 1) mFidoUtil.initVoiceCertAuthenticationFailedCount(voiceModel.getUserName());
            else mFidoUtil.initVoiceAuthenticationFailedCount(voiceModel.getUserName());
        }
    }

    public void isVerifySuccess() {
        finishWithResult(true);
    }

    /**
     * Removes both the model database folder and the word196 folder, the same paths set in
     * initialize.
     */
    public void resetVoiceModel(int operationType) {
        if(operationType == BioInterface.REGISTRATION) {
            VoiceVerificationManager.DeleteDir(VoiceVerificationManager.dbPath);
            VoiceVerificationManager.DeleteDir(VoiceVerificationManager.word196Path);
        }
    }

    /**
     * Training and visualizer events are left to subclasses, for example to show progress.
     */
    public abstract void OnRecordingVisualizer(Object data);

    public abstract void OnTrainSpeakEvent(int percentage);

    public abstract void OnTrainModeling();

    public abstract void OnTrainCompleted(byte[] verifyString);

    public abstract void OnTrainStarted();

    public abstract void OnTrainStopped();

    @Override
    public abstract void onFIDOAuthenticationSuccess();

    @Override
    public abstract void onFIDOAuthenticationFailed(int status, final String message);

    /**
     * On success the registration or authentication response is generated, using the cert variants
     * when getFidoType() is 1; only a NO_ERROR result yields a message, read from the
     * REG_RESPONSE_MSG entry. A null or failed result finishes cancelled with the unchanged
     * intent, and a false argument sends a null RESPONSE with RESULT_CANCELED.
     */
    private void finishWithResult(boolean authentication) {
        HashMap message = null;
        if (authentication) {
            FidoResult result = null;
            if (Constants.getFidoType() == 1) {
                if (voiceModel.getOperationType() == BioInterface.REGISTRATION) result = fido.generateResponseMessageForRegistrationCert();
                else result = fido.generateResponseMessageForAuthenticationCert();
            } else {
                if (voiceModel.getOperationType() == BioInterface.REGISTRATION) result = fido.generateResponseMessageForRegistration();
                else result = fido.generateResponseMessageForAuthentication();
            }
            if (result != null && result.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) message = (HashMap)result.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
            else {
                setResult(RESULT_CANCELED, this.getIntent());
                finish();
                return;
            }
        }
        Intent intent = this.getIntent();
        intent.putExtra("RESPONSE", message);
        setResult(authentication ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }
}
