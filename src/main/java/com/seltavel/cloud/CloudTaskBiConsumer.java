/*
 * Runs one of several two-argument callback bodies, chosen by an integer kind, in the same way as
 * the single-argument consumer. Kinds 0 and 1 pass their captured objects and the delivered pair
 * to Client. Kind 2 launches a password change for a managed certificate. Kind 3 runs the
 * requested crypto steps for each exported certificate. Any other kind installs all exported
 * certificates at a captured path. Each launched task runs in the view model's coroutine scope on
 * the default dispatcher with its exception handler. Any Throwable raised inside is rethrown
 * unchanged through sneakyThrow.
 */
package com.seltavel.cloud;

import com.fendetra.ccia.ui.activity.CertManageActivity;
import com.seltavel.cloud.models.ExportedCertificate;
import com.seltavel.cloud.request.BaseResponse;

import app.crypto.CertStore;
import app.crypto.DataEntry;
import errors.CryptoException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import model.CertOperation;
import app.fido.util.AppUtils;
import app.fido.util.ButtonPanelBinding;
import app.auth.CertViewModel;
import app.auth.CertificateViewModel;
import app.auth.FileWriteCoroutine;
import app.auth.DecryptCoroutine;
import app.auth.DecryptSignedDataCoroutine;
import app.auth.InstallCertificatesCoroutine;
import app.auth.SignDataCoroutine;
import app.auth.VerifySignatureCoroutine;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class CloudTaskBiConsumer implements BiConsumer {
    /**
     * Selects the branch: 0 to 3 have their own case, and any other value installs certificates.
     */
    public final int kind;
    /**
     * Receiver whose runtime type must match the cast for this kind: a consumer, an id array, an
     * activity or a certificate view model.
     */
    public final Object target;
    /**
     * Extra captured value, such as a consumer, completion Runnable, certificate entry, data
     * binding or install path.
     */
    public final Object argument;

    public CloudTaskBiConsumer(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * first and second are a session and error or response for kinds 0 and 1, old and new password
     * for kind 2, and an exported certificate array plus a Boolean for the rest.
     */
    @Override // java.util.function.BiConsumer
    public final void accept(Object first, Object second) {
        try {
            Object argument = this.argument;
            Object target = this.target;
            switch (this.kind) {
                case 0: {
                    // Passes the captured BiConsumer and Consumer with the delivered session and
                    // exception to Client.
                    Client.listFromCacheOnError((BiConsumer) target, (Consumer) argument, (UserSession) first, (Exception) second);
                    return;
                }
                case 1: {
                    // Passes the captured id array and completion Runnable with the delivered
                    // session and response to Client.
                    Client.removeCachedAndComplete((String[]) target, (Runnable) argument, (UserSession) first, (BaseResponse) second);
                    return;
                }
                // Changes the captured entry's password from first to second in a
                // FileWriteCoroutine; nothing is launched when the store is unavailable.
                case 2: {
                    String password = (String) first;
                    String newPassword = (String) second;
                    CertManageActivity certManageActivity = (CertManageActivity) target;
                    Intrinsics.checkNotNullParameter(certManageActivity, "this$0");
                    Intrinsics.checkNotNullParameter(password, "pw");
                    Intrinsics.checkNotNullParameter(newPassword, "newPw");
                    CertViewModel viewModel = certManageActivity.getViewModel();
                    DataEntry dataEntry = (DataEntry) argument;
                    Intrinsics.checkNotNull(dataEntry);
                    if (viewModel.ensureStoreAvailable()) {
                        viewModel.progress.setValue(0);
                        AppUtils.logSelectItem("FUNCTION", CertOperation.CHANGE_PW.getTitle(), "UNISIGN");
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault().plus(viewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                new FileWriteCoroutine(dataEntry, password, newPassword, viewModel, null));
                    }
                    return;
                }
                // getClass on second makes a null Boolean throw NullPointerException before any
                // work.
                case 3: {
                    ExportedCertificate[] exportedCertificates = (ExportedCertificate[]) first;
                    ((Boolean) second).getClass();
                    CertificateViewModel certificateViewModel = (CertificateViewModel) target;
                    ButtonPanelBinding dataSource = (ButtonPanelBinding) argument;
                    Intrinsics.checkNotNullParameter(exportedCertificates, "certs");
                    int length = exportedCertificates.length;
                    // Certificates are handled one by one; a failed input check posts a message
                    // and continues with the next certificate instead of returning.
                    for (int index = 0; index < length; index++) {
                        ExportedCertificate exportedCertificate = exportedCertificates[index];
                        boolean busy = certificateViewModel.isBusy;
                        MutableLiveData statusLiveData = certificateViewModel.statusLiveData;
                        MutableLiveData resultLiveData = certificateViewModel.resultLiveData;
                        MutableLiveData messageLiveData = certificateViewModel.messageLiveData;
                        // Busy with an empty token, or checked or saved with an empty password,
                        // posts a fixed message value, a null result and status 1.
                        if (busy) {
                            String token = certificateViewModel.token;
                            if (token == null || token.length() == 0) {
                                messageLiveData.setValue(2131952061);
                                resultLiveData.setValue(null);
                                statusLiveData.setValue(1);
                                continue;
                            }
                        }
                        // Checked and saved both need a non-empty password, so this one check
                        // covers either flag.
                        if (certificateViewModel.isChecked || certificateViewModel.isSaved) {
                            String password = certificateViewModel.password;
                            if (password == null || password.length() == 0) {
                                messageLiveData.setValue(2131952077);
                                resultLiveData.setValue(null);
                                statusLiveData.setValue(1);
                                continue;
                            }
                        }
                        byte[] certificate = exportedCertificate.getCertificate();
                        Intrinsics.checkNotNullExpressionValue(certificate, "getCertificate(...)");
                        // The key and secret bytes are resolved through the captured binding from
                        // the references held in the exported record.
                        byte[] keyData = dataSource.getData(exportedCertificate.getKey());
                        byte[] secretData = dataSource.getData(exportedCertificate.getSecret());
                        // When loaded, posts the subject DN, read from a toolkit certificate
                        // handle and base64-encoded from UTF-8, to exportLiveData.
                        if (certificateViewModel.isLoaded) {
                            long certHandle = CertStore.getInstance().toolkit.initCertificate(certificate);
                            CertStore certStore = CertStore.getInstance();
                            certStore.getClass();
                            String subjectDn;
                            try {
                                subjectDn = certStore.toolkit.getSubjectDn(certHandle);
                            } catch (Exception e) {
                                if (e instanceof CryptoException) throw e;
                                throw new CryptoException(certStore.describeError(e));
                            }
                            CertStore encodingStore = CertStore.getInstance();
                            byte[] bytes = subjectDn.getBytes(Charsets.UTF_8);
                            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                            String encoded = encodingStore.toolkit.base64Encode(bytes);
                            certificateViewModel.exportLiveData.setValue(encoded == null ? "" : encoded);
                            Intrinsics.checkNotNull(encoded);
                        }
                        // For example, failed with busy, checked and saved all false gives
                        // isLastStep true, since no later coroutine will start for this
                        // certificate.
                        boolean failed = certificateViewModel.isFailed;
                        MutableLiveData loadingLiveData = certificateViewModel.loadingLiveData;
                        if (failed) {
                            boolean saved = certificateViewModel.isSaved;
                            boolean isLastStep = !certificateViewModel.isBusy && !certificateViewModel.isChecked && !saved;
                            if (certificateViewModel.isCryptoReady()) {
                                loadingLiveData.setValue(0);
                                BuildersKt.launch(ViewModelKt.getViewModelScope(certificateViewModel),
                                        Dispatchers.getDefault().plus(certificateViewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                        new DecryptCoroutine(keyData, secretData, saved, certificateViewModel, isLastStep, null));
                            }
                        }
                        // The token was checked non-empty above; isLastStep is true only when
                        // neither checked nor saved follows.
                        if (certificateViewModel.isBusy) {
                            String token = certificateViewModel.token;
                            Intrinsics.checkNotNull(token);
                            boolean isLastStep = !certificateViewModel.isChecked && !certificateViewModel.isSaved;
                            if (certificateViewModel.isCryptoReady()) {
                                loadingLiveData.setValue(0);
                                BuildersKt.launch(ViewModelKt.getViewModelScope(certificateViewModel),
                                        Dispatchers.getDefault().plus(certificateViewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                        new SignDataCoroutine(certificate, keyData, secretData, token, certificateViewModel, isLastStep, null));
                            }
                        }
                        // isChecked wins over isSaved, so at most one of these final coroutines
                        // starts per certificate.
                        if (certificateViewModel.isChecked) {
                            String password = certificateViewModel.password;
                            Intrinsics.checkNotNull(password);
                            if (certificateViewModel.isCryptoReady()) {
                                loadingLiveData.setValue(0);
                                BuildersKt.launch(ViewModelKt.getViewModelScope(certificateViewModel),
                                        Dispatchers.getDefault().plus(certificateViewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                        new VerifySignatureCoroutine(certificate, password, keyData, secretData, certificateViewModel, null));
                            }
                        } else if (certificateViewModel.isSaved) {
                            String password = certificateViewModel.password;
                            Intrinsics.checkNotNull(password);
                            String name = certificateViewModel.name;
                            if (certificateViewModel.isCryptoReady()) {
                                loadingLiveData.setValue(0);
                                BuildersKt.launch(ViewModelKt.getViewModelScope(certificateViewModel),
                                        Dispatchers.getDefault().plus(certificateViewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                        new DecryptSignedDataCoroutine(certificate, password, keyData, name, secretData, certificateViewModel, null));
                            }
                        }
                    }
                    return;
                }
                // Installs every delivered certificate at the captured path in one coroutine, and
                // only when crypto is ready; unlike kind 3, no loading value is posted first.
                default: {
                    ExportedCertificate[] certificates = (ExportedCertificate[]) first;
                    ((Boolean) second).getClass();
                    CertificateViewModel certificateViewModel = (CertificateViewModel) target;
                    String path = (String) argument;
                    Intrinsics.checkNotNullParameter(path, "$path");
                    Intrinsics.checkNotNullParameter(certificates, "certs");
                    if (certificateViewModel.isCryptoReady()) {
                        BuildersKt.launch(ViewModelKt.getViewModelScope(certificateViewModel),
                                Dispatchers.getDefault().plus(certificateViewModel.exceptionHandler), CoroutineStart.DEFAULT,
                                new InstallCertificatesCoroutine(certificates, path, certificateViewModel, null));
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally; the throw here only ends the path so that the
            // catch block has no fall-through.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown with its own
        // type and stack trace.
        throw (T) thrown;
    }
}
