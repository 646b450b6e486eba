/*
 * Runs one of many small callback bodies, chosen by an integer kind, so that a single Consumer
 * class can replace many lambdas. Each instance captures a kind, a target and an argument. accept
 * casts these and the delivered value to the types that kind expects. It then forwards them to
 * Client, chains a password or PIN into another passcode dialog, stores signing material, launches
 * view-model coroutines, or replaces list LiveData. Kinds 8, 9 and 13 build new instances of this
 * class with kinds 10, 11 and 12 as the next dialog's callback, so the first entered value rides
 * along as the argument and is combined with the second.
 */
package com.seltavel.cloud;

import android.app.Activity;
import android.content.Intent;

import com.fendetra.ccia.model.data.ListLiveData;
import com.fendetra.ccia.ui.activity.CertListActivity;
import com.fendetra.ccia.ui.activity.CertManageActivity;
import com.fendetra.ccia.ui.activity.CertMoveActivity;
import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.fendetra.ccia.ui.activity.KFidoActivity;
import com.fendetra.ccia.ui.activity.UniSignActivity;
import com.fendetra.justoolkit;
import com.seltavel.cloud.models.AutoConnectDevice;
import com.seltavel.cloud.models.CertificateHistory;
import com.seltavel.cloud.models.UserHistory;

