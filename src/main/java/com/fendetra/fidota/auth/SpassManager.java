/*
 * Drives fingerprint identification through the Pass SDK and reports each outcome to a
 * FingerManager callback as a numeric status code plus an optional message. loadSpass initializes
 * the SDK, checks that a fingerprint is registered and that the failure limit allows a try, then
 * starts identification. The shared listener turns each finished attempt's SDK status into a
 * module code, and notifyResult chooses between a success call and a failure report. The
 * identifying flag stops overlapping starts. mFingerStatusCode and pendingMessage carry state from
 * the listener into Runnables posted on mSPassHandler, which also takes start and cancel messages
 * from outside.
 */
package com.fendetra.fidota.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fendetra.fidota.R;
import com.fendetra.fidota.model.BiometricModel;
import com.fendetra.fidota.util.LogUtil;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

public class SpassManager implements Handler.Callback {
    private final Context context;
    private SpassFingerprint fingerprint;
    private final BiometricModel biometricModel;
    private final FingerManager callback;
    /**
     * Guide text for a poor-quality scan, set in toStatusCode, handed to the next failure report
     * and cleared after that report runs.
     */
    private String pendingMessage;
    /**
     * Last module status code: written by toStatusCode and the failure paths, read by posted
     * failure reports and by handleMessage, and reset to 0 after most reports.
     */
    public int mFingerStatusCode;
    /**
     * True from a start request until a finish, cancel or failed start; both start methods do
     * nothing while it is set.
     */
    private boolean identifying;
    /**
     * Set to true only by toStatusCode for SDK status 0, and cleared in onFinished before each
     * mapping.
     */
    private boolean fingerprintMatched = false;
    /**
     * Whether the SDK reports feature index 4, read once in checkSpassFeatures; a failed start
     * falls back to dialog identify only when this is set.
     */
    private boolean dialogEnabled;
    public Handler mSPassHandler;

    public SpassManager(Context context, FingerManager callback, BiometricModel biometricModel) {
        this.context = context;
        this.callback = callback;
        this.biometricModel = biometricModel;
        // Handler(Callback) binds to the constructing thread's Looper, so construction needs a
        // Looper thread; all posted Runnables and start/cancel messages then run on that thread.
        mSPassHandler = new Handler(this);
    }

    public void cancelIdentify() {
        stopIdentify();
    }

    // 10000 starts identification, 11000 cancels it
    @Override
    public boolean handleMessage(Message msg) {
        // A 10000 that arrives while the last code is 104 clears the code and cancels instead of
        // restarting; other what values fall through and are still reported as handled.
        switch(msg.what) {
            case 10000:
                if (mFingerStatusCode == 104) {
                    mFingerStatusCode = 0;
                    cancelIdentify();
                } else
                    startIdentify();
                break;
            case 11000:
                cancelIdentify();
                break;
        }
        return true;
    }

    /**
     * Returns false only after the reason has already been reported to the callback; true means
     * identification was requested.
     */
    public boolean loadSpass() {
        return checkSpassFeatures();
    }

    public void startIdentify() {
        startFingerIdentify();
    }

    public void startIdentifyDialog() {
        startIdentifyWithDialog();
    }

    private void startIdentifyWithDialog() {
        if (!identifying) {
            try {
                // The flag is set before the SDK call so a second start is rejected; with a null
                // fingerprint it stays set until stopIdentify or the listener clears it.
                identifying = true;
                if (fingerprint != null)
                    fingerprint.startIdentifyWithDialog(context, listener, true);
            } catch(IllegalStateException e) {
                // Only IllegalStateException is caught; clearing the flag lets a later start try
                // again.
                identifying = false;
            }
        }
    }

