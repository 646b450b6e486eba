/*
 * Base activity for screens that work with the cloud Client. It answers the client's delegate
 * callbacks by opening the terms, user-info and phone-proof steps, and it provides helpers for
 * passcode entry, error messages and plain dialogs. Most dialog helpers go through
 * showDialogInternal, which keeps the shown dialog in alertDialog so that onDestroy can dismiss
 * it; showMessageDialog uses secondaryDialog instead. Once the permission request coded 10000 is
 * fully granted, runIntegrityChecks hashes a resource string into fingerprint and runs several
 * device checks. Each check's fingerprint is compared with that hash; a mismatch sets tampered and
 * shows a non-cancelable dialog whose OK button runs a FinishAffinityClickListener.
 */
package app.callback;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import app.crypto.CertStore;
import app.fido.log.Logger;
import app.fido.log.ObfuscatedStrings;
import app.fido.log.PreferenceStore;
import app.fido.util.AppUtils;
import app.fido.util.MaskTransformation;
import app.transport.ViewCallback;

import common.AcknowledgeRunnable;
import common.ConfigListener;

import com.fendetra.ccia.ui.activity.PhoneAuthActivity;
import com.fendetra.ccia.ui.activity.UserInfoActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.seltavel.cloud.AcknowledgeConditionsOfUseReason;
import com.seltavel.cloud.AcquiredUserInfo;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.CloudAPIException;
import com.seltavel.cloud.IncorrectPasscodeException;
import com.seltavel.cloud.InvalidInputException;
import com.seltavel.cloud.InvalidLicenseException;
import com.seltavel.cloud.InvalidPinException;
import com.seltavel.cloud.NonmemberException;
import com.seltavel.cloud.NotCachedCertificateException;
import com.seltavel.cloud.PhoneNumberProofMethod;
import com.seltavel.cloud.PhoneNumberProofTransaction;
import com.seltavel.cloud.models.PinFailCount;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

/**
 * Abstract, so logTag holds the concrete subclass's simple name. The fields are public and are
 * read or written by the dialog helpers and runIntegrityChecks; this class only ever sets tampered
 * to true.
 */
public abstract class PasscodeActivity2 extends AppCompatActivity implements Client.Delegate {
    public final String logTag = getClass().getSimpleName();
    /**
     * onRequestPermissionsResult acts only on results that carry this code and leaves every other
     * code to super.
     */
    public final int permissionRequestCode = 10000;
    /**
     * Holds the dialog most recently shown through showDialogInternal. Each later call overwrites
     * it, so onDestroy dismisses only the latest one.
     */
    public AlertDialog alertDialog;
    /**
     * Set only by showMessageDialog and dismissed by dismissSecondaryDialog, which onDestroy also
     * calls.
     */
    public AlertDialog secondaryDialog;
    /**
     * Hash of a resource string computed in runIntegrityChecks, or null if hashing threw; every
     * check's fingerprint is compared with it.
     */
    public String fingerprint;
    public boolean tampered;

