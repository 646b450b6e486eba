/*
 * Drives a screen for storing, verifying, changing or clearing a six-character passcode,
 * configured by the PasscodeConfig that PasscodeManager builds from the launching intent. onCreate
 * binds the views into a SecurePrefs holder and hides or relabels the old-passcode and confirm
 * layouts according to config.type and config.passcodeType. btnClick later uses those visibility
 * choices to decide which fields it validates. It then dispatches on type, passcodeType and
 * dataMode to write the passcode to a preference or a hash-named file, plain or RSA-encrypted, to
 * verify it, or to clear it, and reports through PasscodeManager or a message dialog. onResume
 * makes sure the manager has a fidoClient and a passcodeStore and raises the lockout error once
 * failures reach the limit.
 */
package com.fendetra.ccia.ui.activity;


import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.ActivityFidoBinding;

import com.fendetra.ccia.R;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.registration.AppConstants;

import app.crypto.CertStore;

import toolbar.AppBarBinding;

import app.fido.storage.FidoDbHelper;

import errors.CryptoException;

import androidx.appcompat.app.AppCompatActivity;

import app.fido.client.FidoManager;

import androidx.appcompat.app.AlertDialog;

import app.callback.PasscodeBackCallback;
import app.callback.PasscodeDialogClickListener;
import app.callback.PasscodeInputFilter;

import io.FileHelper;

import java.util.regex.Pattern;

import app.fido.log.Logger;

import app.fido.config.PasscodeConfig;

import kotlin.jvm.internal.Intrinsics;

import app.fido.passcode.PasscodeManager;
import app.fido.passcode.SecurePrefs;

import app.fido.util.AppUtils;
import app.fido.util.MaskTransformation;

import kotlin.text.StringsKt;

