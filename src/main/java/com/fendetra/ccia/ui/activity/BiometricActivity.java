package com.fendetra.ccia.ui.activity;

import alert.AlertDialogBuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Z_2;
import androidx.lifecycle.b0_2;

import app.callback.PasscodeActivity2;
import base.FragmentManager;

import app.fido.binding.Dispatcher;

import biometric.BiometricViewModel;
import biometric.PromptInfo;

import checker.BiometricStatusChecker;

import app.fido.client.FidoManager;

import codec.EncodingProvider;

import com.fendetra.ccia.R;
import com.google.android.gms.internal.measurement.x1_2;
import com.google.android.material.appbar.MaterialToolbar;

import app.fido.log.Logger;

import compat.ActivityWrapper;

import config.AuthConfig;

import crypto.KeyPairProvider;

import app.ui.binding.BannerBinding;

import dialog.AlertControllerParams;
import dialog.AlertDialog;

import app.ui.ActivityFidoBinding;

import executor.ExecutorCompat;

import java.security.KeyPair;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import names.ClassNames;

import app.fido.passcode.BiometricAuthCallback;
import passcode.BiometricHelper;
import app.fido.passcode.BiometricPromptCompat;
import passcode.DeviceInfo;

import prompt.BiometricSetup;
import prompt.HandlerExecutor;

import reflect.KClassRef;
import app.internal.ReflectionFactory;

import app.callback.BiometricCancelCallback;

import shared.EdgeToEdgeController;

import state.AuthState;

import app.fido.storage.FidoDbHelper;

import app.fido.util.AppUtils;
import util.ModelProvider;

import viewmodel.ViewModelExtras;