    // Bits of i mark the arguments that keep their default values.
    public static void showPasscodeDialog(PasscodeActivity2 activity, String title, boolean isPin, boolean needConfirm, boolean showHint, Consumer callback, int i) {
        // Bits 2, 4 and 8 force isPin, needConfirm and showHint to false, whatever was passed. For
        // example, i = 6 gives a password dialog without confirmation, and showHint keeps its
        // passed value.
        if ((i & 2) != 0) {
            isPin = false;
        }
        if ((i & 4) != 0) {
            needConfirm = false;
        }
        if ((i & 8) != 0) {
            showHint = false;
        }
        // Dereferences activity, so a null activity fails here with a NullPointerException before
        // any view work.
        activity.getClass();
        // Before each lookup below, id records the ID to report. If a view is missing, control
        // falls out of the nested ifs to the throw at the end, with id naming that view.
        View layout = activity.getLayoutInflater().inflate(2131492938, null, false);
        int id = 2131296484;
        TextInputEditText textInputEditText = layout.findViewById(2131296484);
        if (textInputEditText != null) {
            id = 2131296485;
            TextInputEditText textInputEditText2 = layout.findViewById(2131296485);
            if (textInputEditText2 != null) {
                id = 2131296486;
                TextInputEditText textInputEditText3 = layout.findViewById(2131296486);
                if (textInputEditText3 != null) {
                    id = 2131296487;
                    TextInputEditText textInputEditText4 = layout.findViewById(2131296487);
                    if (textInputEditText4 != null) {
                        id = 2131296597;
                        TextInputLayout textInputLayout = layout.findViewById(2131296597);
                        if (textInputLayout != null) {
                            id = 2131296598;
                            TextInputLayout textInputLayout2 = layout.findViewById(2131296598);
                            if (textInputLayout2 != null) {
                                TextInputLayout textInputLayout3 = layout.findViewById(2131296599);
                                if (textInputLayout3 != null) {
                                    TextInputLayout textInputLayout4 = layout.findViewById(2131296600);
                                    if (textInputLayout4 != null) {
                                        // The inflated root is itself the LinearLayout used as the
                                        // dialog's content view.
                                        LinearLayout layoutInputs = (LinearLayout) layout;
                                        // Hints go on all four layouts, even though two of them
                                        // are hidden just below.
                                        if (showHint) {
                                            textInputLayout.setHint(2131951977);
                                            textInputLayout2.setHint(2131951975);
                                            textInputLayout3.setHint(2131951970);
                                            textInputLayout4.setHint(2131951969);
                                        }
                                        // Mutable holder that passes the chosen confirm field to
                                        // PasswordConfirmListener; element stays null when
                                        // needConfirm is false.
                                        Ref.ObjectRef confirmEditText = new Ref.ObjectRef();
                                        // PIN mode types into the third field, confirms in the
                                        // fourth and hides the first pair. Password mode uses the
                                        // first and second fields and hides the third and fourth.
                                        // Visibility 8 is View.GONE, so hidden fields take no
                                        // space.
                                        if (isPin) {
                                            if (needConfirm) {
                                                confirmEditText.element = textInputEditText4;
                                            } else {
                                                textInputLayout4.setVisibility(8);
                                            }
                                            textInputLayout.setVisibility(8);
                                            textInputLayout2.setVisibility(8);
                                            // From here on, textInputEditText is the field
                                            // actually typed into, so the filters, listeners and
                                            // masking below apply to it.
                                            textInputEditText = textInputEditText3;
                                        } else {
                                            if (needConfirm) {
                                                confirmEditText.element = textInputEditText2;
                                            } else {
                                                textInputLayout2.setVisibility(8);
                                            }
                                            textInputLayout3.setVisibility(8);
                                            textInputLayout4.setVisibility(8);
                                        }
                                        // Length is limited only when confirmation is asked for: 6
                                        // characters for a PIN and 20 for a password. setFilters
                                        // replaces any filters the field already had with the
                                        // length filter and PasswordInputFilter.
                                        if (needConfirm) {
                                            int i2 = isPin ? 6 : 20;
                                            // The counter limit always goes on the first layout,
                                            // which is hidden in PIN mode.
                                            textInputLayout.setCounterMaxLength(20);
                                            textInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i2), new PasswordInputFilter(textInputEditText, activity)});
                                        }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle(title);
                                        builder.setView(layoutInputs);
                                        // Passed to the builder, but the positive button's click
                                        // handler is replaced after show, so this listener does
                                        // not fire from that button.
                                        DialogClickListener Listener = new DialogClickListener(0, callback, textInputEditText);
                                        builder.setPositiveButton(android.R.string.ok, Listener);
                                        builder.setNegativeButton(android.R.string.cancel, null);
                                        // Kept in a local that shadows the alertDialog field, so
                                        // onDestroy does not dismiss this dialog.
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                        // getButton returns the button only after show, which sets
                                        // the order here. Setting a new OnClickListener replaces
                                        // the dialog's own handler, so tapping OK no longer
                                        // dismisses the dialog by itself. PasswordConfirmListener
                                        // receives both fields, the mode flags, the callback and
                                        // the dialog.
                                        View buttonPanel = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                        if (buttonPanel != null) {
                                            buttonPanel.setOnClickListener(new PasswordConfirmListener(textInputEditText, confirmEditText, isPin, activity, needConfirm, callback, alertDialog));
                                        }
                                        // The confirm field is masked as well when one was chosen;
                                        // both branches then just return.
                                        textInputEditText.setTransformationMethod(new MaskTransformation());
                                        EditText editText = (EditText) confirmEditText.element;
                                        if (editText != null) {
                                            editText.setTransformationMethod(new MaskTransformation());
                                            return;
                                        }
                                        return;
                                    }
                                    id = 2131296600;
                                } else {
                                    id = 2131296599;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a view lookup returned null; getResourceName turns id into a resource
        // name for the exception message.
        String missingId = layout.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Resolves the IDs to strings and forwards them to showDialogInternal with the default
     * positive label and cancelable set to false. messageId is unboxed, so it must not be null.
     * Mask bits: 1 drops the title, leaving the default alert title; 8 drops the positive
     * listener; 16 drops the negative label; 32 drops the negative listener. For example, 117 sets
     * 1, 16 and 32, giving a dialog with the default title and only OK. 100 sets only 32, so a
     * passed negative label still adds a button that merely dismisses.
     */
    public static void showResourceDialog(PasscodeActivity2 activity, Integer titleId, Integer messageId, DialogInterface.OnClickListener Listener, String string, DialogInterface.OnClickListener Listener2, int i) {
        if ((i & 1) != 0) {
            titleId = null;
        }
        if ((i & 8) != 0) {
            Listener = null;
        }
        if ((i & 16) != 0) {
            string = null;
        }
        if ((i & 32) != 0) {
            Listener2 = null;
        }
        activity.getClass();
        activity.showDialogInternal(titleId != null ? activity.getString(titleId.intValue()) : null, activity.getString(messageId.intValue()), null, Listener, string, Listener2, false);
    }

    /**
     * Same mask scheme as showResourceDialog but with no title bit: 8 drops the positive listener,
     * 16 the negative label and 32 the negative listener. Mask 116 keeps the positive listener and
     * clears both negative arguments, leaving a single OK button.
     */
    public static void showSimpleDialog(PasscodeActivity2 activity, String title, String message, DialogInterface.OnClickListener Listener, String negativeButton, DialogInterface.OnClickListener Listener2, int i) {
        if ((i & 8) != 0) {
            Listener = null;
        }
        if ((i & 16) != 0) {
            negativeButton = null;
        }
        if ((i & 32) != 0) {
            Listener2 = null;
        }
        activity.showDialogInternal(title, message, null, Listener, negativeButton, Listener2, false);
    }

    /**
     * Shows a non-cancelable dialog whose view is layout 2131492939 and which has no buttons, so
     * it stays until dismissSecondaryDialog or onDestroy dismisses it. A null title or message
     * falls back to the same defaults as showDialogInternal.
     */
    public final void showMessageDialog(String title, String message) {
        if (title == null) {
            title = getString(android.R.string.dialog_alert_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        }
        if (message == null) {
            message = getString(2131952140);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(2131492939);
        builder.setCancelable(false);
        // Nothing is shown while the activity is finishing, and secondaryDialog then keeps its
        // earlier value.
        if (!isFinishing()) {
            this.secondaryDialog = builder.create();
            this.secondaryDialog.show();
        }
    }

    @Override // com.seltavel.cloud.Client.Delegate
    public void acknowledgeConditionsOfUse(AcquiredUserInfo userInfo, AcknowledgeConditionsOfUseReason reason, BiConsumer agree) {
        Intrinsics.checkNotNullParameter(agree, "agree");
        // A registration on the cloud lists (their own client's delegates) opens the terms, as MainActivity does.
        AcknowledgeRunnable acknowledgeRunnable = new AcknowledgeRunnable(this, agree, reason, 7);
        // For a duplicated-user-info reason, the runnable waits behind a dialog: OK runs it
        // through ActionClickListener, and the negative button only dismisses, because mask 100
        // clears its listener. Any other reason, null included, runs the runnable at once.
        if (reason == AcknowledgeConditionsOfUseReason.duplicatedUserInfo) {
            showResourceDialog(this, 2131951817, 2131952088, new ActionClickListener(5, acknowledgeRunnable), this.getString(17039360), null, 100);
        } else {
            acknowledgeRunnable.run();
        }
    }

    @Override // com.seltavel.cloud.Client.Delegate
    public void acquireUserInfo(Client.UserInfoAcceptor acceptor) {
        Intrinsics.checkNotNullParameter(acceptor, "acceptor");
        // ... and the user info screen, which hands the person to the acceptor.
        PreferenceStore.putBoolean("CLOUD_CONNECTED", false);
        startActivity(new Intent(this, UserInfoActivity.class));
        // The acceptor reaches UserInfoActivity through a static field rather than the Intent, and
        // is assigned after startActivity is called.
        UserInfoActivity.userInfoAcceptor = acceptor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge to edge: androidx.activity's EdgeToEdge.enable(this), inlined here by the compiler,
        // needs activity 1.8 or later; until then the window only stops fitting the system bars,
        // and the insets listener below pads the content.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        final View contentView = findViewById(android.R.id.content);
        final ViewCallback viewCallback = new ViewCallback(12, this);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, viewCallback);
        BackPressCallback backPressCallback = new BackPressCallback(this, 0);
        // Registered with this activity as the lifecycle owner, so the dispatcher drops the
        // callback once the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy, so their windows are not left
        // attached to a destroyed activity.
        AlertDialog alertDialog = this.alertDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        dismissSecondaryDialog();
        super.onDestroy();
    }

    @Override // com.seltavel.cloud.Client.Delegate
    public void onPhoneNumberProofTransactionStart(PhoneNumberProofTransaction transaction) {
        Intrinsics.checkNotNullParameter(transaction, "transaction");
        // A session's phone proof (the cloud list's unlock) goes to the proof screen, as MainActivity hands it on.
        if (transaction.getProofMethod() == PhoneNumberProofMethod.Mobile) {
            PhoneAuthActivity.mobileTransaction = transaction;
        } else {
            PhoneAuthActivity.pcTransaction = transaction;
        }
        startActivity(new Intent(this, PhoneAuthActivity.class).putExtra("AUTH_OPERATION", transaction.getProofMethod()));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.permissionRequestCode) {
            // Equal lengths include two empty arrays; these reach runIntegrityChecks without any
            // grant being checked. Unequal lengths show the generic permission message instead.
            if (permissions.length == grantResults.length) {
                int length = grantResults.length;
                for (int i = 0; i < length; i++) {
                    // 0 is PackageManager.PERMISSION_GRANTED. The first denied permission ends the
                    // loop, and its message is the permission name, a space, then string
                    // 2131952112; later entries are not examined.
                    if (grantResults[i] != 0) {
                        String str = permissions[i] + " " + getString(2131952112);
                        showSimpleDialog(this, getString(2131951644), str, new FinishAffinityClickListener(this, 4), null, null, 116);
                        return;
                    }
                }
                runIntegrityChecks();
                return;
            }
            showResourceDialog(this, 2131951644, 2131952112, new FinishAffinityClickListener(this, 5), null, null, 116);
        }
    }

    /**
     * Turns exception into a user message (bonus), logs the exception text together with that
     * message, prints the stack trace, and shows the message under title. The instanceof tests run
     * in order, so an exception that matches several types takes the first matching branch.
     */
    public final void handleCloudError(Exception exception, String title, Runnable runnable) {
        String bonus;
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (exception instanceof IncorrectPasscodeException) {
            PinFailCount[] pinFailCounts = ((IncorrectPasscodeException) exception).getPinFailCounts();
            Intrinsics.checkNotNullExpressionValue(pinFailCounts, "getPinFailCounts(...)");
            if (pinFailCounts.length == 0) {
                int length = pinFailCounts.length;
                int i = 0;
                int i2 = 0;
                while (i < length) {
                    i2 = pinFailCounts[i].getFailed();
                    i++;
                }
                bonus = getString(2131952026, Integer.valueOf(i2));
            } else {
                // Only the first entry is used. A locked entry gives the lock message; otherwise
                // the failed and maximum counts fill the two placeholders in that order, for
                // example 2 and 5.
                PinFailCount pinFailCount = pinFailCounts[0];
                if (pinFailCount.isLock) {
                    bonus = getString(2131952011);
                } else {
                    bonus = getString(2131952027, Integer.valueOf(pinFailCount.getFailed()), Integer.valueOf(pinFailCount.getMaxErrorCount()));
                }
            }
            Intrinsics.checkNotNull(bonus);
        } else if (exception instanceof NonmemberException) {
            bonus = getString(2131952023);
            Intrinsics.checkNotNull(bonus);
        } else if (exception instanceof CloudAPIException) {
            // Codes 5153 and 5210 get their own messages, and 5180 shares the lock message. Any
            // other code is formatted into a general message as its decimal text; for example,
            // 4001 becomes "4001".
            int code = ((CloudAPIException) exception).getCode();
            if (code == 5153) {
                bonus = getString(2131952010);
            } else if (code != 5180) {
                if (code != 5210) {
                    bonus = getString(2131952031, String.valueOf(((CloudAPIException) exception).getCode()));
                } else {
                    bonus = getString(2131951922);
                }
            } else {
                bonus = getString(2131952011);
            }
            Intrinsics.checkNotNull(bonus);
        } else if (exception instanceof InvalidLicenseException) {
            bonus = getString(2131952018);
            Intrinsics.checkNotNull(bonus);
        } else if (exception instanceof InvalidPinException) {
            // Codes 10001, 10002 and 10003 each get a specific message; any other code gets a
            // shared fallback message.
            int code2 = ((InvalidPinException) exception).getCode();
            if (code2 == 10001) {
                bonus = getString(2131952029);
            } else if (code2 == 10002) {
                bonus = getString(2131952025);
            } else if (code2 != 10003) {
                bonus = getString(2131952028);
            } else {
                bonus = getString(2131952024);
            }
            Intrinsics.checkNotNull(bonus);
        } else if (exception instanceof InvalidInputException) {
            bonus = getString(2131952017);
            Intrinsics.checkNotNull(bonus);
        } else if (exception instanceof NotCachedCertificateException) {
            bonus = getString(2131952022);
            Intrinsics.checkNotNull(bonus);
        } else if (exception instanceof SocketTimeoutException) {
            bonus = getString(2131952021);
            Intrinsics.checkNotNull(bonus);
        } else {
            bonus = getString(2131952033);
            Intrinsics.checkNotNull(bonus);
        }
        // The log gets exception.toString() and the message on separate lines, while the dialog
        // shows only the message.
        StringBuilder sb = new StringBuilder();
        sb.append(exception);
        sb.append('\n');
        sb.append(bonus);
        String message = sb.toString();
        Logger.log(this.logTag, message);
        exception.printStackTrace();
        // Mask 116 clears the negative label and listener, leaving OK, which runs runnable through
        // ActionClickListener.
        showSimpleDialog(this, title, bonus, new ActionClickListener(0, runnable), null, null, 116);
    }

    public final void dismissSecondaryDialog() {
        // Does nothing when showMessageDialog never created a dialog.
        AlertDialog alertDialog = this.secondaryDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Computes the reference hash, then runs four groups of checks. Each group reduces its result
     * to one of two decode outputs, passes that to fingerprintOf and compares the result with
     * fingerprint. A null from fingerprintOf shows one message; a mismatch sets tampered and shows
     * another. Both dialogs use mask 117 and leave through FinishAffinityClickListener. When
     * several groups fail, each shows its own dialog and overwrites the alertDialog field in turn.
     */
    public void runIntegrityChecks() {
        String currentFingerprint;
        String str = getString(2131951645);
        Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
        String logTag2 = AppUtils.TAG;
        try {
            // Any exception, NullPointerException included, leaves fingerprint null. Every
            // non-null check fingerprint then counts as a mismatch, because equals(null) is false.
            CertStore certStore = CertStore.getInstance();
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            currentFingerprint = certStore.hash(bytes);
        } catch (NullPointerException e3) {
            Logger.log(logTag2, e3.toString());
            currentFingerprint = null;
        } catch (Exception e4) {
            Logger.log(logTag2, e4.toString());
            currentFingerprint = null;
        }
        this.fingerprint = currentFingerprint;

        // Each check hashes its outcome; a missing hash or one that differs from the stored fingerprint is reported.
        boolean detected = false;
        // The first positive finding ends this chain: each later check runs only while detected is
        // still false.
        for (String path : ObfuscatedStrings.filePaths) {
            try {
                if (new File(path).exists()) {
                    detected = true;
                    break;
                }
            } catch (RuntimeException e5) {
                Logger.log(ObfuscatedStrings.decode(23881, -8540), e5.toString());
            }
        }
        if (!detected) {
            for (String target : ObfuscatedStrings.detectionTargets) {
                if (ObfuscatedStrings.findExecutable(this, target) != null) {
                    detected = true;
                    break;
                }
            }
        }
        if (!detected) {
            Process process = null;
            try {
                // detected becomes true only when exec returns, that is, when the command could be
                // started; an exception leaves it false. The process is destroyed right away
                // because only whether it starts matters here.
                process = Runtime.getRuntime().exec(ObfuscatedStrings.decode(23888, -14250));
                detected = true;
            } catch (Exception e5) {
                Logger.log(ObfuscatedStrings.decode(23873, -20226), e5.toString());
            } catch (Error e5) {
                String text = e5.toString();
                Logger.println(6, Logger.tag, ObfuscatedStrings.decode(23873, -20226), Logger.sanitizeEnabled ? Logger.sanitize(text) : text);
            }
            if (process != null) {
                process.destroy();
            }
        }
        if (!detected) {
            String[] command = {ObfuscatedStrings.decode(23913, -3970), ObfuscatedStrings.decode(23847, 6764)};
            Process process1 = null;
            InputStreamReader reader = null;
            BufferedReader reader2 = null;
            try {
                // Here the command must start and also print at least one line. Empty output or an
                // exec failure leaves detected false.
                process1 = Runtime.getRuntime().exec(command);
                reader = new InputStreamReader(process1.getInputStream());
                reader2 = new BufferedReader(reader);
                detected = reader2.readLine() != null;
            } catch (Exception e5) {
                Logger.log(ObfuscatedStrings.decode(23873, -20226), e5.toString());
            } catch (Error e5) {
                String text = e5.toString();
                Logger.println(6, Logger.tag, ObfuscatedStrings.decode(23873, -20226), Logger.sanitizeEnabled ? Logger.sanitize(text) : text);
            } finally {
                if (reader2 != null) {
                    try {
                        reader2.close();
                    } catch (IOException e5) {
                        Logger.log(ObfuscatedStrings.decode(23873, -20226), e5.toString());
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e5) {
                        Logger.log(ObfuscatedStrings.decode(23873, -20226), e5.toString());
                    }
                }
                if (process1 != null) {
                    process1.destroy();
                }
            }
        }
        if (!detected) {
            String str2 = Build.TAGS;
            // A null Build.TAGS counts as not detected.
            detected = str2 != null && str2.contains(ObfuscatedStrings.decode(23934, -22820));
        }
        // detected selects one of the two decode results; the check passes only if fingerprintOf
        // of that result equals fingerprint.
        String fingerprint1 = ObfuscatedStrings.fingerprintOf(detected ? ObfuscatedStrings.decode(23909, 18407) : ObfuscatedStrings.decode(23914, -2850));
        if (fingerprint1 == null) {
            showResourceDialog(this, null, 2131952195, new FinishAffinityClickListener(this, 1), null, null, 117);
        } else if (!fingerprint1.equals(this.fingerprint)) {
            this.tampered = true;
            showResourceDialog(this, null, 2131952194, new FinishAffinityClickListener(this, 2), null, null, 117);
        }

        FirebaseRemoteConfig cloudClient = FirebaseRemoteConfig.getInstance();
        Intrinsics.checkNotNullExpressionValue(cloudClient, "getInstance()");
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // The fetch interval is 3600 s instead of the builder's default.
        settingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
        // The settings call and the fetch are both started here without waiting on each other;
        // this part does not affect detected or tampered.
        cloudClient.setConfigSettingsAsync(configSettings);
        // The fetch result is delivered to ConfigListener, which is tied to this activity's
        // lifecycle through addOnCompleteListener(this, ...).
        cloudClient.fetchAndActivate().addOnCompleteListener(this, new ConfigListener(11, this, cloudClient));

        ContentResolver contentResolver = getContentResolver();
        String settingKey = ObfuscatedStrings.decode(23915, 30240);
        // The same setting is read as an int, a float, a long and a string, each with a zero
        // default. The numeric getters return the default when the value is missing or not a
        // number, so only the string read can tell a non-numeric value apart.
        int value = Settings.Global.getInt(contentResolver, settingKey, 0);
        float value2 = Settings.Global.getFloat(getContentResolver(), settingKey, 0.0f);
        long value3 = Settings.Global.getLong(getContentResolver(), settingKey, 0);
        String clone = Settings.Global.getString(getContentResolver(), settingKey);
        // A missing or empty string counts as "0". The check passes only when all four reads are
        // zero. A value of "1" makes getInt return 1 and selects the other decode result; "abc"
        // gives three numeric zeros but fails the string test.
        if (TextUtils.isEmpty(clone)) {
            clone = "0";
        }
        String fingerprint2 = ObfuscatedStrings.fingerprintOf(value == 0 && value2 == 0.0f && value3 == 0 && "0".equals(clone) ? ObfuscatedStrings.decode(23914, -2850) : ObfuscatedStrings.decode(23909, 18407));
        if (fingerprint2 == null) {
            showResourceDialog(this, null, 2131952189, new FinishAffinityClickListener(this, 8), null, null, 117);
        } else if (!fingerprint2.equals(this.fingerprint)) {
            this.tampered = true;
            showResourceDialog(this, null, 2131952188, new FinishAffinityClickListener(this, 9), null, null, 117);
        }

        ContentResolver contentResolver2 = getContentResolver();
        // Same four-way read and zero rule as above, applied to a second setting key, with its own
        // pair of messages.
        String secondSettingKey = ObfuscatedStrings.decode(23887, 12669);
        int value4 = Settings.Global.getInt(contentResolver2, secondSettingKey, 0);
        float value5 = Settings.Global.getFloat(getContentResolver(), secondSettingKey, 0.0f);
        long value6 = Settings.Global.getLong(getContentResolver(), secondSettingKey, 0);
        String clone2 = Settings.Global.getString(getContentResolver(), secondSettingKey);
        if (TextUtils.isEmpty(clone2)) {
            clone2 = "0";
        }
        String fingerprint3 = ObfuscatedStrings.fingerprintOf(value4 == 0 && value5 == 0.0f && value6 == 0 && "0".equals(clone2) ? ObfuscatedStrings.decode(23914, -2850) : ObfuscatedStrings.decode(23909, 18407));
        if (fingerprint3 == null) {
            showResourceDialog(this, null, 2131952200, new FinishAffinityClickListener(this, 10), null, null, 117);
        } else if (!fingerprint3.equals(this.fingerprint)) {
            this.tampered = true;
            showResourceDialog(this, null, 2131952199, new FinishAffinityClickListener(this, 0), null, null, 117);
        }

        boolean extraDetected = false;
        // Unlike the first group, this lookup over extraDetectionTargets runs whatever earlier
        // checks found, and it is judged on its own.
        for (String target : ObfuscatedStrings.extraDetectionTargets) {
            if (ObfuscatedStrings.findExecutable(this, target) != null) {
                extraDetected = true;
                break;
            }
        }
        String fingerprint4 = ObfuscatedStrings.fingerprintOf(extraDetected ? ObfuscatedStrings.decode(23909, 18407) : ObfuscatedStrings.decode(23914, -2850));
        if (fingerprint4 == null) {
            showResourceDialog(this, null, 2131952192, new FinishAffinityClickListener(this, 6), null, null, 117);
        } else if (!fingerprint4.equals(this.fingerprint)) {
            this.tampered = true;
            showResourceDialog(this, null, 2131952191, new FinishAffinityClickListener(this, 7), null, null, 117);
        }
    }

    /**
     * Shared builder behind the dialog helpers. A null title, message or positive label falls back
     * to the default alert title, string 2131952140 or OK. A negative listener without a label
     * gets Cancel as its label; a label without a listener gives a button that only dismisses;
     * with neither, there is no negative button.
     */
    public final void showDialogInternal(String title, String message, String positiveButton, DialogInterface.OnClickListener Listener, String negativeButton, DialogInterface.OnClickListener Listener2, boolean cancelable) {
        if (title == null) {
            title = getString(android.R.string.dialog_alert_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        }
        if (message == null) {
            message = getString(2131952140);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        }
        if (positiveButton == null) {
            positiveButton = getString(android.R.string.ok);
            Intrinsics.checkNotNullExpressionValue(positiveButton, "getString(...)");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // The positive button is always added; without a listener, it only dismisses the dialog.
        if (Listener != null) {
            builder.setPositiveButton(positiveButton, Listener);
        } else {
            builder.setPositiveButton(positiveButton, null);
        }
        if (Listener2 != null) {
            if (negativeButton == null) {
                negativeButton = getString(android.R.string.cancel);
                Intrinsics.checkNotNullExpressionValue(negativeButton, "getString(...)");
            }
            builder.setNegativeButton(negativeButton, Listener2);
        } else if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, null);
        }
        // While the activity is finishing, nothing is shown and alertDialog keeps the dialog it
        // held before.
        if (!isFinishing()) {
            this.alertDialog = builder.create();
            this.alertDialog.show();
        }
    }
}
