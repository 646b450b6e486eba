/*
 * Backs the certificate screens. It holds the certificate list, flags derived from the caller's
 * request type, and LiveData fields that the result lambdas in this package fill. The launching
 * operations first check that a CertStore instance exists, log the operation, and start a
 * SuspendLambda in the view model scope with the inherited exceptionHandler. The result lambdas
 * then write messageText, detailText and isVisible, where isVisible 0 marks success and 1 failure.
 * verifySign, verifyCert and issueCertificate do their work on the calling thread and only hand
 * the outcome to the main thread.
 */
package app.auth;

import app.crypto.DataEntry;
import app.crypto.CertStore;
import app.crypto.FileIo;
import app.crypto.FileRegistry;
import model.CertOperation;
import app.fido.util.AppUtils;
import com.fendetra.ccia.R;
import com.fendetra.ccia.model.data.ListLiveData;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * exceptionHandler, used by most launches below, is inherited from BaseViewModel, since no such
 * field is declared here.
 */
public final class CertViewModel extends BaseViewModel {
    public final ListLiveData certificates = new ListLiveData();
    /**
     * Selects which flags applyRequestType sets; only values 1 to 8 have an effect there.
     */
    public int requestType;
    /**
     * Copied by applyRequestType into otherValue for types 2, 7 and 8, or into keyName for type 3.
     */
    public String currentValue;
    public String otherValue;
    public String accountName;
    public String pendingText;
    public List pendingCerts;
    public String statusText;
    public String deviceId;
    /**
     * A null or empty list disables the policyOid filter in loadCertificates.
     */
    public ArrayList issuerFilter;
    public boolean signedFlag;
    public boolean hasSignData;
    public boolean hasSignFlag;
    public boolean isCertRequired;
    public String lastError;
    public String lastMessage;
    public boolean hasEncryption;
    public boolean hasEnvelope;
    public String lastCaller;
    public String keyName;
    /**
     * Set to 0 when deleteCert, identifyCert or checkCert start, and to 8 by the result lambdas
     * and issueCertificate; the values are passed through as they are.
     */
    public final MutableLiveData progress = new MutableLiveData();
    public final MutableLiveData isVisible = new MutableLiveData();
    public final MutableLiveData messageText = new MutableLiveData();
    public final MutableLiveData detailText = new MutableLiveData();
    /**
     * Written by InputValidationCoroutine: true for a null or empty value.
     */
    public final MutableLiveData inputEmpty = new MutableLiveData();
    /**
     * Receives the signature text or R value on success.
     */
    public final MutableLiveData signData = new MutableLiveData();
    public final MutableLiveData trustState = new MutableLiveData();
    public final MutableLiveData statusState = new MutableLiveData();
    public final MutableLiveData loadingState = new MutableLiveData();
    public final MutableLiveData resultState = new MutableLiveData();

    public CertViewModel() {
    }

    /**
     * Turns requestType into capability flags and copies currentValue where the type needs it.
     * Flags are only set to true here, so a second call after changing requestType adds to the
     * earlier flags rather than replacing them.
     */
    public final void applyRequestType(CertOperation operation) {
        switch (this.requestType) {
            case 1:
                this.hasSignData = true;
                break;
            case 2:
                this.hasSignFlag = true;
                this.otherValue = this.currentValue;
                break;
            case 3:
                this.isCertRequired = true;
                this.keyName = this.currentValue;
                break;
            case 4:
                this.hasEnvelope = true;
                this.signedFlag = true;
                break;
            case 5:
                this.hasEncryption = true;
                this.signedFlag = true;
                break;
            case 6:
                this.hasSignData = true;
                this.hasEncryption = true;
                this.signedFlag = true;
                break;
            case 7:
                this.hasSignFlag = true;
                this.otherValue = this.currentValue;
                this.hasEnvelope = true;
                this.signedFlag = true;
                break;
            case 8:
                this.hasSignData = true;
                this.otherValue = this.currentValue;
                this.hasSignFlag = true;
                this.hasEnvelope = true;
                this.signedFlag = true;
                break;
        }
        // With type 1 and SIGN_PKCS7, the result is hasSignData and signedFlag true. With type 3,
        // signedFlag stays false because isCertRequired is set.
        if (!this.signedFlag && !this.isCertRequired && operation == CertOperation.SIGN_PKCS7) {
            this.signedFlag = true;
        }
    }