    private boolean checkSpassFeatures() {
        Spass spass = new Spass();
        try {
            // Either initialization exception ends the check with 117, before any SpassFingerprint
            // is created.
            spass.initialize(context);
        } catch (SsdkUnsupportedException e) {
            LogUtil.error(SpassManager.class.getSimpleName(), "SsdkUnsupportedException occurred (" + e.getMessage() + ")");
            callback.onFIDOAuthenticationFailed(117, context.getString(R.string.message_unsupport_device));
            return false;
        } catch (UnsupportedOperationException e) {
            LogUtil.error(SpassManager.class.getSimpleName(), "UnsupportedOperationException occurred (" + e.getMessage() + ")");
            callback.onFIDOAuthenticationFailed(117, context.getString(R.string.message_unsupport_device));
            return false;
        }

        // Feature index 0 gates fingerprint use; without it the device is reported as unsupported
        // with 117.
        if (spass.isFeatureEnabled(0)) {
            fingerprint = new SpassFingerprint(context);
            // A null registered-name result is taken as no enrolled fingerprint and reported as
            // 112.
            if (fingerprint.getRegisteredFingerprintName() == null) {
                callback.onFIDOAuthenticationFailed(112, context.getString(R.string.message_registered_fingerprint_is_nothing));
                return false;
            }
            dialogEnabled = spass.isFeatureEnabled(4);
            // Below the model's auth limit identification starts at once; otherwise registration
            // still starts, and other operations start only while errorCount is below
            // maxErrorCount. Example: maxErrorCount 5 and errorCount 5 during authentication
            // reports 113 and returns false.
            if (biometricModel.isNotMaxAuthCount()) {
                startIdentify();
            } else {
                if (biometricModel.getOperationType() != BioInterface.REGISTRATION)
                    if (biometricModel.getErrorCount() >= biometricModel.getMaxErrorCount()) {
                        callback.onFIDOAuthenticationFailed(113, context.getString(R.string.message_authentication_failed_limit_out));
                        return false;
                    } else startIdentify();
                else startIdentify();
            }
            return true;
        } else {
            callback.onFIDOAuthenticationFailed(117, context.getString(R.string.message_unsupport_device));
            return false;
        }
    }

