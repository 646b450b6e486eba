package app.fido.passcode;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import security.Base64Util;

import app.callback.ActionClickListener;
import app.callback.DialogClickListener;
import app.fido.client.FidoManager;
import kotlin.jvm.internal.Intrinsics;
import app.internal.ResultHolder;
import app.registration.AppConstants;
import app.ui.ActivityFidoBinding;
import fido.protocol.PasscodeRequest;
import fido.protocol.PasscodeState;
import prompt.PromptHost;

import com.fendetra.ccia.ui.activity.BiometricActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;

import fragment.BackStackRecord;
import fragment.FragmentManager;

import java.util.HashMap;

import auth.BiometricAvailability;

import support.DefaultInjector;

import biometric.BiometricFragment;
import biometric.BiometricViewModel;
import biometric.FeatureCheckApi23;
import biometric.FeatureCheckApi29;
import biometric.PromptInfo;
import biometric.ShowPromptRunnable;

public final class BiometricPromptCompat {

    public FidoManager client;
    public PasscodeRequest authParams;
    public SecurePrefs keyInfo;
    public PromptHost hostHolder;
    public PromptInfo promptInfo;
    public BiometricAuthCallback authCallback;
    public ActivityFidoBinding activityHolder;
    public BiometricActivity activity;

    /**
     * Always clears authCallback. With z false nothing runs and null is returned.
     */
    public final HashMap getResult(boolean z) {
        FidoResult runAuthentication;
        if (this.authCallback != null) {
            this.authCallback = null;
        }
        HashMap hash = null;
        if (z) {
            int mode = AppConstants.attemptCount;
            PasscodeState aParams = this.authParams;
            // attemptCount 1 selects the secondary variants. limit equal to appLock selects
            // registration over authentication.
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
            // Any error code yields null rather than a partial result.
            if (runAuthentication.getErrCode() != FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
                return null;
            }
            hash = (HashMap) runAuthentication.resultSparse.get(FidoResult.FidoResultKey.REG_RESPONSE_MSG.value());
        }
        return hash;
    }

