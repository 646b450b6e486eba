/*
 * Runs a biometric prompt screen. onCreate inflates and checks the layout, then builds a
 * BiometricPromptCompat manager whose AuthConfig is filled from intent extras. onResume attaches
 * the FIDO client and SecurePrefs and may decrypt a stored error count. It then checks whether the
 * device can authenticate with the chosen authenticators, and either shows an error or builds a
 * BiometricPrompt and starts it. onPause cancels the running authentication and onDestroy
 * dismisses open dialogs, so the prompt is rebuilt on each resume.
 */
package com.fendetra.ccia.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.callback.PasscodeActivity2;

import toolbar.AppBarBinding;

import app.fido.client.FidoManager;

import com.fendetra.ccia.R;
import com.google.android.material.appbar.MaterialToolbar;

import app.fido.log.Logger;

import config.AuthConfig;

import com.fendetra.fidota.auth.KeyPairProvider;

import app.crypto.CertStore;

import app.ui.binding.BannerBinding;

import app.ui.ActivityFidoBinding;

import app.registration.AppConstants;

import java.security.KeyPair;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import app.fido.passcode.BiometricAuthCallback;
import app.fido.passcode.SecurePrefs;
import app.fido.passcode.BiometricPromptCompat;
import app.fido.passcode.FingerprintKeys;

import app.callback.BiometricCancelCallback;

import app.fido.storage.FidoDbHelper;

import app.fido.util.AppUtils;

public final class BiometricActivity extends PasscodeActivity2 {
    public static final int DEFAULT_FLAG = 0;
    public BannerBinding binding;
    public AlertDialog dialog;
    public AlertDialog errorDialog;
    public boolean checked;
    public BiometricPromptCompat mBiometricMgr;
    public String pendingMessage;
    public final String mTAG = "BiometricActivity";

