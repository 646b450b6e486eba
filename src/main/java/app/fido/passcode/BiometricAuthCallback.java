/*
 * Receives the outcome of a biometric prompt and drives the host activity from it. Errors are
 * renumbered into the app's own codes and handed to the shared BiometricPromptCompat, whose
 * showError picks the dialog and result. On success, the code encrypts a fixed marker with the
 * user's RSA public key and stores it in the local FIDO database. It then asks the manager to run
 * the FIDO step through getResult, returns that outcome to the caller as the activity result and
 * finishes the activity. The bound activity and its mBiometricMgr must be set before a success
 * arrives.
 */
package app.fido.passcode;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;

import app.crypto.CertStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.fido.log.Logger;
import app.fido.storage.FidoDbHelper;
import app.registration.AppConstants;
import kotlin.jvm.internal.Intrinsics;
import app.ui.ActivityFidoBinding;
import config.AuthConfig;
import com.fendetra.fidota.auth.KeyPairProvider;

import com.fendetra.ccia.ui.activity.BiometricActivity;

import java.security.KeyPair;
import java.util.HashMap;

import javax.crypto.Cipher;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    /**
     * Shared manager whose activityHolder, keyInfo and authParams the callback methods read; it is
     * not checked for null.
     */
    public final BiometricPromptCompat manager;

    public BiometricAuthCallback(BiometricPromptCompat BiometricManager) {
        super();
        this.manager = BiometricManager;
    }

    /**
     * Maps prompt error codes to app codes: 2 and 4 become 108, 3 becomes 102, 7 becomes 114, 9
     * becomes 110, and 10 and 13 become 104. Any other code passes through unchanged, so for
     * example 5 reaches showError as 5, where the default branch sets a null message.
     */
    @Override
    public final void onAuthenticationError(int errorCode, CharSequence charSequence) {
        if (errorCode != 2) {
            if (errorCode == 3) {
                errorCode = 102;
            } else if (errorCode != 4) {
                if (errorCode != 7) {
                    if (errorCode != 13) {
                        if (errorCode == 9) {
                            errorCode = 110;
                        } else if (errorCode == 10) {
                            errorCode = 104;
                        }
                    } else {
                        errorCode = 104;
                    }
                } else {
                    errorCode = 114;
                }
            } else {
                errorCode = 108;
            }
        } else {
            errorCode = 108;
        }
        // charSequence must be non-null here, or toString throws before showError runs.
        this.manager.showError(errorCode, charSequence.toString());
    }

    /**
     * Reports one unrecognized attempt as 109; showError returns at once for that code, so the
     * prompt stays open and no dialog appears.
     */
    @Override
    public final void onAuthenticationFailed() {
        BiometricPromptCompat BiometricManager = this.manager;
        BiometricManager.showError(109, BiometricManager.activity.getString(2131951831));
    }

    /**
     * Does nothing at all when activityHolder is null.
     */
    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        ActivityFidoBinding activityFidoBinding = this.manager.activityHolder;
        if (activityFidoBinding != null) {
            BiometricActivity activity = (BiometricActivity) activityFidoBinding.value;

            // Throws NullPointerException if the bound value is null, before any dialog or storage
            // work.
            activity.getClass();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(2131952049);
            builder.setMessage(2131952140);
            builder.setView(2131492939);
            builder.setCancelable(false);
            // The non-cancelable dialog is only created and shown while the activity is not
            // finishing, and it is kept in errorDialog.
            if (!activity.isFinishing()) {
                activity.errorDialog = builder.create();
                activity.errorDialog.show();
            }

            BiometricPromptCompat biometricManager = activity.mBiometricMgr;
            // mBiometricMgr must be initialised; otherwise Kotlin's uninitialised-property
            // exception is thrown and nothing is stored or returned.
            if (biometricManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBiometricMgr");
                throw null;
            }
            int attemptCnt = AppConstants.attemptCount;
            AuthConfig authParams = biometricManager.authParams;
            // Stays false unless the database insert reports success, so any exception in the
            // blocks below leads to a cancelled result.
            boolean stored = false;
            // An attemptCount of 1 stores the value with insertFingerprintCertInfo, and any other
            // count uses insertFingerprintPureInfo; the encryption steps are the same in both
            // branches.
            if (attemptCnt == 1) {
                SecurePrefs securePrefs = biometricManager.keyInfo;
                String userName = authParams.token;
                String TAG = (String) securePrefs.tag;
                Context context = (Context) securePrefs.context;
                FidoDbHelper helper = null;
                try {
                    // The key pair is looked up for the configured token, which serves as the user
                    // name.
                    KeyPair keyPair = ((KeyPairProvider) securePrefs.rsaHelper).getKeyPair(context, userName);
                    // Encrypts the string "0" with the RSA public key under PKCS#1 v1.5 padding,
                    // then turns the ciphertext into a string with the CertStore codec so it can
                    // be stored.
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
                    String encryptData = CertStore.getInstance().codec.encode(cipher.doFinal("0".getBytes()));
                    helper = new FidoDbHelper(context);
                    stored = helper.insertFingerprintCertInfo(userName, encryptData);
                } catch (NullPointerException e) {
                    Logger.error(TAG, e.toString());
                } catch (Exception e2) {
                    Logger.error(TAG, e2.toString());
                } finally {
                    // The helper is closed even when the insert throws, and stays null if the
                    // failure came before it was opened.
                    if (helper != null) {
                        helper.close();
                    }
                }
            } else {
                SecurePrefs securePrefs2 = biometricManager.keyInfo;
                String userName = authParams.token;
                String TAG2 = (String) securePrefs2.tag;
                Context context2 = (Context) securePrefs2.context;
                FidoDbHelper helper = null;
                try {
                    KeyPair keyPair2 = ((KeyPairProvider) securePrefs2.rsaHelper).getKeyPair(context2, userName);
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, keyPair2.getPublic());
                    String encryptData = CertStore.getInstance().codec.encode(cipher.doFinal("0".getBytes()));
                    helper = new FidoDbHelper(context2);
                    stored = helper.insertFingerprintPureInfo(userName, encryptData);
                } catch (NullPointerException e6) {
                    Logger.error(TAG2, e6.toString());
                } catch (Exception e7) {
                    Logger.error(TAG2, e7.toString());
                } finally {
                    if (helper != null) {
                        helper.close();
                    }
                }
            }

            // getResult also clears the manager's authCallback, so later cancel or authenticate
            // calls do nothing. The map is null if the FIDO operation reported an error, or if the
            // value was not stored, when no FIDO operation runs.
            HashMap response = biometricManager.getResult(stored);
            Intent intent = new Intent();
            intent.putExtra("RESPONSE", response);
            // RESULT_OK is returned only when the value was stored, even when the response map is
            // null.
            activity.setResult(stored ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            // The activity finishes after every success callback, whether or not the value was
            // stored.
            activity.finish();
        }
    }
}