    /**
     * Returns without launching when no CertStore exists, leaving the message set by
     * ensureStoreAvailable. Otherwise it resets progress on the calling thread, logs DELETE, and
     * runs FileDeleteCoroutine on the IO dispatcher.
     */
    public final void deleteCert(DataEntry cert) {
        Intrinsics.checkNotNullParameter(cert, "cert");
        if (!ensureStoreAvailable()) {
            return;
        }
        this.progress.setValue(0);
        AppUtils.logSelectItem("FUNCTION", CertOperation.DELETE.getTitle(), "UNISIGN");
        BuildersKt.launch(ViewModelKt.getViewModelScope(this),
                Dispatchers.getIO().plus(this.exceptionHandler), CoroutineStart.DEFAULT, new FileDeleteCoroutine(cert, this, null));
    }

    /**
     * Rebuilds the certificate list from the registry. When n is true, entries not matching the
     * "fendetra" organisation are removed; a non-empty issuerFilter then keeps only entries whose
     * policyOid equals a filter string.
     */
    public final void loadCertificates(boolean n) {
        // Clearing first means a throw further down leaves the list empty, for instance when
        // getDnValue returns null and checkNotNull fails.
        this.certificates.clear();
        FileRegistry instance = FileRegistry.getInstance();
        try {
            // A failure to prune missing entries is swallowed, so the list still loads from
            // whatever the registry holds.
            instance.removeMissing();
        } catch (Exception ignored) {
        }
        // entries is a copy of the registry's Vector, so the removals and clear below leave the
        // registry contents as they are.
        Vector entries = new Vector(instance.userCertificates);
        if (n) {
            // Entries to drop are gathered in tmp and removed after the loop, because removing
            // from the Vector while its fail-fast iterator is in use would throw
            // ConcurrentModificationException.
            ArrayList tmp = new ArrayList();
            Iterator itr = entries.iterator();
            Intrinsics.checkNotNullExpressionValue(itr, "iterator(...)");
            while (itr.hasNext()) {
                Object obj = itr.next();
                DataEntry dataEntry = (DataEntry)obj;
                String ou = FileIo.getDnValue(dataEntry.subjectDn, "o");
                Intrinsics.checkNotNull(ou);
                ou = ou.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(ou, "toLowerCase(...)");
                // An entry whose o attribute is not exactly fendetra is still kept if some
                // comma-separated part of its subject starts with "o=fendetra" after lowercasing,
                // e.g. "cn=x,o=FendeTra Inc" passes.
                if (!ou.equals("fendetra")) {
                    // Any entry whose lowercased o value differs from the fixed organisation
                    // string is dropped.
                    tmp.add(obj);
                } else {
                    String subjectDN = dataEntry.subjectDn;
                    Intrinsics.checkNotNullExpressionValue(subjectDN, "getSubjectDN(...)");
                    // A matching entry is still dropped unless some comma-separated part of the
                    // subject begins with the o= prefix after lowercasing. split does not trim, so
                    // for "cn=a, o=X" the part " o=x" starts with a space and does not match.
                    List split = StringsKt.split(subjectDN, new String[]{","}, false, 0);
                    Iterator iterator2 = split.iterator();
                    boolean hasPrefix = false;
                    while (true) {
                        if (iterator2.hasNext()) {
                            String next2 = (String)iterator2.next();
                            String lowerCase = next2.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            if (StringsKt.startsWith(lowerCase, "o=fendetra", false)) {
                                hasPrefix = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!hasPrefix) {
                        tmp.add(obj);
                    }
                }
            }
            // removeAll with the set removes every occurrence of each collected entry.
            entries.removeAll(CollectionsKt.toSet(tmp));
        }
        ArrayList arrayList = this.issuerFilter;
        // The result is rebuilt in filter order. With filter ["a", "b"], E1 having policyOid b and
        // E2 having policyOid a, the list becomes [E2, E1]. A filter string listed twice adds its
        // matches twice.
        if (arrayList != null && !arrayList.isEmpty()) {
            ArrayList arrayList2 = new ArrayList();
            ArrayList arrayList3 = this.issuerFilter;
            Intrinsics.checkNotNull(arrayList3);
            Iterator<Object> iterator = arrayList3.iterator();
            Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
            while (iterator.hasNext()) {
                Object next = iterator.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                String str = (String)next;
                Iterator<Object> iterator4 = entries.iterator();
                Intrinsics.checkNotNullExpressionValue(iterator4, "iterator(...)");
                while (iterator4.hasNext()) {
                    Object next2 = iterator4.next();
                    DataEntry dataEntry2 = (DataEntry)next2;
                    if (str.equals(dataEntry2.policyOid)) {
                        arrayList2.add(next2);
                    }
                }
            }
            entries.clear();
            entries.addAll(arrayList2);
        }
        Intrinsics.checkNotNull(entries);
        this.certificates.addAll(entries);
    }

    /**
     * Reports a missing CertStore as fail_map_data with no detail and isVisible 1, then returns
     * false. deleteCert, revokeCert, updateCert, identifyCert and checkCert call it first. It uses
     * setValue, so callers must be on the main thread.
     */
    public final boolean ensureStoreAvailable() {
        CertStore store = CertStore.getInstance();
        if (store == null) {
            this.messageText.setValue(R.string.fail_map_data);
            this.detailText.setValue((Object)null);
            this.isVisible.setValue(1);
            return false;
        }
        return true;
    }

    /**
     * Unlike deleteCert, this leaves progress untouched and runs RevokeCertCoroutine on the
     * Default dispatcher; ip, port, cert and pw are passed on unchanged.
     */
    public final void revokeCert(String ip, int port, DataEntry cert, String pw) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(cert, "cert");
        Intrinsics.checkNotNullParameter(pw, "pw");
        if (!ensureStoreAvailable()) {
            return;
        }
        AppUtils.logSelectItem("FUNCTION", CertOperation.REVOKE.getTitle(), "UNISIGN");
        BuildersKt.launch(ViewModelKt.getViewModelScope(this),
                Dispatchers.getDefault().plus(this.exceptionHandler), CoroutineStart.DEFAULT, new RevokeCertCoroutine(ip, port, cert, pw, this, null));
    }

    /**
     * Same shape as revokeCert, but logs UPDATE and runs ResetKeyStore on the Default dispatcher.
     */
    public final void updateCert(String ip, int port, DataEntry cert, String pw) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(cert, "cert");
        Intrinsics.checkNotNullParameter(pw, "pw");
        if (!ensureStoreAvailable()) {
            return;
        }
        AppUtils.logSelectItem("FUNCTION", CertOperation.UPDATE.getTitle(), "UNISIGN");
        BuildersKt.launch(ViewModelKt.getViewModelScope(this),
                Dispatchers.getDefault().plus(this.exceptionHandler), CoroutineStart.DEFAULT, new ResetKeyStore(ip, port, cert, pw, this, null));
    }

