/*
 * Handles the back press on the passcode screen by ending the screen with a cancel result instead
 * of the default back behaviour.
 */
package app.callback;

import androidx.activity.OnBackPressedCallback;

import com.fendetra.ccia.ui.activity.PasscodeActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;

import kotlin.jvm.internal.Intrinsics;

public final class PasscodeBackCallback extends OnBackPressedCallback {
    public final PasscodeActivity activity;

    public PasscodeBackCallback(PasscodeActivity passcodeActivity) {
        // Enabled from creation, so it takes every back press while it is registered.
        super(true);
        this.activity = passcodeActivity;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        PasscodeActivity passcodeActivity = this.activity;
        // mPasscodeMgr must be initialised first; otherwise an
        // UninitializedPropertyAccessException is thrown and no result is sent.
        if (passcodeActivity.mPasscodeMgr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
            throw null;
        }
        passcodeActivity.finishWithResult(1, new FidoResult(FidoErrorDefine.ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION"));
    }
}