    /**
     * Acts only while authCallback is still set. The fragment is looked up by the same tag
     * authenticate uses.
     */
    public final void cancelAuthentication() {
        BiometricAuthCallback authCB = this.authCallback;
        if (authCB != null) {
            FragmentManager fm = (FragmentManager) authCB.manager.hostHolder.fragmentManager;
            if (fm == null) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            } else {
                BiometricFragment bf = (BiometricFragment) fm.findFragmentByTag("androidx.biometric.BiometricFragment");
                if (bf == null) {
                    Log.e("BiometricPromptCompat", "Unable to cancel authentication. BiometricFragment not found.");
                } else {
                    bf.cancelAuthentication(3);
                }
            }
        }
    }

    /**
     * Does nothing once authCallback is cleared. A missing PromptInfo throws. A missing fragment
     * manager, or one whose state is already saved, only logs and shows no prompt.
     */
    public final void authenticate() {
        BiometricAuthCallback authCB = this.authCallback;
        if (authCB != null) {
            BiometricPromptCompat BiometricManager = authCB.manager;
            PromptHost promptHost = BiometricManager.hostHolder;
            PromptInfo info = BiometricManager.promptInfo;
            if (info == null) {
                promptHost.getClass();
                throw new IllegalArgumentException("PromptInfo cannot be null.");
            }

            FragmentManager manager = (FragmentManager) promptHost.fragmentManager;
            if (manager == null) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            } else if (manager.isStateSaved()) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            } else {
                BiometricFragment bf = (BiometricFragment) ((FragmentManager) promptHost.fragmentManager).findFragmentByTag("androidx.biometric.BiometricFragment");
                boolean noFeature = false;
                // The fragment is reused by tag, so repeated calls never add a second one.
                if (bf == null) {
                    boolean b = promptHost.hostedInActivity;
                    bf = new BiometricFragment();
                    Bundle extras = new Bundle();
                    extras.putBoolean("host_activity", b);
                    bf.setArguments(extras);
                    FragmentManager clientManager = (FragmentManager) promptHost.fragmentManager;
                    clientManager.getClass();
                    BackStackRecord transaction = new BackStackRecord(clientManager);
                    transaction.doAddOp(0, bf, "androidx.biometric.BiometricFragment", 1);
                    transaction.commitInternal(true, true);
                    // Add the fragment right away
                    FragmentManager pendingManager = (FragmentManager) promptHost.fragmentManager;
                    // Runs the commit now so the fragment's viewModel can be read just below.
                    pendingManager.execPendingActions(true);
                    pendingManager.forcePostponedTransactions();
                }

                BiometricViewModel v2 = bf.viewModel;
                v2.promptInfo = info;
                int authenticators = info.allowedAuthenticators;
                // 0 means "unspecified" and is treated as 255.
                int autType = authenticators == 0 ? 255 : authenticators;
                int sdk = Build.VERSION.SDK_INT;
                // A crypto object is attached only below API 30 and only for exactly 15.
                if (sdk < 30 && autType == 15) {
                    v2.cryptoObject = Base64Util.createCryptoObject();
                } else {
                    v2.cryptoObject = null;
                }

                if (bf.isManagingDeviceCredentialButton()) {
                    bf.viewModel.negativeButtonTextOverride = bf.getString(2131951685);
                } else {
                    bf.viewModel.negativeButtonTextOverride = null;
                }

                Context ctx = bf.getContext();
                // Leaving this block without returning falls back to the device credential screen
                requireCredential:
                {
                    // On API 29, if the arguments (or the device, when unset) report no
                    // fingerprint, face or iris, the device credential screen is used instead of
                    // the prompt.
                    if (sdk == 29) {
                        BaseBundle fingerprintArgs = bf.arguments;
                        Context fingerprintContext = bf.getContext();
                        if (!fingerprintArgs.getBoolean("has_fingerprint",
                                fingerprintContext != null && fingerprintContext.getPackageManager() != null
                                && FeatureCheckApi23.hasFingerprint(fingerprintContext.getPackageManager()))) {
                            BaseBundle faceArgs = bf.arguments;
                            Context faceContext = bf.getContext();
                            if (!faceArgs.getBoolean("has_face",
                                    sdk >= 29 && faceContext != null && faceContext.getPackageManager() != null
                                    && FeatureCheckApi29.hasFace(faceContext.getPackageManager()))) {
                                BaseBundle irisArgs = bf.arguments;
                                Context irisContext = bf.getContext();
                                if (!irisArgs.getBoolean("has_iris",
                                        sdk >= 29 && irisContext != null && irisContext.getPackageManager() != null
                                        && FeatureCheckApi29.hasIris(irisContext.getPackageManager()) ? true : noFeature)) {
                                    break requireCredential;
                                }
                            }
                        }
                    }

                    // If the fragment manages the credential button and canAuthenticate(255) is
                    // non-zero, control falls through to the credential screen.
                    if (!bf.isManagingDeviceCredentialButton() || new BiometricAvailability(new DefaultInjector(ctx)).canAuthenticate(255) == 0) {
                        // A delayed prompt is posted 600 ms later instead of shown now.
                        if (bf.viewModel.delayingPrompt) {
                            bf.handler.postDelayed(new ShowPromptRunnable(bf), 600L);
                            return;
                        }
                        bf.showPromptForAuthentication();
                        return;
                    }
                }

                bf.viewModel.awaitingResult = true;
                bf.launchConfirmCredentialActivity();
            }
        }
    }

    /**
     * Code 0 is ignored. Codes 102, 104, 114 and 120 to 122 attach a FidoResult that the dialog's
     * click handler receives.
     */
    public final void showError(int errorCode, String message) {
        ActivityFidoBinding activityFidoBinding = this.activityHolder;
        if (activityFidoBinding != null) {
            BiometricActivity activity = (BiometricActivity) activityFidoBinding.target;
            activity.getClass();
            if (errorCode != 0) {
                ResultHolder resultHolder = new ResultHolder();
                switch (errorCode) {
                    case 102:
                        message = activity.getString(2131952048);
                        resultHolder.value = new FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_TRY_FINGERPRINT_AUTHENTICATE.value(), "CAN'T USE FINGERPRINT AUTHENTICATION");
                        break;
                    case 104:
                        message = activity.getString(2131952051);
                        resultHolder.value = new FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION");
                        break;
                    case 108:
                        message = activity.getString(2131952055);
                        break;
                    // Returns before cancelling, leaving the prompt open for another try.
                    case 109:
                        return;
                    case 110:
                        message = activity.getString(2131952050);
                        break;
                    case 114:
                        message = activity.getString(2131952054);
                        resultHolder.value = new FidoResult(FidoErrorDefine.ErrorCode.WORKED_FINGERPRINT_TIME_LOCK.value(), "WORKED_FINGERPRINT_TIME_LOCK");
                        break;
                    // These keep the caller's message text.
                    case 120:
                    case 121:
                    case 122:
                        resultHolder.value = new FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_SUPPORTED_FIDO_DEVICE.value(), "DON'T SUPPORTED DEVICE");
                        break;
                    // Unlisted codes get a null message.
                    default:
                        message = null;
                        break;
                }

                BiometricPromptCompat BiometricManager = activity.biometricManager;
                if (BiometricManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBiometricMgr");
                    throw null;
                }

                BiometricManager.cancelAuthentication();
                // Only the first error per activity shows a dialog. A message equal to the pending
                // one is not shown again.
                if (!activity.errorShown) {
                    activity.errorShown = true;
                    if (!Intrinsics.areEqual(message, activity.pendingMessage)) {
                        activity.pendingMessage = message;
                        if (resultHolder.value == null) {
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