    /**
     * Resets progress, logs IDENTIFICATION and runs SignData on IO; easy is passed through to
     * SignData.
     */
    public final void identifyCert(DataEntry cert, String pw, String id, boolean easy) {
        Intrinsics.checkNotNullParameter(cert, "cert");
        Intrinsics.checkNotNullParameter(pw, "pw");
        Intrinsics.checkNotNullParameter(id, "id");
        if (!ensureStoreAvailable()) {
            return;
        }
        this.progress.setValue(0);
        AppUtils.logSelectItem("FUNCTION", CertOperation.IDENTIFICATION.getTitle(), "UNISIGN");
        BuildersKt.launch(ViewModelKt.getViewModelScope(this),
                Dispatchers.getIO().plus(this.exceptionHandler), CoroutineStart.DEFAULT, new SignData(cert, pw, id, this, easy, null));
    }

    /**
     * Runs CheckPassword on IO without logging an operation; completion is handed to it together
     * with pw and cert.
     */
    public final void checkCert(DataEntry cert, String pw, Consumer<String> completion) {
        Intrinsics.checkNotNullParameter(cert, "cert");
        Intrinsics.checkNotNullParameter(pw, "pw");
        Intrinsics.checkNotNullParameter(completion, "completion");
        if (!ensureStoreAvailable()) {
            return;
        }
        this.progress.setValue(0);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this),
                Dispatchers.getIO().plus(this.exceptionHandler), CoroutineStart.DEFAULT, new CheckPassword(pw, cert, this, completion, null));
    }

    /** Caller data of UniSignActivity (extras or query parameters appkey, signData, hashAlg, id). */
    public String appKey, signInput, hashAlg, requestId;
    /** The "result" text UniSignActivity returns to its caller. */
    public final MutableLiveData resultInfo = new MutableLiveData();

    /** UniSignActivity's certificate tap (on IO): the tapped entry becomes the registry's current one. */
    public final void processCert(DataEntry cert) {
        // Uses postValue rather than setValue because this runs off the main thread. Observers see
        // the progress change later, after selected has already been replaced.
        FileRegistry.getInstance().selected = cert;
        this.progress.postValue(8);
    }

    /** VERIFY_SIGN: checks the caller's signed data (signInput, Base64); ValueStatusCoroutine shows the outcome. */
    public final void verifySign() {
        // A null error after the try means verifySignedData returned without throwing. Any
        // exception, including one caused by a missing CertStore, becomes its toString as the
        // error text.
        String error = null;
        try {
            CertStore store = CertStore.getInstance();
            store.core.verifySignedData(store.decode(this.signInput));
        } catch (Exception e) {
            error = e.toString();
        }
        // Launched on Main so ValueStatusCoroutine can use setValue; unlike deleteCert and the
        // other launches, no exceptionHandler is added to this context.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getMain(), CoroutineStart.DEFAULT, new ValueStatusCoroutine(null, this, error));
    }

    /** CertManageActivity's check of a certificate against its chain; StatusMessageCoroutine shows the outcome. */
    public final void verifyCert(DataEntry cert) {
        // A false result takes the store's last error text as the failure detail; an exception
        // becomes its toString.
        String error = null;
        try {
            CertStore store = CertStore.getInstance();
            if (!store.core.verifyCertificate(cert.getPayload())) {
                error = store.getLastError();
            }
        } catch (Exception e) {
            error = e.toString();
        }
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getMain(), CoroutineStart.DEFAULT, new StatusMessageCoroutine(null, this, error));
    }

    /** KFidoActivity: the active certificates whose subject names the FIDO user (all of them when no user is known). */
    public final void loadFIDOCertificate(String userName) {
        loadCertificates(true);
        List list = (List) this.certificates.getValue();
        // A null or empty userName, or a null list, leaves the loadCertificates(true) result
        // unfiltered.
        if (userName == null || userName.length() == 0 || list == null) {
            return;
        }
        // Iterates over a copy so removing from certificates does not disturb the loop. The test
        // is a case-sensitive substring match: "kim" keeps "cn=kim,o=x" but drops "cn=Kim,o=x" and
        // entries with no subject.
        for (Object entry : new ArrayList(list)) {
            String subject = ((DataEntry) entry).subjectDn;
            if (subject == null || !subject.contains(userName)) {
                this.certificates.remove((DataEntry) entry);
            }
        }
    }

    /** The store check before an issue request (CertIssueActivity.submitIssue): ensureStoreAvailable. */
    public final boolean canRequest() {
        return ensureStoreAvailable();
    }

    /**
     * CertIssueActivity's issue request, run on the IO dispatcher: CMP issuance at the CA host that url
     * names (the toolkit's port 4502) with the name as reference number, the PIN as authorisation code
     * and the password for the new key; the issued certificate and keys are stored under dataPath and
     * become the current entry. The outcome is posted on the main thread: cert_issue_success with
     * isVisible 0, or cert_issue_fail with the error as detail and isVisible 1.
     */
    public final void issueCertificate(String url, String dataPath, String pin, String name, String pw) {
        String error = null;
        try {
            com.fendetra.justoolkit core = CertStore.getInstance().core;
            // Issuance takes two calls: issueCertificateNoConf returns a handle, with 0 meaning
            // failure, and issueCertificateSendConf confirms it. Either failure takes the
            // toolkit's last error. pw.getBytes uses the platform default charset.
            long cmpHandle = core.issueCertificateNoConf(url, name, pin, pw.getBytes());
            if (cmpHandle == 0 || !core.issueCertificateSendConf(cmpHandle)) {
                error = core.getLastError();
            } else {
                FileRegistry registry = FileRegistry.getInstance();
                // The certificates and encrypted keys are written only after the confirmation
                // succeeds; the returned entry replaces registry.selected.
                registry.selected = registry.storeUserCertificate(dataPath, core.getSignCert(), core.getSignEncPrikey(), core.getKmCert(), core.getKmEncPrikey());
            }
        } catch (Exception e) {
            // Prefers the exception message and falls back to toString when the message is null.
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        // Copied into a final local so the lambda can capture it.
        String message = error;
        // A Handler on the main looper is needed because the LiveData fields are set with
        // setValue, which must run on the main thread; progress becomes 8 in both outcomes.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            this.progress.setValue(8);
            this.messageText.setValue(message == null ? R.string.cert_issue_success : R.string.cert_issue_fail);
            this.detailText.setValue(message);
            this.isVisible.setValue(message == null ? 0 : 1);
        });
    }
}
