/*
 * Holds the state that one biometric FIDO flow shares: the FIDO client, auth settings, key
 * storage, the prompt and its info, the callback and the bound activity. authenticate and
 * cancelAuthentication go through the registered callback's manager and do nothing once that
 * callback is cleared. getResult clears the callback and, after a successful local store, runs the
 * matching FIDO operation and pulls out its response map. showError turns an app error code into a
 * message and an optional FidoResult, cancels the prompt and may show one error dialog, gated by
 * the activity's checked flag and pendingMessage.
 */
package app.fido.passcode;

import android.content.Context;
import android.os.Build;


import app.callback.ActionClickListener;
import app.callback.DialogClickListener;
import app.fido.client.FidoManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import app.registration.AppConstants;
import app.ui.ActivityFidoBinding;
import config.AuthConfig;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricPrompt.PromptInfo;

import com.fendetra.ccia.ui.activity.BiometricActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;


import java.util.HashMap;




public final class BiometricPromptCompat {

    public FidoManager client;
    public AuthConfig authParams;
    public SecurePrefs keyInfo;
    public BiometricPrompt hostHolder;
    public PromptInfo promptInfo;
    public BiometricAuthCallback authCallback;
    public ActivityFidoBinding activityHolder;
    public BiometricActivity activity;

    /**
     * Returns null without calling the client when z is false; the callback is cleared in either
     * case.
     */
    public final HashMap getResult(boolean z) {
        FidoResult runAuthentication;
        if (this.authCallback != null) {
            this.authCallback = null;
        }
        HashMap hash = null;
        if (z) {
            // An attemptCount of 1 selects the secondary operations, and a limit equal to appLock
            // selects registration over authentication. For example, attemptCount 2 with limit
            // equal to appLock runs runRegistration.
            int mode = AppConstants.attemptCount;
            AuthConfig aParams = this.authParams;
            if (mode == 1) {
                if (aParams.limit == AppConstants.appLock) {
                    runAuthentication = client.runRegistrationSecondary();
                } else {
                    runAuthentication = client.runAuthenticationSecondary();
                }
            } else if (aParams.limit == AppConstants.appLock) {
                runAuthentication = client.runRegistration();
            } else {
                runAuthentication = client.runAuthentication();
            }
            // Any error code other than NO_ERROR discards the result and returns null.
            if (runAuthentication.getErrCode() != FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
                return null;
            }
            // For both registration and authentication, the response is the REG_RESPONSE_MSG entry
            // of resultSparse cast to HashMap; a missing entry gives null.
            hash = (HashMap) runAuthentication.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
        }
        return hash;
    }

    /**
     * Cancels through the callback's manager rather than this object's own hostHolder, and is a
     * no-op when no callback is registered.
     */
    public final void cancelAuthentication() {
        BiometricAuthCallback authCB = this.authCallback;
        if (authCB != null) {
            authCB.manager.hostHolder.cancelAuthentication();
        }
    }

    /**
     * Starts the prompt with the stored PromptInfo and throws IllegalArgumentException if that is
     * null; does nothing when no callback is registered.
     */
    public final void authenticate() {
        BiometricAuthCallback authCB = this.authCallback;
        if (authCB != null) {
            BiometricPromptCompat BiometricManager = authCB.manager;
            BiometricPrompt promptHost = BiometricManager.hostHolder;
            PromptInfo info = BiometricManager.promptInfo;
            if (info == null) {
                throw new IllegalArgumentException("PromptInfo cannot be null.");
            }
            promptHost.authenticate(info);
        }
    }

    /**
     * Does nothing when no activity is bound or when errorCode is 0.
     */
    public final void showError(int errorCode, String message) {
        ActivityFidoBinding activityFidoBinding = this.activityHolder;
        if (activityFidoBinding != null) {
            BiometricActivity activity = (BiometricActivity) activityFidoBinding.value;
            activity.getClass();
            if (errorCode != 0) {
                // Kotlin's mutable reference holder, used so the chosen FidoResult can be handed
                // to the dialog listener.
                Ref.ObjectRef resultHolder = new Ref.ObjectRef();
                // Codes 102, 104 and 114 replace the message and attach a FidoResult. 108 and 110
                // replace only the message, while 120 to 122 attach a FidoResult but keep the
                // caller's message. 109 returns before anything is cancelled or shown, and any
                // other code clears the message.
                switch (errorCode) {
                    case 102:
                        message = activity.getString(2131952048);
                        resultHolder.element = new FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_TRY_FINGERPRINT_AUTHENTICATE.value(), "CAN'T USE FINGERPRINT AUTHENTICATION");
                        break;
                    case 104:
                        message = activity.getString(2131952051);
                        resultHolder.element = new FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION");
                        break;
                    case 108:
                        message = activity.getString(2131952055);
                        break;
                    case 109:
                        return;
                    case 110:
                        message = activity.getString(2131952050);
                        break;
                    case 114:
                        message = activity.getString(2131952054);
                        resultHolder.element = new FidoResult(FidoErrorDefine.ErrorCode.WORKED_FINGERPRINT_TIME_LOCK.value(), "WORKED_FINGERPRINT_TIME_LOCK");
                        break;
                    case 120:
                    case 121:
                    case 122:
                        resultHolder.element = new FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_SUPPORTED_FIDO_DEVICE.value(), "DON'T SUPPORTED DEVICE");
                        break;
                    default:
                        message = null;
                        break;
                }

                BiometricPromptCompat BiometricManager = activity.mBiometricMgr;
                if (BiometricManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBiometricMgr");
                    throw null;
                }

                // The prompt is cancelled for every handled code, even when no dialog follows.
                BiometricManager.cancelAuthentication();
                // Only reaches a dialog while checked is unset, and skips a message equal to
                // pendingMessage, including a null message against a null pendingMessage.
                if (!activity.checked) {
                    activity.checked = true;
                    if (!Intrinsics.areEqual(message, activity.pendingMessage)) {
                        activity.pendingMessage = message;
                        // Without a FidoResult the dialog gets an ActionClickListener; otherwise
                        // it gets a DialogClickListener that receives the holder.
                        if (resultHolder.element == null) {
                            activity.showErrorDialog(message, new ActionClickListener(1, activity));
                        } else {
                            activity.showErrorDialog(message, new DialogClickListener(1, activity, resultHolder));
                        }
                    }
                }
            }
        }
    }
}