/**
 * Shows the biometric prompt. The config is read from intent extras once in onCreate. The prompt
 * is rebuilt on every onResume and cancelled on every onPause.
 */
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
     * The dialog cannot be cancelled. It is skipped while the activity is finishing, and kept in
     * this.dialog so onDestroy can dismiss it.
     */
    public final void showErrorDialog(String str, DialogInterface.OnClickListener onClickListener) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        AlertControllerParams alertParams = (AlertControllerParams) alertDialogBuilder.params;
        alertParams.title = ((AlertControllerParams) alertDialogBuilder.params).context.getText(R.string.biometric_authentication_title);
        alertParams.message = str;
        alertParams.positiveButtonText = ((AlertControllerParams) alertDialogBuilder.params).context.getText(17039370);
        alertParams.positiveButtonListener = onClickListener;
        alertParams.cancelable = false;
        if (!isFinishing()) {
            AlertDialog alertDialogCreate = alertDialogBuilder.create();
            this.dialog = alertDialogCreate;
            alertDialogCreate.show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils appUtils = AppUtils.INSTANCE;
        String string = getString(R.string.biometric_authentication_title);
        String tag = this.mTAG;
        AppUtils.logScreenView(string, tag);
        View viewInflate = getLayoutInflater().inflate(R.layout.activity_biometric, null, false);
        // i2 always holds the id being looked up, so the exception below names the first view that
        // is missing.
        int i2 = R.id.arrow_annotation;
        ImageView imageView = (ImageView) viewInflate.findViewById(R.id.arrow_annotation);
        if (imageView != null) {
            i2 = R.id.arrow_bottom;
            View viewFindView = viewInflate.findViewById(R.id.arrow_bottom);
            if (viewFindView != null) {
                Dispatcher dispatcherBind = Dispatcher.bind(viewFindView);
                i2 = R.id.fingerPrint;
                ImageView imageView2 = (ImageView) viewInflate.findViewById(R.id.fingerPrint);
                if (imageView2 != null) {
                    i2 = R.id.scrollView;
                    // The scroll view and the annotation text are only checked for presence;
                    // neither is kept.
                    if (((ScrollView) viewInflate.findViewById(R.id.scrollView)) != null) {
                        i2 = R.id.tvAnnotation;
                        if (((TextView) viewInflate.findViewById(R.id.tvAnnotation)) != null) {
                            this.binding = new BannerBinding((ConstraintLayout) viewInflate, dispatcherBind, imageView2, 0);
                            setContentView(viewInflate);
                            BannerBinding bannerBinding = this.binding;
                            ((MaterialToolbar) ((Dispatcher) bannerBinding.toolbarBinding).target).setTitle(R.string.biometric_authentication_title);
                            BannerBinding bannerBinding2 = this.binding;
                            ColorStateList colorStateListValueOf = ColorStateList.valueOf(getColor(R.color.red));
                            ((ImageView) bannerBinding2.fingerprintImage).setImageTintList(colorStateListValueOf);
                            ActivityFidoBinding activityFidoBinding = new ActivityFidoBinding(17, this);
                            Intent intent = getIntent();
                            BiometricPromptCompat manager = new BiometricPromptCompat();
                            manager.fidoManager = null;
                            manager.helper = null;
                            manager.resultCallback = null;
                            manager.activity = this;
                            AuthConfig authConfig = new AuthConfig();
                            manager.config = authConfig;
                            // Extras only override AuthConfig defaults when present. TYPE 0 keeps
                            // the default. MAX_AUTH_COUNT falls back to 5, and an explicit 0
                            // leaves the default unchanged.
                            if (intent.getIntExtra("TYPE", 0) != 0) {
                                authConfig.type = intent.getIntExtra("TYPE", 0);
                            }
                            if (intent.getIntExtra("MAX_AUTH_COUNT", 5) != 0) {
                                authConfig.maxAuthCount = intent.getIntExtra("MAX_AUTH_COUNT", 5);
                            }
                            if (intent.getStringExtra("AUTH_TOKEN") != null) {
                                intent.getStringExtra("AUTH_TOKEN");
                            }
                            if (intent.getStringExtra("USER_NAME") != null) {
                                authConfig.userName = intent.getStringExtra("USER_NAME");
                            }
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
                                // An absent extra reads as 10030 and gets 15 (BIOMETRIC_STRONG,
                                // per the message in onResume). Any other value gets 255
                                // (BIOMETRIC_WEAK).
                                authConfig.authenticators = 15;
                            } else {
                                authConfig.authenticators = 255;
                            }
                            authConfig.notMaxAuthCount = intent.getBooleanExtra("NOT_MAX_AUTH_COUNT", false);
                            // Authentication results are delivered through this binding.
                            manager.resultCallback = activityFidoBinding;
                            this.mBiometricMgr = manager;
                            // System back goes to BiometricCancelCallback.
                            getOnBackPressedDispatcher().addCallback(this, new BiometricCancelCallback(this));
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing.
        String strConcat = "Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i2));
        throw new NullPointerException(strConcat);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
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
        BiometricPromptCompat biometricPromptCompat = this.mBiometricMgr;
        // Stops any running prompt when the activity leaves the foreground. onResume starts a new
        // one.
        biometricPromptCompat.cancelAuthentication();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BiometricPromptCompat manager = this.mBiometricMgr;
        // The FIDO manager is fetched on each resume. The helper is created once and then reused.
        manager.fidoManager = FidoManager.getInstance();
        BiometricActivity activity = manager.activity;
        if (manager.helper == null) {
            manager.helper = new BiometricHelper(activity);
        }
        BiometricHelper helper = manager.helper;
        String brand = Build.BRAND;
        DeviceInfo deviceInfo = (DeviceInfo) helper.deviceInfo;
        if (deviceInfo != null) {
            // The check is case-sensitive: a brand ending in "samsung" gives vendorType 1, and
            // every other brand gives 2.
            if (brand.endsWith("samsung")) {
                deviceInfo.vendorType = 1;
            } else {
                deviceInfo.vendorType = 2;
            }
        }
        AuthConfig authConfig = manager.config;
        // The stored count is read only when the configured type differs from
        // AuthState.currentType. Mode 1 reads the main count; any other mode reads the fallback
        // count.
        if (authConfig != null && authConfig.type != AuthState.currentType) {
            boolean primaryMode = AuthState.mode == 1;
            BiometricHelper currentHelper = manager.helper;
            String userName = authConfig.userName;
            String logTag = (String) currentHelper.tag;
            Context context = (Context) currentHelper.context;
            FidoDbHelper dbHelper = null;
            try {
                dbHelper = new FidoDbHelper(context);
                String encrypted = primaryMode ? dbHelper.getEncryptedCount() : dbHelper.getEncryptedFallbackCount();
                // A null value means nothing is stored, so decryption is skipped.
                if (encrypted != null) {
                    // Decrypt the stored value with the user's private key
                    KeyPair keyPair = KeyPairProvider.getKeyPair(context, userName);
                    byte[] cipherText = EncodingProvider.getInstance().encoder.decode(encrypted);
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    // The private key comes from the key pair for userName. The plaintext must
                    // parse as a decimal integer; otherwise the NumberFormatException is caught
                    // and logged.
                    cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                    byte[] plainText = cipher.doFinal(cipherText);
                    Integer.parseInt(new String(plainText));
                }
            } catch (NullPointerException e) {
                Logger.logError(logTag, e.toString());
            } catch (Exception e) {
                Logger.logError(logTag, e.toString());
            } finally {
                // The database is closed on every path, including after a decrypt or parse
                // failure.
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        }
        // Any non-zero status reports an error and returns without showing the prompt. Status 1
        // maps to 121, 12 to 120, and anything else to 122.
        int status = new BiometricStatusChecker(new ActivityWrapper(activity)).canAuthenticate(15);
        if (status != 0) {
            if (status != 1) {
                if (status != 12) {
                    manager.onError(122, activity.getString(2131951832));
                } else {
                    manager.onError(120, activity.getString(2131951833));
                }
            } else {
                manager.onError(121, activity.getString(2131951834));
            }
            return;
        }
        String title = authConfig.title;
        String subTitle = authConfig.subTitle;
        String description = authConfig.description;
        String cancelText = authConfig.cancelText;
        int authenticators = authConfig.authenticators;
        // Title is required, and the authenticator combination must be supported on the running
        // API level.
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        if (!EdgeToEdgeController.isSupportedCombination(authenticators)) {
            throw new IllegalArgumentException("Authenticator combination is unsupported on API "
                    + Build.VERSION.SDK_INT + ": "
                    + (authenticators == 15 ? "BIOMETRIC_STRONG"
                    : authenticators == 255 ? "BIOMETRIC_WEAK"
                    : authenticators == 32768 ? "DEVICE_CREDENTIAL"
                    : authenticators == 32783 ? "BIOMETRIC_STRONG | DEVICE_CREDENTIAL"
                    : authenticators == 33023 ? "BIOMETRIC_WEAK | DEVICE_CREDENTIAL"
                    : String.valueOf(authenticators)));
        }
        boolean credentialAllowed;
        // With 0 authenticators, device credential counts as not allowed.
        if (authenticators != 0) {
            credentialAllowed = EdgeToEdgeController.isDeviceCredentialAllowed(authenticators);
        } else {
            credentialAllowed = false;
        }
        // Exactly one of the cancel text and device-credential authentication must be present.
        // Having both, or neither, throws.
        if (TextUtils.isEmpty(cancelText) && !credentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(cancelText) && credentialAllowed) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        manager.promptInfo = new PromptInfo(title, subTitle, description, cancelText, authenticators);
        Executor mainExecutor;
        // From API 28 the platform main executor is used. Older versions post through a Handler on
        // the main looper.
        if (Build.VERSION.SDK_INT >= 28) {
            mainExecutor = ExecutorCompat.getMainExecutor(activity);
        } else {
            Handler handler = new Handler(activity.getMainLooper());
            mainExecutor = new HandlerExecutor(handler, 0);
        }
        // The callback is stored on the manager and also handed to the view model below.
        BiometricAuthCallback authCallback = manager.callback = new BiometricAuthCallback(manager);
        BiometricSetup biometricSetup = new BiometricSetup();
        if (mainExecutor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        b0_2 store = activity.getViewModelStore();
        Z_2 factory = activity.getDefaultViewModelProviderFactory();
        ViewModelExtras extras = activity.getDefaultViewModelCreationExtras();
        ModelProvider provider = new ModelProvider(store, factory, extras);
        // The key repeats the androidx default key format, "DefaultKey:" plus the qualified class
        // name, so this resolves to the same store entry as a plain default lookup.
        KClassRef modelClass = ReflectionFactory.getOrCreateKotlinClass(BiometricViewModel.class);
        String qualifiedName = ClassNames.qualifiedName(modelClass);
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        BiometricViewModel viewModel = (BiometricViewModel) provider.get(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));
        biometricSetup.hostedInActivity = true;
        biometricSetup.fragmentManager = fragmentManager;
        // The executor and callback must be on the view model before authenticate() runs, or
        // results have no route back.
        viewModel.executor = mainExecutor;
        viewModel.callback = authCallback;
        manager.prompt = biometricSetup;
        // promptInfo, callback and prompt must all be set before this call.
        manager.authenticate();
    }
}