import app.fido.log.Logger;
import app.registration.AppConstants;
import app.crypto.CertStore;
import app.crypto.DataEntry;
import app.callback.CertExportCallbackConsumer;
import app.callback.CloudCertCallback;
import app.callback.PasscodeActivity2;
import errors.CryptoException;
import app.history.AutoConnectAction;
import app.history.ConnectOperation;
import app.history.RefreshRunnable;
import app.history.UserOperation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import model.CertOperation;
import model.CloudCertOperation;
import app.fido.passcode.SecurePrefs;
import app.fido.util.AppUtils;
import app.auth.AdViewModel;
import app.auth.CertViewModel;
import app.auth.DecryptData;
import app.auth.FileReadCoroutine;
import app.auth.VerifyData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class CloudActionConsumer implements Consumer {
    /**
     * Selects the branch in accept: values 0 to 19 have their own case, and any other value falls
     * to the default branch, which expects a UserHistory array.
     */
    public final int kind;
    /**
     * Receiver the branch acts on, such as an activity, view model, dispatcher or callback; its
     * runtime type must match the cast for that kind or accept throws ClassCastException.
     */
    public final Object target;
    /**
     * Extra captured value, such as an operation, certificate entry, earlier password or PIN, or a
     * follow-up action run after a list refresh.
     */
    public final Object argument;

    public CloudActionConsumer(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The delivered value is a UserSession for kinds 0 to 2, 4 and 5, a Map for kind 3, a password
     * or PIN string for kinds 6 to 16, and a record array for kind 17 and above.
     */
    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        // Fallback posted by kind 16 when base64 encoding returns null.
        String emptyText = "";
        // Set only by kind 14 when the private key is re-encrypted; it stays null if that toolkit
        // call throws.
        byte[] changedKey = null;
        Object argument = this.argument;
        Object target = this.target;
        switch (this.kind) {
            // Kinds 0 to 5 only unpack their captured objects and pass them, with the delivered
            // session or map, to the matching Client method.
            case 0: {
                CloudTaskBiConsumer cloudTaskBiConsumer = (CloudTaskBiConsumer) argument;
                UserSession userSession = (UserSession) value;
                Client.requestCertificateList((ResultBiConsumer) target, cloudTaskBiConsumer, userSession);
                return;
            }
            case 1: {
                UserSession userSession = (UserSession) value;
                Client.requestConnectHistory((ConsumerDispatcher) target, (Consumer) argument, userSession);
                return;
            }
            case 2: {
                UserSession userSession = (UserSession) value;
                Client.requestAutoConnectInfo((ConsumerDispatcher) target, (Consumer) argument, userSession);
                return;
            }
            case 3: {
                HashMap hashMap = (HashMap) argument;
                Map map = (Map) value;
                // Passes the captured id array, the captured HashMap and the delivered map, in
                // that order.
                Client.collectCachedCertificates((String[]) target, hashMap, map);
                return;
            }
            case 4: {
                UserSession userSession = (UserSession) value;
                Client.requestAccountDeletion((RunnableConsumer) target, (Consumer) argument, userSession);
                return;
            }
            case 5: {
                UserSession userSession = (UserSession) value;
                Client.requestDisconnect((RunnableConsumer) target, (Consumer) argument, userSession);
                return;
            }
            // Opens the move screen with the operation and entered password as extras, then
            // finishes the list screen so it is not left under the new one.
            case 6: {
                String password = (String) value;
                CertListActivity certListActivity = (CertListActivity) target;
                // Each Kotlin null check throws at once if a captured or delivered value is null,
                // naming that value in the message.
                Intrinsics.checkNotNullParameter(certListActivity, "this$0");
                CertOperation certOperation = (CertOperation) argument;
                Intrinsics.checkNotNullParameter(certOperation, "$operation");
                Intrinsics.checkNotNullParameter(password, "pw");
                Intent intent = new Intent(certListActivity, (Class<?>) CertMoveActivity.class);
                intent.putExtra("CERT_OPERATION", certOperation);
                intent.putExtra("CERT_PASSWORD", password);
                AppUtils.startActivitySafely(certListActivity, intent);
                certListActivity.finish();
                return;
            }
            // Deletion goes through the manage screen's view model using only the captured entry,
            // which must be non-null.
            case 7: {
                String password = (String) value;
                CertManageActivity certManageActivity = (CertManageActivity) target;
                Intrinsics.checkNotNullParameter(certManageActivity, "this$0");
                Intrinsics.checkNotNullParameter(password, "pw");
                CertViewModel viewModel = certManageActivity.getViewModel();
                DataEntry dataEntry = (DataEntry) argument;
                Intrinsics.checkNotNull(dataEntry);
                viewModel.deleteCert(dataEntry);
                return;
            }
            // After a password is entered, opens a PIN dialog titled by the current cloud
            // operation; its kind 10 callback keeps the password, so password and PIN reach the
            // cloud callback together.
            case 8: {
                String password = (String) value;
                CloudCertListActivity cloudCertListActivity = (CloudCertListActivity) target;
                Intrinsics.checkNotNullParameter(cloudCertListActivity, "this$0");
                CloudCertCallback cloudCertCallback = (CloudCertCallback) argument;
                Intrinsics.checkNotNullParameter(password, "pw");
                CloudCertOperation operation = cloudCertListActivity.mOperation;
                // mOperation is a late-initialized property, so reading it before assignment
                // raises the uninitialized-property exception instead of opening a dialog.
                if (operation != null) {
                    PasscodeActivity2.showPasscodeDialog(cloudCertListActivity, operation.getTitle(), true, true, false, new CloudActionConsumer(10, cloudCertCallback, password), 24);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                    throw null;
                }
            }
            // Takes the old PIN and opens a dialog for the new one, with the fifth flag true where
            // kind 8 passes false; the kind 11 callback delivers old PIN first, new PIN second.
            case 9: {
                String oldPin = (String) value;
                CloudCertListActivity cloudCertListActivity = (CloudCertListActivity) target;
                Intrinsics.checkNotNullParameter(cloudCertListActivity, "this$0");
                CloudCertCallback cloudCertCallback = (CloudCertCallback) argument;
                Intrinsics.checkNotNullParameter(oldPin, "oldPin");
                CloudCertOperation operation = cloudCertListActivity.mOperation;
                if (operation != null) {
                    PasscodeActivity2.showPasscodeDialog(cloudCertListActivity, operation.getTitle(), true, true, true, new CloudActionConsumer(11, cloudCertCallback, oldPin), 16);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                    throw null;
                }
            }
            // Second step of kind 8: the captured password goes first and the PIN just entered
            // goes second.
            case 10: {
                String pin = (String) value;
                CloudCertCallback cloudCertCallback = (CloudCertCallback) target;
                String password = (String) argument;
                Intrinsics.checkNotNullParameter(password, "$pw");
                Intrinsics.checkNotNullParameter(pin, "pin");
                cloudCertCallback.accept(password, pin);
                return;
            }
            // Second step of kind 9: the captured old PIN goes first and the new PIN second.
            case 11: {
                String newPin = (String) value;
                CloudCertCallback cloudCertCallback = (CloudCertCallback) target;
                String oldPin = (String) argument;
                Intrinsics.checkNotNullParameter(oldPin, "$oldPin");
                Intrinsics.checkNotNullParameter(newPin, "newPin");
                cloudCertCallback.accept(oldPin, newPin);
                return;
            }
            // Second step of kind 13: the PIN captured earlier goes first and the password just
            // entered second, the same order in which they were collected.
            case 12: {
                String password = (String) value;
                CertExportCallbackConsumer certExportCallbackConsumer = (CertExportCallbackConsumer) target;
                String pin = (String) argument;
                Intrinsics.checkNotNullParameter(pin, "$pin");
                Intrinsics.checkNotNullParameter(password, "pw");
                certExportCallbackConsumer.accept(pin, password);
                return;
            }
            // After a PIN, asks for a password in a dialog whose third flag is false, unlike kinds
            // 8 and 9, and chains to kind 12.
            case 13: {
                String pin = (String) value;
                CloudCertListActivity cloudCertListActivity = (CloudCertListActivity) target;
                Intrinsics.checkNotNullParameter(cloudCertListActivity, "this$0");
                CertExportCallbackConsumer certExportCallbackConsumer = (CertExportCallbackConsumer) argument;
                Intrinsics.checkNotNullParameter(pin, "pin");
                CloudCertOperation operation = cloudCertListActivity.mOperation;
                if (operation != null) {
                    PasscodeActivity2.showPasscodeDialog(cloudCertListActivity, operation.getTitle(), false, true, false, new CloudActionConsumer(12, certExportCallbackConsumer, pin), 26);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                    throw null;
                }
            }
            // Stores the chosen certificate and its private key as hex strings in SecurePrefs,
            // then finishes the activity with a result. If the entered password equals the default
            // key password string, ignoring case, the key bytes are stored as read. Otherwise they
            // are first re-encrypted from the entered password to that default.
            case 14: {
                String password = (String) value;
                Activity kFidoActivity = (KFidoActivity) target;
                Intrinsics.checkNotNullParameter(kFidoActivity, "this$0");
                Intrinsics.checkNotNullParameter(password, "pw");
                SecurePrefs securePrefs = new SecurePrefs(kFidoActivity);
                DataEntry dataEntry = (DataEntry) argument;
                byte[] payload = dataEntry.getPayload();
                byte[] readPreview = dataEntry.readPreview();
                // These UTF-8 bytes are given to the toolkit as the key's current password.
                byte[] bytes = password.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                String tag = (String) securePrefs.tag;
                // Becomes true only when every store step ran without an exception; it picks
                // RESULT_OK or RESULT_CANCELED below.
                boolean stored = false;
                try {
                    if (new String(bytes).equalsIgnoreCase("<default-key-password>")) {
                        securePrefs.putPref("SIGN_PRIVATE_KEY", CertStore.getInstance().toolkit.binToHexString(readPreview));
                    } else {
                        // Re-encrypt the private key from the entered password to the default one.
                        try {
                            // A fresh toolkit is initialised for this one change and reset
                            // afterwards; any exception is only logged, which leaves changedKey
                            // null.
                            justoolkit toolkit = new justoolkit();
                            toolkit.initApi(AppConstants.TOOLKIT_PARAM);
                            changedKey = toolkit.changePrikeyPassword(readPreview, bytes, "<default-key-password>".getBytes());
                            toolkit.reset();
                        } catch (NullPointerException e) {
                            Logger.error(tag, e.toString());
                        } catch (Exception e) {
                            Logger.error(tag, e.toString());
                        }
                        // A null key throws into the outer catch, so nothing is stored for the key
                        // and the activity finishes cancelled.
                        if (changedKey == null) {
                            throw new IllegalStateException("Private key password change failed");
                        }
                        securePrefs.putPref("SIGN_PRIVATE_KEY", CertStore.getInstance().toolkit.binToHexString(changedKey));
                    }
                    // The certificate is written only after the key step succeeds, so a key
                    // failure leaves SIGN_CERT untouched by this call.
                    securePrefs.putPref("SIGN_CERT", CertStore.getInstance().toolkit.binToHexString(payload));
                    // If either preference reads back as null, both are set to empty strings so a
                    // lone certificate or key is not kept.
                    if (securePrefs.getPref("SIGN_CERT") != null && securePrefs.getPref("SIGN_PRIVATE_KEY") != null) {
                        if (!securePrefs.getPref("SIGN_CERT").trim().isEmpty()) {
                            securePrefs.getPref("SIGN_PRIVATE_KEY").trim().isEmpty();
                        }
                    } else {
                        securePrefs.putPref("SIGN_CERT", "");
                        securePrefs.putPref("SIGN_PRIVATE_KEY", "");
                    }
                    stored = true;
                } catch (Exception e) {
                    Logger.error(tag, e.toString());
                }
                // On failure the caller receives RESULT_CANCELED with no data intent.
                if (!stored) {
                    kFidoActivity.setResult(Activity.RESULT_CANCELED);
                    kFidoActivity.finish();
                    return;
                }
                // On success the caller receives RESULT_OK with resultState 0.
                Intent intent = new Intent();
                intent.putExtra("resultState", 0);
                kFidoActivity.setResult(Activity.RESULT_OK, intent);
                kFidoActivity.finish();
                return;
            }
            // Like kind 6, but the move screen is marked as called from here and started through
            // moveLauncher, so its result comes back to this activity, which stays open.
            case 15: {
                String password = (String) value;
                UniSignActivity uniSignActivity = (UniSignActivity) target;
                Intrinsics.checkNotNullParameter(uniSignActivity, "this$0");
                CertOperation certOperation = (CertOperation) argument;
                Intrinsics.checkNotNullParameter(certOperation, "$operation");
                Intrinsics.checkNotNullParameter(password, "pw");
                Intent intent = new Intent(uniSignActivity, (Class<?>) CertMoveActivity.class);
                intent.putExtra("CERT_OPERATION", certOperation);
                intent.putExtra("CERT_PASSWORD", password);
                intent.putExtra("IS_CALLER", true);
                uniSignActivity.moveLauncher.launch(intent);
                return;
            }
            // Runs the signing steps selected by the view model's flags for the captured
            // certificate and entered password. Each launch is gated separately, so several
            // coroutines can start from one call.
            case 16: {
                String password = (String) value;
                UniSignActivity uniSignActivity = (UniSignActivity) target;
                Intrinsics.checkNotNullParameter(uniSignActivity, "this$0");
                DataEntry dataEntry = (DataEntry) argument;
                Intrinsics.checkNotNullParameter(dataEntry, "$cert");
                Intrinsics.checkNotNullParameter(password, "pw");
                CertViewModel viewModel = uniSignActivity.getViewModel();
                boolean hasSignFlag = viewModel.hasSignFlag;
                MutableLiveData isVisible = viewModel.isVisible;
                MutableLiveData detailText = viewModel.detailText;
                MutableLiveData messageText = viewModel.messageText;
                // The two checks below stop before any work. A sign flag without otherValue, or
                // signed or cert-required without pendingText, posts a fixed message value, a null
                // detail and visibility 1.
                if (hasSignFlag) {
                    String otherValue = viewModel.otherValue;
                    if (otherValue == null || otherValue.length() == 0) {
                        messageText.setValue(2131952061);
                        detailText.setValue(null);
                        isVisible.setValue(1);
                        return;
                    }
                }
                if (viewModel.signedFlag || viewModel.isCertRequired) {
                    String pendingText = viewModel.pendingText;
                    if (pendingText == null || pendingText.length() == 0) {
                        messageText.setValue(2131952077);
                        detailText.setValue(null);
                        isVisible.setValue(1);
                        return;
                    }
                }
                // With encryption requested, posts the subject DN, taken as UTF-8 bytes and
                // base64-encoded, to trustState.
                if (viewModel.hasEncryption) {
                    AppUtils.logSelectItem("FUNCTION", "CERT_DN", "UNISIGN");
                    CertStore certStore = CertStore.getInstance();
                    String subjectDn = dataEntry.subjectDn;
                    Intrinsics.checkNotNullExpressionValue(subjectDn, "getSubjectDN(...)");
                    byte[] bytes = subjectDn.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    String encoded = certStore.toolkit.base64Encode(bytes);
                    viewModel.trustState.setValue(encoded != null ? encoded : emptyText);
                    Intrinsics.checkNotNull(encoded);
                }
                // isLastStep tells the coroutine whether any later step follows. For example,
                // hasSignData with hasSignFlag, signedFlag and isCertRequired all false gives
                // true.
                boolean hasSignData = viewModel.hasSignData;
                MutableLiveData progress = viewModel.progress;
                if (hasSignData) {
                    boolean certRequired = viewModel.isCertRequired;
                    boolean isLastStep = !viewModel.hasSignFlag && !viewModel.signedFlag && !certRequired;
                    // Each launch first needs ensureStoreAvailable and sets progress to 0; it runs
                    // on the default dispatcher with the view model's exception handler and is
                    // cancelled with the view model scope.
                    if (viewModel.ensureStoreAvailable()) {
                        progress.setValue(0);
                        AppUtils.logSelectItem("FUNCTION", CertOperation.GET_VIDR.getTitle(), "UNISIGN");
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault().plus(viewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                new FileReadCoroutine(dataEntry, password, certRequired, viewModel, isLastStep, null));
                    }
                }
                // The early checks guarantee a non-empty otherValue here; the last argument is
                // true only when neither signedFlag nor isCertRequired will start a further step.
                if (viewModel.hasSignFlag) {
                    String otherValue = viewModel.otherValue;
                    Intrinsics.checkNotNull(otherValue);
                    viewModel.identifyCert(dataEntry, password, otherValue, !viewModel.signedFlag && !viewModel.isCertRequired);
                }
                // signedFlag takes priority, so when both it and isCertRequired are set only
                // VerifyData is launched.
                if (viewModel.signedFlag) {
                    String pendingText = viewModel.pendingText;
                    Intrinsics.checkNotNull(pendingText);
                    if (viewModel.ensureStoreAvailable()) {
                        progress.setValue(0);
                        AppUtils.logSelectItem("FUNCTION", "SIGN_PKCS#7", "UNISIGN");
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault().plus(viewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                new VerifyData(dataEntry, pendingText, password, viewModel, null));
                    }
                } else if (viewModel.isCertRequired) {
                    String pendingText = viewModel.pendingText;
                    Intrinsics.checkNotNull(pendingText);
                    String keyName = viewModel.keyName;
                    if (viewModel.ensureStoreAvailable()) {
                        progress.setValue(0);
                        AppUtils.logSelectItem("FUNCTION", "SIGN_NoPlainText", "UNISIGN");
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault().plus(viewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                new DecryptData(dataEntry, pendingText, keyName, password, viewModel, null));
                    }
                }
                return;
            }
            // Replaces the whole notice list with the delivered dates, then runs the captured
            // follow-up action.
            case 17: {
                Date[] dates = (Date[]) value;
                AdViewModel adViewModel = (AdViewModel) target;
                Intrinsics.checkNotNullParameter(dates, "dates");
                ListLiveData listLiveData = adViewModel.noticeList;
                listLiveData.clear();
                listLiveData.addAll(dates);
                ((ConnectOperation) argument).run();
                return;
            }
            // Same replace-then-run pattern for the delivered device array.
            case 18: {
                AutoConnectDevice[] devices = (AutoConnectDevice[]) value;
                AdViewModel adViewModel = (AdViewModel) target;
                Intrinsics.checkNotNullParameter(devices, "devices");
                ListLiveData listLiveData = adViewModel.adInfoList;
                listLiveData.clear();
                listLiveData.addAll(devices);
                ((AutoConnectAction) argument).run();
                return;
            }
            // Same replace-then-run pattern for the delivered certificate history array.
            case 19: {
                CertificateHistory[] certificateHistories = (CertificateHistory[]) value;
                AdViewModel adViewModel = (AdViewModel) target;
                Intrinsics.checkNotNullParameter(certificateHistories, "certHistories");
                ListLiveData listLiveData = adViewModel.popupList;
                listLiveData.clear();
                listLiveData.addAll(certificateHistories);
                ((RefreshRunnable) argument).run();
                return;
            }
            // Any kind above 19 treats the value as user history and refreshes the banner list the
            // same way.
            default: {
                UserHistory[] userHistories = (UserHistory[]) value;
                AdViewModel adViewModel = (AdViewModel) target;
                Intrinsics.checkNotNullParameter(userHistories, "userHistories");
                ListLiveData listLiveData = adViewModel.bannerList;
                listLiveData.clear();
                listLiveData.addAll(userHistories);
                ((UserOperation) argument).run();
                return;
            }
        }
    }
}