    /**
     * Builds a non-cancelable dialog whose single positive button calls the caller's listener. The
     * dialog is created and shown only while the activity is not finishing, and it is kept in
     * dialog so onDestroy can dismiss it.
     */
    public final void showErrorDialog(String str, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.biometric_authentication_title);
        alertDialogBuilder.setMessage(str);
        alertDialogBuilder.setPositiveButton(17039370, onClickListener);
        alertDialogBuilder.setCancelable(false);
        if (!isFinishing()) {
            AlertDialog alertDialogCreate = alertDialogBuilder.create();
            this.dialog = alertDialogCreate;
            alertDialogCreate.show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String string = getString(R.string.biometric_authentication_title);
        String tag = this.mTAG;
        AppUtils.logScreenView(string, tag);
        // Inflated without a parent because the root view becomes the content view below.
        View viewInflate = getLayoutInflater().inflate(R.layout.activity_biometric, null, false);
        // i2 always holds the ID being checked, so if a view is missing, the exception at the end
        // names that view's resource.
        int i2 = R.id.arrow_annotation;
        ImageView imageView = (ImageView) viewInflate.findViewById(R.id.arrow_annotation);
        if (imageView != null) {
            i2 = R.id.arrow_bottom;
            View viewFindView = viewInflate.findViewById(R.id.arrow_bottom);
            if (viewFindView != null) {
                AppBarBinding dispatcherBind = AppBarBinding.bind(viewFindView);
                i2 = R.id.fingerPrint;
                ImageView imageView2 = (ImageView) viewInflate.findViewById(R.id.fingerPrint);
                if (imageView2 != null) {
                    i2 = R.id.scrollView;
                    // scrollView and tvAnnotation are only checked for presence; the binding does
                    // not keep them.
                    if (((ScrollView) viewInflate.findViewById(R.id.scrollView)) != null) {
                        i2 = R.id.tvAnnotation;
                        if (((TextView) viewInflate.findViewById(R.id.tvAnnotation)) != null) {
                            this.binding = new BannerBinding((ConstraintLayout) viewInflate, dispatcherBind, imageView2, 0);
                            setContentView(viewInflate);
                            BannerBinding bannerBinding = this.binding;
                            ((MaterialToolbar) ((AppBarBinding) bannerBinding.toolbar).toolbar).setTitle(R.string.biometric_authentication_title);
                            BannerBinding bannerBinding2 = this.binding;
                            // Tints red the ImageView held in the binding's webView field.
                            ColorStateList colorStateListValueOf = ColorStateList.valueOf(getColor(R.color.red));
                            ((ImageView) bannerBinding2.webView).setImageTintList(colorStateListValueOf);
                            ActivityFidoBinding activityFidoBinding = new ActivityFidoBinding(17, this);
                            Intent intent = getIntent();
                            // The manager starts with no client, key store or activity holder;
                            // client and keyInfo are filled in during onResume.
                            BiometricPromptCompat manager = new BiometricPromptCompat();
                            manager.client = null;
                            manager.keyInfo = null;
                            manager.activityHolder = null;
                            manager.activity = this;
                            AuthConfig authConfig = new AuthConfig();
                            manager.authParams = authConfig;
                            // A missing TYPE extra or an explicit 0 leaves AuthConfig's own limit
                            // untouched.
                            if (intent.getIntExtra("TYPE", 0) != 0) {
                                authConfig.limit = intent.getIntExtra("TYPE", 0);
                            }
                            // A missing extra yields 5, so maxAuthCount becomes 5; only an
                            // explicit 0 keeps AuthConfig's own default.
                            if (intent.getIntExtra("MAX_AUTH_COUNT", 5) != 0) {
                                authConfig.maxAuthCount = intent.getIntExtra("MAX_AUTH_COUNT", 5);
                            }
                            if (intent.getStringExtra("AUTH_TOKEN") != null) {
                                intent.getStringExtra("AUTH_TOKEN");
                            }
                            // USER_NAME is stored in token and later passed to
                            // KeyPairProvider.getKeyPair in onResume.
                            if (intent.getStringExtra("USER_NAME") != null) {
                                authConfig.token = intent.getStringExtra("USER_NAME");
                            }
                            // Each text extra overrides its AuthConfig field only when present, so
                            // the builder in onResume sees either the extra or the config default.
                            if (intent.getStringExtra("TITLE") != null) {
                                authConfig.title = intent.getStringExtra("TITLE");
                            }
                            if (intent.getStringExtra("SUB_TITLE") != null) {
                                authConfig.subTitle = intent.getStringExtra("SUB_TITLE");
                            }
                            if (intent.getStringExtra("CANCEL_TEXT") != null) {
                                authConfig.cancelText = intent.getStringExtra("CANCEL_TEXT");
                            }
                            if (intent.getStringExtra("DESCRIPTION") != null) {
                                authConfig.description = intent.getStringExtra("DESCRIPTION");
                            }
                            // 15 and 255 are authenticator flag combinations
                            if (intent.getIntExtra("BIOMETRIC_AUTHENTICATOR", 10030) == 10030) {
                                // A missing extra also yields 10030, so 15 is the default; any
                                // other value selects 255.
                                authConfig.authenticators = 15;
                            } else {
                                authConfig.authenticators = 255;
                            }
                            // Defaults to false when the extra is absent.
                            authConfig.notMaxAuthCount = intent.getBooleanExtra("NOT_MAX_AUTH_COUNT", false);
                            manager.activityHolder = activityFidoBinding;
                            this.mBiometricMgr = manager;
                            // Registers a back-press callback bound to this activity's lifecycle.
                            getOnBackPressedDispatcher().addCallback(this, new BiometricCancelCallback(this));
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when a required view is absent; i2 names the first one missing.
        String strConcat = "Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i2));
        throw new NullPointerException(strConcat);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Either dialog may still be null if it was never shown.
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialog alertDialog2 = this.errorDialog;
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // mBiometricMgr is assigned in onCreate, which either sets it or throws before this can
        // run.
        BiometricPromptCompat biometricPromptCompat = this.mBiometricMgr;
        biometricPromptCompat.cancelAuthentication();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BiometricPromptCompat manager = this.mBiometricMgr;
        // The client is fetched again on every resume.
        manager.client = FidoManager.getInstance();
        BiometricActivity activity = manager.activity;
        // SecurePrefs is created once per manager and reused on later resumes.
        if (manager.keyInfo == null) {
            manager.keyInfo = new SecurePrefs(activity);
        }
        SecurePrefs helper = manager.keyInfo;
        String brand = Build.BRAND;
        FingerprintKeys deviceInfo = (FingerprintKeys) helper.fingerprintKeys;
        if (deviceInfo != null) {
            // Set only when the helper holds fingerprint keys: 1 when Build.BRAND ends with
            // "samsung", otherwise 2.
            if (brand.endsWith("samsung")) {
                deviceInfo.registrationStatus = 1;
            } else {
                deviceInfo.registrationStatus = 2;
            }
        }
        AuthConfig authConfig = manager.authParams;
        // The stored error count is read only when a config exists and its limit differs from
        // AppConstants.appLock.
        if (authConfig != null && authConfig.limit != AppConstants.appLock) {
            // An attemptCount of 1 selects the cert error count; any other value selects the pure
            // one.
            boolean primaryMode = AppConstants.attemptCount == 1;
            SecurePrefs currentHelper = manager.keyInfo;
            String userName = authConfig.token;
            String logTag = (String) currentHelper.tag;
            Context context = (Context) currentHelper.context;
            FidoDbHelper dbHelper = null;
            try {
                // The helper is closed in finally even when reading or decryption throws.
                dbHelper = new FidoDbHelper(context);
                String encrypted = primaryMode ? dbHelper.getFingerprintCertErrorCount() : dbHelper.getFingerprintPureErrorCount();
                if (encrypted != null) {
                    // Decrypt the stored value with the user's private key
                    KeyPair keyPair = new KeyPairProvider().getKeyPair(context, userName);
                    // The stored string is decoded to bytes by CertStore's encoder and
                    // RSA-decrypted with PKCS#1 padding. The plaintext must then parse as a
                    // decimal integer, or NumberFormatException is thrown.
                    byte[] cipherText = CertStore.getInstance().encoder.decode(encrypted);
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                    byte[] plainText = cipher.doFinal(cipherText);
                    Integer.parseInt(new String(plainText));
                }
            } catch (NullPointerException e) {
                // Any failure is logged under the helper's tag, and the flow continues to the
                // capability check.
                Logger.logError(logTag, e.toString());
            } catch (Exception e) {
                Logger.logError(logTag, e.toString());
            } finally {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        }
        // Only status 0 goes on to build the prompt. Status 1 shows error 121, 12 shows 120, and
        // any other value shows 122, each with its own string resource; onResume then returns
        // without a prompt.
        int status = BiometricManager.from(activity).canAuthenticate(authConfig.authenticators);
        if (status != 0) {
            if (status != 1) {
                if (status != 12) {
                    manager.showError(122, activity.getString(2131951832));
                } else {
                    manager.showError(120, activity.getString(2131951833));
                }
            } else {
                manager.showError(121, activity.getString(2131951834));
            }
            return;
        }
        String title = authConfig.title;
        String subTitle = authConfig.subTitle;
        String description = authConfig.description;
        String cancelText = authConfig.cancelText;
        int authenticators = authConfig.authenticators;
        // PromptInfo.Builder checks the title, the authenticator combination and the cancel text.
        manager.promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title).setSubtitle(subTitle)
                .setDescription(description).setNegativeButtonText(cancelText).setAllowedAuthenticators(authenticators).build();
        // Results from the prompt are delivered on the main thread.
        Executor mainExecutor = ContextCompat.getMainExecutor(activity);
        // The callback holds the manager, and the manager keeps the callback in authCallback.
        BiometricAuthCallback authCallback = manager.authCallback = new BiometricAuthCallback(manager);
        if (mainExecutor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        // A fresh BiometricPrompt is built against this activity on each successful resume, and
        // authenticate then starts it.
        manager.hostHolder = new BiometricPrompt(activity, mainExecutor, authCallback);
        manager.authenticate();
    }
}