    private void startFingerIdentify() {
        if (!identifying) {
            try {
                identifying = true;
                if (fingerprint != null)
                    fingerprint.startIdentify(listener);
            } catch(SpassInvalidStateException e) {
                identifying = false;
                // Only SDK invalid-state type 1 gets a report; other types just clear the flag set
                // above.
                if (e.getType() == 1) {
                    // In registration, dialog support records 110 and posts the report followed by
                    // a dialog identify; without it 114 is recorded and reported.
                    if (biometricModel.getOperationType() == BioInterface.REGISTRATION) {
                        if (dialogEnabled) {
                            mFingerStatusCode = 110;
                            // A zero delay still defers the callback until startFingerIdentify has
                            // returned, so it runs from the handler queue rather than inside the
                            // catch.
                            mSPassHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFIDOAuthenticationFailed(110, null);
                                    startIdentifyDialog();
                                }
                            }, 0);
                        } else {
                            mFingerStatusCode = 114;
                            mSPassHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFIDOAuthenticationFailed(114, null);
                                }
                            }, 0);
                        }
                    } else {
                        if (dialogEnabled) {
                            mSPassHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFIDOAuthenticationFailed(110, null);
                                    startIdentifyDialog();
                                }
                            }, 0);
                        } else {
                            // Outside registration and without a dialog, the error count is
                            // reloaded from the callback's stored count before the limit checks.
                            biometricModel.setErrorCount(callback.getAuthenticationErrorCount());
                            mFingerStatusCode = 0;
                            if (biometricModel.isNotMaxAuthCount()) {
                                mFingerStatusCode = 114;
                                callback.onFIDOAuthenticationFailed(114, null);
                            } else if (biometricModel.getErrorCount() >= biometricModel.getMaxErrorCount() - 1) {
                                callback.setAuthenticationErrorCount(biometricModel.getUserName(), biometricModel.getMaxErrorCount());
                                callback.onFIDOAuthenticationFailed(113, context.getString(R.string.message_authentication_failed_limit_out));
                            } else {
                                mFingerStatusCode = 114;
                                callback.onFIDOAuthenticationFailed(114, null);
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                identifying = false;
            }
        }
    }

    /**
     * Cancels the SDK identify when one exists and clears identifying even if the cancel throws,
     * so a new start is accepted.
     */
    private void stopIdentify() {
        try {
            if (fingerprint != null)
                fingerprint.cancelIdentify();
        } catch(IllegalStateException e) {
            LogUtil.error(SpassManager.class.getSimpleName(), "IllegalStateException occurred (" + e.getMessage() + ")");
        }
        identifying = false;
    }

    /**
     * Only onFinished acts: it clears both flags, maps the SDK status, which can set
     * fingerprintMatched again, and then reports with the flag's updated value.
     */
    public SpassFingerprint.IdentifyListener listener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int status) {
            identifying = false;
            fingerprintMatched = false;
            mFingerStatusCode = toStatusCode(status);
            notifyResult(fingerprintMatched);
        }

        @Override
        public void onReady() {}

        @Override
        public void onStarted() {}

        @Override
        public void onCompleted() {}
    };

    // Maps the Pass SDK identify status to this module's status code
    private int toStatusCode(int status) {
        int code = 0;
        // Zeroed here, then overwritten in onFinished with the returned code.
        mFingerStatusCode = 0;
        switch (status) {
            case 0:
                fingerprintMatched = true;
                code = 100;
                break;
            case 4:
                code = 102;
                break;
            // Status 16 maps to 111 in registration and 109 in the other operations.
            case 16:
                if (biometricModel.getOperationType() == BioInterface.REGISTRATION)
                    code = 111;
                else code = 109;
                break;
            case 51:
                code = 108;
                break;
            // Status 100 restarts identification at once; identifying is cleared first so
            // startIdentify does not reject the call.
            case 100:
                identifying = false;
                startIdentify();
                code = 101;
                break;
            case 7:
                code = 103;
                break;
            case 8:
                code = 104;
                break;
            case 12:
                // Status 12 stores the SDK's poor-quality guide so the failure report can show it;
                // statuses not listed map to 0.
                pendingMessage = fingerprint.getGuideForPoorQuality();
                code = 105;
                break;
            case 13:
                code = 107;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * A match calls success directly; other codes are reported from a posted Runnable, which then
     * clears pendingMessage and mFingerStatusCode for the next attempt.
     */
    private void notifyResult(boolean success) {
        if (success) callback.onFIDOAuthenticationSuccess();
        else if (biometricModel.isNotMaxAuthCount()) {
            if (mFingerStatusCode != 100)
                mSPassHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFIDOAuthenticationFailed(mFingerStatusCode, pendingMessage);
                        pendingMessage = null;
                        mFingerStatusCode = 0;
                    }
                }, 0);
            else callback.onFIDOAuthenticationSuccess();
        } else {
            // At or above the auth limit outside registration, the count is reloaded from the
            // callback and checked again before choosing the report.
            if (biometricModel.getOperationType() != BioInterface.REGISTRATION) {
                biometricModel.setErrorCount(callback.getAuthenticationErrorCount());
                if (biometricModel.isNotMaxAuthCount()) {
                    mSPassHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFIDOAuthenticationFailed(mFingerStatusCode, pendingMessage);
                            pendingMessage = null;
                            mFingerStatusCode = 0;
                        }
                    }, 0);
                } else if (biometricModel.getErrorCount() >= biometricModel.getMaxErrorCount() - 1) {
                    callback.setAuthenticationErrorCount(biometricModel.getUserName(), biometricModel.getMaxErrorCount());
                    mSPassHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFingerStatusCode = 113;
                            callback.onFIDOAuthenticationFailed(113, context.getString(R.string.message_authentication_failed_limit_out));
                            mFingerStatusCode = 0;
                        }
                    }, 0);
                } else {
                    mSPassHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFIDOAuthenticationFailed(mFingerStatusCode, pendingMessage);
                            pendingMessage = null;
                            mFingerStatusCode = 0;
                        }
                    }, 0);
                }
            } else {
                if (mFingerStatusCode != 100)
                    mSPassHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFIDOAuthenticationFailed(mFingerStatusCode, pendingMessage);
                            pendingMessage = null;
                            mFingerStatusCode = 0;
                        }
                    }, 0);
                else callback.onFIDOAuthenticationSuccess();
            }
        }
        // Cleared on every path, so the next start request is accepted.
        identifying = false;
    }
}