public final class PasscodeActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds the bound views. It is set only in onCreate, and every read goes through a null check
     * that throws UninitializedPropertyAccessException. The casts show the roles: context,
     * fingerprintKeys and instance are the three TextInputEditText fields, read by btnClick into
     * oldPwd, newPwd and confPwd. extraView, powers and rsaHelper are TextInputLayouts, editor is
     * the toolbar binding and tag is the action Button.
     */
    public SecurePrefs binding;
    /**
     * Title picked in onCreate from type and passcodeType. It is reused as the toolbar title, the
     * action button text, the screen-view log name and the title of every message dialog, so
     * showMessageDialog throws if it runs before onCreate has set this field.
     */
    public String mDialogTitle;
    /**
     * Created in onCreate from the launching intent. Its config drives both the field layout and
     * the btnClick dispatch, and onResume fills in its fidoClient and passcodeStore each time the
     * screen resumes.
     */
    public PasscodeManager mPasscodeMgr;
    /**
     * Last dialog created by showMessageDialog. A later call overwrites this reference without
     * dismissing the earlier dialog, and onDestroy dismisses whichever dialog is held at that
     * point.
     */
    public AlertDialog dialog;
    /**
     * Dismissed in onDestroy alongside dialog when it is not null.
     */
    public AlertDialog secondaryDialog;
    public boolean stateFlag;
    public String savedText;
    /**
     * Passed with the screen title to AppUtils.logScreenView in onCreate.
     */
    public final String mTAG;

    public PasscodeActivity() {
        this.mTAG = "PasscodeActivity";
    }

    /**
     * Acts only when the clicked view has the id that onCreate binds as the action button. It
     * validates the fields in a fixed order and stops at the first failure, focusing that field
     * and setting its error. The checks are: the old field is empty while extraView is visible;
     * the new field is empty; the new field is not six characters; it has a tripled character;
     * hasNoConsecutiveRun fails; and, while powers is visible, the confirm field is empty or
     * different. Only input that passes every check reaches the dispatch on config.type.
     */
    public final void btnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (view.getId() == 2131296394) {
            // Each use copies binding into a local and checks it. A null value means onCreate has
            // not bound the views, and the Kotlin helper throws
            // UninitializedPropertyAccessException naming the field, so the throw null after it
            // never runs.
            SecurePrefs activityPasscodeBinding = binding;
            if (activityPasscodeBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Each field's text is trimmed before any check, so " 123456 " counts as six
            // characters. Spaces inside the text are kept.
            String oldPwd = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) activityPasscodeBinding.context).getText())).toString();
            SecurePrefs activityPasscodeBinding2 = binding;
            if (activityPasscodeBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            String newPwd = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) activityPasscodeBinding2.fingerprintKeys).getText())).toString();
            SecurePrefs activityPasscodeBinding3 = binding;
            if (activityPasscodeBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            String confPwd = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) activityPasscodeBinding3.instance).getText())).toString();
            SecurePrefs activityPasscodeBinding4 = binding;
            if (activityPasscodeBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Visibility 0 is View.VISIBLE. onCreate sets extraView to GONE for type 1, for types
            // 20 and 30 and for passcodeTypes 200, 201 and 205, so an empty old field is rejected
            // only in the remaining modes.
            if (((TextInputLayout) activityPasscodeBinding4.extraView).getVisibility() == 0 && oldPwd.length() == 0) {
                SecurePrefs activityPasscodeBinding5 = binding;
                if (activityPasscodeBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) activityPasscodeBinding5.context).requestFocus();
                SecurePrefs activityPasscodeBinding6 = binding;
                if (activityPasscodeBinding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) activityPasscodeBinding6.context).setError(getString(2131952131));
            } else if (newPwd.length() == 0) {
                // An empty new passcode gets the same message resource as an empty old one, but
                // the error is shown on fingerprintKeys.
                SecurePrefs activityPasscodeBinding7 = binding;
                if (activityPasscodeBinding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) activityPasscodeBinding7.fingerprintKeys).requestFocus();
                SecurePrefs activityPasscodeBinding8 = binding;
                if (activityPasscodeBinding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) activityPasscodeBinding8.fingerprintKeys).setError(getString(2131952131));
            } else if (newPwd.length() != 6) {
                // Catches non-empty input of the wrong length, for example 12345 after trimming.
                // onCreate's LengthFilter(6) stops fingerprintKeys from taking a seventh
                // character, so in practice this rejects shorter input.
                SecurePrefs activityPasscodeBinding9 = binding;
                if (activityPasscodeBinding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) activityPasscodeBinding9.fingerprintKeys).requestFocus();
                SecurePrefs activityPasscodeBinding10 = binding;
                if (activityPasscodeBinding10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) activityPasscodeBinding10.fingerprintKeys).setError(getString(2131952029));
            } else {
                // rejects the same character three times in a row
                if (Pattern.compile("(\\w)\\1\\1").matcher(newPwd).find()) {
                    // For example, 771234 fails here because 7 appears three times in a row, while
                    // 771734 passes. \w also matches letters and underscore, so the rule is not
                    // limited to digits.
                    SecurePrefs activityPasscodeBinding11 = binding;
                    if (activityPasscodeBinding11 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputEditText) activityPasscodeBinding11.fingerprintKeys).requestFocus();
                    SecurePrefs activityPasscodeBinding12 = binding;
                    if (activityPasscodeBinding12 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputEditText) activityPasscodeBinding12.fingerprintKeys).setError(getString(2131952025));
                } else if (!AppUtils.hasNoConsecutiveRun(newPwd)) {
                    // Runs only after the repeat check passes. When AppUtils.hasNoConsecutiveRun
                    // returns false, fingerprintKeys gets its own error message.
                    SecurePrefs activityPasscodeBinding13 = binding;
                    if (activityPasscodeBinding13 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputEditText) activityPasscodeBinding13.fingerprintKeys).requestFocus();
                    SecurePrefs activityPasscodeBinding14 = binding;
                    if (activityPasscodeBinding14 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputEditText) activityPasscodeBinding14.fingerprintKeys).setError(getString(2131952024));
                } else {
                    SecurePrefs activityPasscodeBinding15 = binding;
                    if (activityPasscodeBinding15 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The confirm field is checked only while powers is visible. onCreate hides
                    // powers for types 20 and 30 and for passcodeType 205, so those modes skip
                    // confirmation and go straight to the dispatch below.
                    if (((TextInputLayout) activityPasscodeBinding15.powers).getVisibility() == 0) {
                        // Both confirm failures return explicitly. The earlier checks stop instead
                        // by falling out of the if-chain.
                        if (confPwd.length() == 0) {
                            SecurePrefs activityPasscodeBinding16 = binding;
                            if (activityPasscodeBinding16 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((TextInputEditText) activityPasscodeBinding16.instance).requestFocus();
                            SecurePrefs activityPasscodeBinding17 = binding;
                            if (activityPasscodeBinding17 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((TextInputEditText) activityPasscodeBinding17.instance).setError(getString(2131952121));
                            return;
                        } else if (!newPwd.equals(confPwd)) {
                            // On a mismatch, for example 123457 typed against 123456, the confirm
                            // text is cleared first so the user retypes it; then the field is
                            // focused and flagged.
                            SecurePrefs activityPasscodeBinding18 = binding;
                            if (activityPasscodeBinding18 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((TextInputEditText) activityPasscodeBinding18.instance).setText("");
                            SecurePrefs activityPasscodeBinding19 = binding;
                            if (activityPasscodeBinding19 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((TextInputEditText) activityPasscodeBinding19.instance).requestFocus();
                            SecurePrefs activityPasscodeBinding20 = binding;
                            if (activityPasscodeBinding20 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((TextInputEditText) activityPasscodeBinding20.instance).setError(getString(2131952127));
                            return;
                        }
                    }
                    SecurePrefs activityPasscodeBinding21 = binding;
                    if (activityPasscodeBinding21 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Read again from fingerprintKeys with the same trimming, so it equals newPwd.
                    // All storing, verifying and clearing below uses this value.
                    String passcode = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) activityPasscodeBinding21.fingerprintKeys).getText())).toString();
                    PasscodeManager passcodeManager = mPasscodeMgr;
                    if (passcodeManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                        throw null;
                    }
                    // Dispatch on config.type. Type 1 stores the passcode, types 20 and 30 check
                    // it with verifyPasscode, and any other type falls to the passcodeType
                    // branches for set, change or clear.
                    PasscodeConfig passcodeConfig = passcodeManager.config;
                    int i = passcodeConfig.type;
                    if (i == 1) {
                        PasscodeManager passcodeManager2 = mPasscodeMgr;
                        if (passcodeManager2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                            throw null;
                        }
                        // inputPasscode holds config.userName, which is passed as the first
                        // argument to encryptWithRsa in the encrypted modes.
                        String inputPasscode = passcodeConfig.userName;
                        String TAG = passcodeManager2.logTag;
                        // The helper is opened here and closed in the finally block on every exit
                        // from the try, including the two catch paths.
                        FidoDbHelper fidoDbHelper = new FidoDbHelper(passcodeManager2.activity);
                        try {
                            // dataMode picks where and how the passcode is kept. 10001 stores it
                            // RSA-encrypted in the SECURE_PASSCODE preference, 10002 stores it as
                            // plain text there, 10011 writes it RSA-encrypted to a file, and 10012
                            // writes it as plain text to a file. Any other value stores nothing,
                            // and the screen stays open with no result.
                            int i2 = passcodeConfig.dataMode;
                            if (i2 != 10001) {
                                if (i2 != 10002) {
                                    if (i2 != 10011) {
                                        if (i2 == 10012) {
                                            // With indirectMode set, this branch and the
                                            // plain-preference branch skip storing and only call
                                            // finishWithResult. That method belongs to
                                            // PasscodeManager and takes no arguments; it is not
                                            // this activity's two-argument method.
                                            if (!passcodeConfig.indirectMode) {
                                                // The file is named by CertStore's hash of the
                                                // passcode bytes plus .ccia inside
                                                // AppConstants.PASSCODE_DIR. getBytes uses the
                                                // platform default charset, UTF-8 on Android, so the
                                                // same passcode always maps to the same file name.
                                                String keyNameIdx = CertStore.getInstance().hash(passcode.getBytes());
                                                String passcodeDn = keyNameIdx + ".ccia";
                                                FileHelper.writeFile(AppConstants.PASSCODE_DIR, passcodeDn, passcode);
                                                passcodeManager2.finishWithResult();
                                            } else {
                                                passcodeManager2.finishWithResult();
                                            }
                                        }
                                    } else {
                                        // Encryption runs before the indirectMode test, so an
                                        // indirect call still runs encryptWithRsa and can land in
                                        // the catch blocks.
                                        byte[] encryptedData = passcodeManager2.passcodeStore.encryptWithRsa(inputPasscode, passcode);
                                        if (!passcodeConfig.indirectMode) {
                                            // A null ciphertext or a null Base64 string skips both
                                            // the write and finishWithResult, so the screen stays
                                            // open with no message.
                                            if (encryptedData != null) {
                                                // Base64 flags 11 combine URL_SAFE (8), NO_WRAP (2)
                                                // and NO_PADDING (1). The stored text is one line,
                                                // has no trailing '=' and uses '-' and '_' in place
                                                // of '+' and '/'.
                                                String passcodeEnc = Base64.encodeToString(encryptedData, 11);
                                                if (passcodeEnc != null) {
                                                    String keyNameIdx3 = CertStore.getInstance().hash(passcode.getBytes());
                                                    String passcodeDn3 = keyNameIdx3 + ".ccia";
                                                    FileHelper.writeFile(AppConstants.PASSCODE_DIR, passcodeDn3, passcodeEnc);
                                                    passcodeManager2.finishWithResult();
                                                }
                                            }
                                        } else {
                                            passcodeManager2.finishWithResult();
                                        }
                                    }
                                } else {
                                    if (!passcodeConfig.indirectMode) {
                                        // In plain preference mode the trimmed passcode text
                                        // itself is stored under SECURE_PASSCODE.
                                        passcodeManager2.passcodeStore.putPref("SECURE_PASSCODE", passcode);
                                        passcodeManager2.finishWithResult();
                                    } else {
                                        passcodeManager2.finishWithResult();
                                    }
                                }
                            } else {
                                // As in the encrypted-file branch, encryptWithRsa runs before
                                // indirectMode is tested, and a null result or null encoding ends
                                // the click with nothing stored and no result.
                                byte[] encryptedData2 = passcodeManager2.passcodeStore.encryptWithRsa(inputPasscode, passcode);
                                if (!passcodeConfig.indirectMode) {
                                    if (encryptedData2 != null) {
                                        String passcodeEnc2 = Base64.encodeToString(encryptedData2, 11);
                                        if (passcodeEnc2 != null) {
                                            passcodeManager2.passcodeStore.putPref("SECURE_PASSCODE", passcodeEnc2);
                                            passcodeManager2.finishWithResult();
                                        }
                                    }
                                } else {
                                    passcodeManager2.finishWithResult();
                                }
                            }
                        } catch (CryptoException ce) {
                            // Both exception kinds are logged under the manager's tag and reported
                            // through showError with code 118. Neither catch path calls
                            // finishWithResult here.
                            Logger.error(TAG, ce.toString());
                            passcodeManager2.showError(118, ce.getMessage());
                        } catch (Exception exception) {
                            Logger.error(TAG, exception.toString());
                            passcodeManager2.showError(118, exception.getMessage());
                        } finally {
                            fidoDbHelper.close();
                        }
                    } else if (i == 20 || i == 30) {
                        // This branch ends the screen through finishWithResult only when
                        // verifyPasscode returns true. On false nothing else happens in this
                        // method, so the fields keep their text and the user can press the button
                        // again.
                        PasscodeManager passcodeManager6 = mPasscodeMgr;
                        if (passcodeManager6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                            throw null;
                        }
                        new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS", null);
                        if (passcodeManager6.verifyPasscode(passcode)) {
                            passcodeManager6.finishWithResult();
                        } else {
                            PasscodeConfig passcodeConfig2 = passcodeManager6.config;
                            new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_AUTHENTICATION_PINCODE_ERROR.value(), "FAILED TO FIDO VERIFICATION (PIN VERIFICATION)", passcodeConfig2.authToken);
                        }
                    } else {
                        PasscodeManager passcodeManager3 = mPasscodeMgr;
                        if (passcodeManager3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                            throw null;
                        }
                        // passcodeType 200 sets a new passcode, 202 changes it after checking the
                        // old one, and 205 clears it. Other values reach no branch on click. Type
                        // 205 still has to pass the new-field checks above before clearing runs.
                        int i3 = passcodeConfig.passcodeType;
                        if (i3 != 200) {
                            if (i3 != 202) {
                                if (i3 == 205) {
                                    if (passcodeManager3 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                                        throw null;
                                    }
                                    // The boolean from clearStoredPasscode picks the message. Only
                                    // the success dialog gets a PasscodeDialogClickListener, built
                                    // with 2; after a failure the OK button has no listener, so it
                                    // just dismisses the dialog.
                                    if (passcodeManager3.clearStoredPasscode()) {
                                        String str = getString(2131952125);
                                        Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                                        showMessageDialog(str, new PasscodeDialogClickListener(this, 2));
                                    } else {
                                        String str2 = getString(2131952124);
                                        Intrinsics.checkNotNullExpressionValue(str2, "getString(...)");
                                        showMessageDialog(str2, null);
                                    }
                                }
                            } else {
                                SecurePrefs activityPasscodeBinding24 = binding;
                                if (activityPasscodeBinding24 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                // The old field is trimmed the same way and must pass
                                // verifyPasscode. If it does not, no dialog or field error is
                                // shown and nothing is stored.
                                String oldInputPasscode = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) activityPasscodeBinding24.context).getText())).toString();
                                PasscodeManager passcodeManager5 = mPasscodeMgr;
                                if (passcodeManager5 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                                    throw null;
                                }
                                if (passcodeManager5.verifyPasscode(oldInputPasscode)) {
                                    PasscodeManager passcodeManager7 = mPasscodeMgr;
                                    if (passcodeManager7 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                                        throw null;
                                    }
                                    // Starts false and becomes true only after the new passcode
                                    // has been written. Any skipped step or caught exception below
                                    // therefore ends in the failure dialog.
                                    boolean result3 = false;
                                    PasscodeConfig passcodeConfig3 = passcodeManager7.config;
                                    String inputPasscode2 = passcodeConfig3.userName;
                                    // Uses the same dataMode meanings as the type 1 branch, but
                                    // each path calls clearStoredPasscode before writing. In the
                                    // file modes the new file name comes from the new passcode, so
                                    // it differs from the old name and writing alone would not
                                    // replace the old file.
                                    int i4 = passcodeConfig3.dataMode;
                                    String TAG3 = passcodeManager7.logTag;
                                    if (i4 != 10001) {
                                        if (i4 != 10002) {
                                            if (i4 != 10011) {
                                                if (i4 == 10012 && passcode != null) {
                                                    try {
                                                        passcodeManager7.clearStoredPasscode();
                                                        // The plain file mode clears first and then writes.
                                                        // result3 takes FileHelper.writeFile's return value,
                                                        // so a write that returns false gives the failure
                                                        // dialog after clearStoredPasscode has already run.
                                                        String str6 = CertStore.getInstance().hash(passcode.getBytes());
                                                        String str7 = str6 + ".ccia";
                                                        result3 = FileHelper.writeFile(AppConstants.PASSCODE_DIR, str7, passcode);
                                                    } catch (CryptoException ce2) {
                                                        Logger.error(TAG3, ce2.toString());
                                                    } catch (Exception exception2) {
                                                        Logger.error(TAG3, exception2.toString());
                                                    }
                                                }
                                            } else {
                                                try {
                                                    CertStore.getInstance().hash(oldInputPasscode.getBytes());
                                                    String passcodeDir = AppConstants.PASSCODE_DIR;
                                                    // Proceeds only when FileHelper.listFiles returns
                                                    // non-null for the directory. clearStoredPasscode
                                                    // runs only after encryptWithRsa has returned data,
                                                    // so a null ciphertext leaves this method without
                                                    // clearing anything.
                                                    if (FileHelper.listFiles(passcodeDir) != null) {
                                                        byte[] encryptedData = passcodeManager7.passcodeStore.encryptWithRsa(inputPasscode2, passcode);
                                                        if (encryptedData != null) {
                                                            passcodeManager7.clearStoredPasscode();
                                                            String passcodeEnc = Base64.encodeToString(encryptedData, 11);
                                                            if (passcodeEnc != null) {
                                                                result3 = FileHelper.writeFile(passcodeDir, CertStore.getInstance().hash(passcode.getBytes()) + ".ccia",
                                                                        passcodeEnc);
                                                            }
                                                        }
                                                    }
                                                } catch (CryptoException ce3) {
                                                    Logger.error(TAG3, ce3.toString());
                                                } catch (Exception exception3) {
                                                    Logger.error(TAG3, exception3.toString());
                                                }
                                            }
                                        } else {
                                            if (oldInputPasscode != null) {
                                                // Clears and then stores the new plain text. result3
                                                // is set true without any check of putPref's
                                                // outcome.
                                                passcodeManager7.clearStoredPasscode();
                                                passcodeManager7.passcodeStore.putPref("SECURE_PASSCODE", passcode);
                                                result3 = true;
                                            }
                                        }
                                    } else {
                                        // Reads the current SECURE_PASSCODE first. When no value
                                        // is stored, nothing in this branch runs and the failure
                                        // dialog follows.
                                        String oldPasscode = passcodeManager7.passcodeStore.getPref("SECURE_PASSCODE");
                                        if (oldPasscode != null) {
                                            try {
                                                String oldPasscode2 = CertStore.getInstance().hash(oldInputPasscode.getBytes());
                                                if (oldPasscode2 != null && oldPasscode.equals(oldPasscode2)) {
                                                    // This branch is taken when the stored value equals
                                                    // CertStore's hash of the old input. It encrypts the
                                                    // new passcode, clears the old one, and stores the
                                                    // Base64 text under SECURE_PASSCODE.
                                                    byte[] encryptedData2 = passcodeManager7.passcodeStore.encryptWithRsa(inputPasscode2, passcode);
                                                    if (encryptedData2 != null) {
                                                        passcodeManager7.clearStoredPasscode();
                                                        String passcodeEnc2 = Base64.encodeToString(encryptedData2, 11);
                                                        if (passcodeEnc2 != null) {
                                                            passcodeManager7.passcodeStore.putPref("SECURE_PASSCODE", passcodeEnc2);
                                                            result3 = true;
                                                        }
                                                    }
                                                }
                                                if (!result3) {
                                                    byte[] encryptedData3 = passcodeManager7.passcodeStore.encryptWithRsa(inputPasscode2, passcode);
                                                    if (encryptedData3 != null) {
                                                        passcodeManager7.clearStoredPasscode();
                                                        String passcodeEnc3 = Base64.encodeToString(encryptedData3, 11);
                                                        if (passcodeEnc3 != null) {
                                                            passcodeManager7.passcodeStore.putPref("SECURE_PASSCODE", passcodeEnc3);
                                                            result3 = true;
                                                        }
                                                    }
                                                }
                                            } catch (CryptoException ce4) {
                                                Logger.error(TAG3, ce4.toString());
                                            } catch (Exception exception4) {
                                                Logger.error(TAG3, exception4.toString());
                                            }
                                        }
                                    }
                                    // On success the manager receives RESULT_CHANGED before the
                                    // confirmation dialog is built. If that call leaves the
                                    // activity finishing, showMessageDialog's isFinishing guard
                                    // means no dialog appears.
                                    if (result3) {
                                        PasscodeManager passcodeManager8 = mPasscodeMgr;
                                        if (passcodeManager8 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                                            throw null;
                                        }
                                        passcodeManager8.completeWith(AppConstants.RESULT_CHANGED);
                                        String str4 = getString(2131952120);
                                        Intrinsics.checkNotNullExpressionValue(str4, "getString(...)");
                                        // The listener built with 1 handles OK on the success
                                        // dialog. The failure dialog gets a null listener, so OK
                                        // only dismisses it.
                                        showMessageDialog(str4, new PasscodeDialogClickListener(this, 1));
                                    } else {
                                        String str5 = getString(2131952119);
                                        Intrinsics.checkNotNullExpressionValue(str5, "getString(...)");
                                        showMessageDialog(str5, null);
                                    }
                                }
                            }
                        } else {
                            if (passcodeManager3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
                                throw null;
                            }
                            // Stores by dataMode with no old-passcode check. On success
                            // completeWith receives config.userName, whereas the change branch
                            // passes AppConstants.RESULT_CHANGED.
                            String inputPasscode3 = passcodeManager3.config.userName;
                            String TAG2 = passcodeManager3.logTag;
                            boolean result4 = false;
                            try {
                                int i5 = passcodeConfig.dataMode;
                                if (i5 != 10001) {
                                    if (i5 != 10002) {
                                        if (i5 != 10011) {
                                            // The plain file mode clears and then writes, and
                                            // takes writeFile's return value as the outcome.
                                            if (i5 == 10012 && passcode != null) {
                                                passcodeManager3.clearStoredPasscode();
                                                String str8 = CertStore.getInstance().hash(passcode.getBytes());
                                                String str9 = str8 + ".ccia";
                                                result4 = FileHelper.writeFile(AppConstants.PASSCODE_DIR, str9, passcode);
                                            }
                                        } else {
                                            // In both encrypted modes clearStoredPasscode runs
                                            // only after encryptWithRsa returns data. A null
                                            // ciphertext therefore leaves the clear step unrun and
                                            // result4 false.
                                            byte[] encryptedData4 = passcodeManager3.passcodeStore.encryptWithRsa(inputPasscode3, passcode);
                                            if (encryptedData4 != null) {
                                                passcodeManager3.clearStoredPasscode();
                                                String passcodeEnc4 = Base64.encodeToString(encryptedData4, 11);
                                                if (passcodeEnc4 != null) {
                                                    String str10 = CertStore.getInstance().hash(passcode.getBytes());
                                                    String str11 = str10 + ".ccia";
                                                    result4 = FileHelper.writeFile(AppConstants.PASSCODE_DIR, str11, passcodeEnc4);
                                                }
                                            }
                                        }
                                    } else {
                                        // Plain preference mode counts as success once putPref is
                                        // called; its outcome is not checked here.
                                        if (passcode != null) {
                                            passcodeManager3.clearStoredPasscode();
                                            passcodeManager3.passcodeStore.putPref("SECURE_PASSCODE", passcode);
                                            result4 = true;
                                        }
                                    }
                                } else {
                                    byte[] encryptedData5 = passcodeManager3.passcodeStore.encryptWithRsa(inputPasscode3, passcode);
                                    if (encryptedData5 != null) {
                                        String passcodeEnc5 = Base64.encodeToString(encryptedData5, 11);
                                        if (passcodeEnc5 != null) {
                                            passcodeManager3.clearStoredPasscode();
                                            passcodeManager3.passcodeStore.putPref("SECURE_PASSCODE", passcodeEnc5);
                                            result4 = true;
                                        }
                                    }
                                }
                            } catch (CryptoException ce5) {
                                // Failures in this branch are reported through showError with 112
                                // rather than the 118 used by the type 1 branch. result4 stays
                                // false, so completeWith is skipped.
                                Logger.error(TAG2, ce5.toString());
                                passcodeManager3.showError(112, ce5.getMessage());
                            } catch (Exception exception5) {
                                Logger.error(TAG2, exception5.toString());
                                passcodeManager3.showError(112, exception5.getMessage());
                            }
                            if (result4) {
                                passcodeManager3.completeWith(inputPasscode3);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts result.toString() under the result extra, sets it as this activity's result with the
     * given code and finishes. The receiver gets the string form, not the FidoResult object.
     */
    public final void finishWithResult(int resultCode, FidoResult result) {
        Intent intent = new Intent();
        intent.putExtra("result", result.toString());
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Inflates the layout and looks up each required view in turn, throwing a NullPointerException
     * that names the first missing one. It then builds the binding, creates the PasscodeManager
     * and sets up the fields for the current mode.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492905, null, false);
        // id of the view being bound, reported when it is missing
        int id = 2131296327;
        // The ImageView and the ScrollView are only checked for presence; neither is kept in the
        // binding.
        if ((ImageView) view.findViewById(2131296327) != null) {
            id = 2131296342;
            View toolbarView = view.findViewById(2131296342);
            if (toolbarView != null) {
                AppBarBinding toolbarBinding = AppBarBinding.bind(toolbarView);
                id = 2131296394;
                Button actionButton = (Button) view.findViewById(2131296394);
                if (actionButton != null) {
                    id = 2131296483;
                    TextInputEditText oldPasscodeInput = (TextInputEditText) view.findViewById(2131296483);
                    if (oldPasscodeInput != null) {
                        id = 2131296486;
                        TextInputEditText newPasscodeInput = (TextInputEditText) view.findViewById(2131296486);
                        if (newPasscodeInput != null) {
                            id = 2131296487;
                            TextInputEditText confirmPasscodeInput = (TextInputEditText) view.findViewById(2131296487);
                            if (confirmPasscodeInput != null) {
                                id = 2131296596;
                                TextInputLayout oldPasscodeLayout = (TextInputLayout) view.findViewById(2131296596);
                                if (oldPasscodeLayout != null) {
                                    id = 2131296599;
                                    TextInputLayout newPasscodeLayout = (TextInputLayout) view.findViewById(2131296599);
                                    if (newPasscodeLayout != null) {
                                        id = 2131296600;
                                        TextInputLayout confirmPasscodeLayout = (TextInputLayout) view.findViewById(2131296600);
                                        if (confirmPasscodeLayout != null) {
                                            id = 2131296777;
                                            if ((ScrollView) view.findViewById(2131296777) != null) {
                                                // The inflated root is cast to ConstraintLayout and
                                                // becomes the content view. btnClick reaches the
                                                // views only through the binding's fields, which
                                                // receive them in this argument order.
                                                ConstraintLayout rootLayout = (ConstraintLayout) view;
                                                binding = new SecurePrefs(rootLayout, toolbarBinding, actionButton, oldPasscodeInput,
                                                        newPasscodeInput, confirmPasscodeInput, oldPasscodeLayout, newPasscodeLayout,
                                                        confirmPasscodeLayout);
                                                setContentView(rootLayout);
                                                ActivityFidoBinding activityHolder = new ActivityFidoBinding(17, this);
                                                Intent intent = getIntent();
                                                // The new manager is stored in mPasscodeMgr in the
                                                // same expression that reads its config.
                                                PasscodeConfig passcodeConfig = (mPasscodeMgr = new PasscodeManager(this, intent, activityHolder)).config;
                                                // These visibility choices fix which checks btnClick
                                                // runs. For example, type 1 leaves powers visible,
                                                // so a first store needs matching new and confirm
                                                // entries, while types 20 and 30 hide both layouts,
                                                // so only the new field is checked.
                                                int i = passcodeConfig.type;
                                                String string;
                                                if (i == 1) {
                                                    SecurePrefs activityPasscodeBinding2 = binding;
                                                    if (activityPasscodeBinding2 == null) {
                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                        throw null;
                                                    }
                                                    ((TextInputLayout) activityPasscodeBinding2.extraView).setVisibility(8);
                                                    string = getString(2131952138);
                                                    Intrinsics.checkNotNull(string);
                                                } else if (i != 20 && i != 30) {
                                                    // 200 and 201 hide the old field. 202 to 204 and any
                                                    // unlisted value keep all three fields and set new
                                                    // hints on rsaHelper and powers. 205 hides both
                                                    // extraView and powers.
                                                    switch (passcodeConfig.passcodeType) {
                                                        case 200:
                                                        case 201: {
                                                            SecurePrefs activityPasscodeBinding5 = binding;
                                                            if (activityPasscodeBinding5 == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                            ((TextInputLayout) activityPasscodeBinding5.extraView).setVisibility(8);
                                                            string = getString(2131952138);
                                                            break;
                                                        }
                                                        case 202:
                                                        case 203:
                                                        case 204: {
                                                            SecurePrefs activityPasscodeBinding6 = binding;
                                                            if (activityPasscodeBinding6 == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                            ((TextInputLayout) activityPasscodeBinding6.rsaHelper).setHint(2131951970);
                                                            SecurePrefs activityPasscodeBinding7 = binding;
                                                            if (activityPasscodeBinding7 == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                            ((TextInputLayout) activityPasscodeBinding7.powers).setHint(2131951969);
                                                            string = getString(2131952118);
                                                            break;
                                                        }
                                                        case 205: {
                                                            SecurePrefs activityPasscodeBinding8 = binding;
                                                            if (activityPasscodeBinding8 == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                            ((TextInputLayout) activityPasscodeBinding8.extraView).setVisibility(8);
                                                            SecurePrefs activityPasscodeBinding9 = binding;
                                                            if (activityPasscodeBinding9 == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                            ((TextInputLayout) activityPasscodeBinding9.powers).setVisibility(8);
                                                            string = getString(2131952122);
                                                            break;
                                                        }
                                                        default: {
                                                            SecurePrefs activityPasscodeBinding6 = binding;
                                                            if (activityPasscodeBinding6 == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                            ((TextInputLayout) activityPasscodeBinding6.rsaHelper).setHint(2131951970);
                                                            SecurePrefs activityPasscodeBinding7 = binding;
                                                            if (activityPasscodeBinding7 == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                            ((TextInputLayout) activityPasscodeBinding7.powers).setHint(2131951969);
                                                            string = getString(2131952118);
                                                            break;
                                                        }
                                                    }
                                                    Intrinsics.checkNotNull(string);
                                                } else {
                                                    SecurePrefs activityPasscodeBinding3 = binding;
                                                    if (activityPasscodeBinding3 == null) {
                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                        throw null;
                                                    }
                                                    ((TextInputLayout) activityPasscodeBinding3.extraView).setVisibility(8);
                                                    SecurePrefs activityPasscodeBinding4 = binding;
                                                    if (activityPasscodeBinding4 == null) {
                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                        throw null;
                                                    }
                                                    ((TextInputLayout) activityPasscodeBinding4.powers).setVisibility(8);
                                                    string = getString(2131952116);
                                                    Intrinsics.checkNotNull(string);
                                                }
                                                // The title chosen above is kept for dialogs and is
                                                // also shown on the toolbar and the action button.
                                                mDialogTitle = string;
                                                SecurePrefs activityPasscodeBinding11 = binding;
                                                if (activityPasscodeBinding11 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                ((MaterialToolbar) ((AppBarBinding) activityPasscodeBinding11.editor).toolbar).setTitle(string);
                                                SecurePrefs activityPasscodeBinding12 = binding;
                                                if (activityPasscodeBinding12 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                String str = mDialogTitle;
                                                if (str == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
                                                    throw null;
                                                }
                                                ((Button) activityPasscodeBinding12.tag).setText(str);
                                                String str2 = mDialogTitle;
                                                if (str2 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
                                                    throw null;
                                                }
                                                String tag = mTAG;
                                                Intrinsics.checkNotNullExpressionValue(tag, "mTAG");
                                                AppUtils.logScreenView(str2, tag);
                                                SecurePrefs activityPasscodeBinding13 = binding;
                                                if (activityPasscodeBinding13 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                ((TextInputEditText) activityPasscodeBinding13.fingerprintKeys).setTransformationMethod(new MaskTransformation());
                                                SecurePrefs activityPasscodeBinding14 = binding;
                                                if (activityPasscodeBinding14 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                ((TextInputEditText) activityPasscodeBinding14.instance).setTransformationMethod(new MaskTransformation());
                                                SecurePrefs activityPasscodeBinding15 = binding;
                                                if (activityPasscodeBinding15 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                // Only fingerprintKeys gets these filters, with
                                                // LengthFilter(6) applied before
                                                // PasscodeInputFilter. The confirm field has no
                                                // length cap, but btnClick's equality check rejects
                                                // any confirm text that differs, including longer
                                                // text.
                                                InputFilter[] filterArr = {new InputFilter.LengthFilter(6), new PasscodeInputFilter(this)};
                                                ((TextInputEditText) activityPasscodeBinding15.fingerprintKeys).setFilters(filterArr);
                                                // Registered with this activity as lifecycle owner,
                                                // so the dispatcher drops the callback when the
                                                // activity is destroyed.
                                                PasscodeBackCallback passcodeBackPressedCallback = new PasscodeBackCallback(this);
                                                getOnBackPressedDispatcher().addCallback(this, passcodeBackPressedCallback);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the last id tried into
        // its resource name for the message.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    /**
     * Dismisses any dialog still held, so no dialog window stays attached to the destroyed
     * activity.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        AlertDialog alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialog alertDialog2 = secondaryDialog;
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
    }

    /**
     * Runs after onCreate, so mPasscodeMgr is set. On each resume it fetches the FidoManager
     * instance into fidoClient and creates passcodeStore only when that field is null, before the
     * lockout check reads the store.
     */
    @Override
    public final void onResume() {
        super.onResume();
        PasscodeManager passcodeManager = mPasscodeMgr;
        if (passcodeManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPasscodeMgr");
            throw null;
        }
        passcodeManager.fidoClient = FidoManager.getInstance();
        SecurePrefs securePrefs = passcodeManager.passcodeStore;
        Context context = passcodeManager.activity;
        if (securePrefs == null) {
            passcodeManager.passcodeStore = new SecurePrefs(context);
        }
        PasscodeConfig passcodeConfig = passcodeManager.config;
        // Lockout applies when getFailCount reaches getMaxFailCount, for example 5 of 5, and calls
        // showError with 113. Outside indirectMode the check is skipped when notMaxAuthCount is
        // set or type equals NO_LOCK_REQUEST_TYPE. In indirectMode it also requires isAuthRequired
        // for the configured dataMode.
        if (!passcodeConfig.indirectMode) {
            if (!passcodeConfig.notMaxAuthCount && passcodeConfig.type != AppConstants.NO_LOCK_REQUEST_TYPE
                    && passcodeManager.getFailCount() >= passcodeManager.getMaxFailCount()) {
                passcodeManager.showError(113, context.getString(2131951827));
            }
        } else if (passcodeManager.passcodeStore.isAuthRequired(passcodeConfig.dataMode) && !passcodeConfig.notMaxAuthCount
                && passcodeManager.getFailCount() >= passcodeManager.getMaxFailCount()) {
            passcodeManager.showError(113, context.getString(2131951827));
        }
    }

    /**
     * Shows a dialog titled mDialogTitle with a single OK button carrying the given listener, or
     * no listener when null is passed. setCancelable(false) means back presses and outside taps do
     * not close it, so OK is the only way out.
     */
    public final void showMessageDialog(String message, DialogInterface.OnClickListener okBtnClickListener) {
        AlertDialog.Builder baseAlertDialogBuilder = new AlertDialog.Builder(this);
        String str = mDialogTitle;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
            throw null;
        }
        baseAlertDialogBuilder.setTitle(str);
        baseAlertDialogBuilder.setMessage(message);
        baseAlertDialogBuilder.setPositiveButton(android.R.string.ok, okBtnClickListener);
        baseAlertDialogBuilder.setCancelable(false);
        // When the activity is already finishing, no dialog is created and the dialog field keeps
        // its previous value.
        if (!isFinishing()) {
            AlertDialog alertDialog = baseAlertDialogBuilder.create();
            dialog = alertDialog;
            alertDialog.show();
        }
    }
}
