/*
 * Handles the system back action on the biometric screen: it cancels the running authentication,
 * reports a cancellation result and closes the screen. Because the callback is enabled from
 * construction, it takes over every back press while it is registered with the activity's
 * dispatcher.
 */
package app.callback;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import app.fido.passcode.BiometricPromptCompat;

import com.fendetra.ccia.ui.activity.BiometricActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;

import kotlin.jvm.internal.Intrinsics;

public final class BiometricCancelCallback extends OnBackPressedCallback {

    public final BiometricActivity activity;

    public BiometricCancelCallback(BiometricActivity biometricActivity) {
        // Passing true enables the callback immediately; if it were disabled, back presses would
        // bypass this cancellation path.
        super(true);
        this.activity = biometricActivity;
    }

    @Override // b.OnBackPressedCallback
    public final void handleOnBackPressed() {
        BiometricActivity biometricActivity = this.activity;
        BiometricPromptCompat biometricHelper = biometricActivity.mBiometricMgr;
        // mBiometricMgr is a late-initialized property, so a back press before the activity
        // assigns it throws UninitializedPropertyAccessException instead of finishing.
        if (biometricHelper != null) {
            biometricHelper.cancelAuthentication();
            biometricHelper.getResult(false);
            biometricHelper.showError(104, null);
            // The result extra is the string form of a FidoResult carrying the
            // canceled-to-authentication error code.
            FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION");
            Intent intent = new Intent();
            intent.putExtra("result", fidoResult.toString());
            // Result code 1 equals Activity.RESULT_FIRST_USER, so callers see neither RESULT_OK
            // nor RESULT_CANCELED.
            biometricActivity.setResult(1, intent);
            biometricActivity.finish();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBiometricMgr");
        throw null;
    }
}
