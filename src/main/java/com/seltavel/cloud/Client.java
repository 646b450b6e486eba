package com.seltavel.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltavel.cloud.callbacks.MainThreadTask;
import com.seltavel.cloud.callbacks.SessionUpdateTask;
import com.seltavel.cloud.core.Cloud;
import com.seltavel.cloud.core.Initializer;
import com.seltavel.cloud.core.Native;
import com.seltavel.cloud.functions.ClientFunction;
import com.seltavel.cloud.annotation.JsonMapper;
import com.seltavel.cloud.models.AutoConnectDevice;
import com.seltavel.cloud.models.Certificate;
import com.seltavel.cloud.models.CertificateHistory;
import com.seltavel.cloud.models.CertificateInfo;
import com.seltavel.cloud.models.ExportedCertificate;
import com.seltavel.cloud.models.PinFailCount;
import com.seltavel.cloud.models.UserHistory;
import com.seltavel.cloud.predicates.ClientPredicate;
import com.seltavel.cloud.request.GetAutoConnectDevicesRequest;
import com.seltavel.cloud.request.DeviceListResponse;
import com.seltavel.cloud.request.BaseResponse;
import com.seltavel.cloud.request.BillTrailRequest;
import com.seltavel.cloud.request.GetCertificatePhase1Request;
import com.seltavel.cloud.request.PlainResponse;
import com.seltavel.cloud.request.CertificateDetail;
import com.seltavel.cloud.request.GetCertificateRequest;
import com.seltavel.cloud.request.GetCertificateResponse;
import com.seltavel.cloud.request.CertificateHistoryRequest;
import com.seltavel.cloud.request.CertificateHistoryResponse;
import com.seltavel.cloud.request.GetCertificateListRequest;
import com.seltavel.cloud.request.GetCertificateListResponse;
import com.seltavel.cloud.request.ChangePinRequest;
import com.seltavel.cloud.request.ConditionsOfUseAgreeRequest;
import com.seltavel.cloud.request.ConnectionHistoryRequest;
import com.seltavel.cloud.request.ConnectRequest;
import com.seltavel.cloud.request.ConnectionSettingsResponse;
import com.seltavel.cloud.request.ConnectionHistoryResponse;
import com.seltavel.cloud.request.DeleteAccountRequest;
import com.seltavel.cloud.request.DeleteAutoConnectDeviceRequest;
import com.seltavel.cloud.request.DeleteCertificateRequest;
import com.seltavel.cloud.request.RegisterDeviceRequest;
import com.seltavel.cloud.request.DeviceIdResponse;
import com.seltavel.cloud.request.Disconnect;
import com.seltavel.cloud.request.RegisterCertificateRequest;
import com.seltavel.cloud.request.UpdateDateResponse;
import com.seltavel.cloud.request.RegisterCertificatePhase1Request;
import com.seltavel.cloud.request.RegisterInfoResponse;
import com.seltavel.cloud.request.ExtraPhoneNumberProofV2Request;
import com.seltavel.cloud.request.PhoneNumberProofV2Response;
import com.seltavel.cloud.request.ExtraPhoneNumberProofV2StatusRequest;
import com.seltavel.cloud.request.ChangePinCertificate;
import com.seltavel.cloud.request.ChangePinPhase1Request;
import com.seltavel.cloud.request.CertificatesResponse;
import com.seltavel.cloud.request.LastUpdateResponse;
import com.seltavel.cloud.request.PinValidation;
import com.seltavel.cloud.request.RegisterPinValidationRequest;
import com.seltavel.cloud.request.PinFailCountResponse;
import com.seltavel.cloud.request.GetSecureSettingRequest;
import com.seltavel.cloud.request.ServiceTimeResponse;
import com.seltavel.cloud.request.RegisterSecureSettingRequest;
import com.seltavel.cloud.request.UnlockCertificateRequest;
import com.seltavel.cloud.request.UserHistoryRequest;
import com.seltavel.cloud.request.UserHistoryResponse;
import com.seltavel.cloud.request.FetchUserInfoRequest;
import com.seltavel.cloud.request.UserInfoResponse;
import com.seltavel.cloud.request.PhoneNumberProofV2Request;
import com.seltavel.cloud.request.PhoneNumberProofV2StatusRequest;
import com.seltavel.cloud.request.RegisterUserRequest;
import com.seltavel.cloud.request.RegisterUserResponse;
import com.seltavel.cloud.request.PhoneNumberProofRequest;
import com.seltavel.cloud.request.PhoneNumberProofStatusRequest;
import com.seltavel.cloud.request.ExtraPhoneNumberProofRequest;
import com.seltavel.cloud.request.PhoneNumberProofResponse;
import com.seltavel.cloud.request.ExtraPhoneNumberProofStatusRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.json.JSONException;

public class Client {

    /**
     * Receives the user-facing steps of the connect flow: conditions-of-use acknowledgement,
     * acquisition of name, phone number and birthday, and the start of each phone-number proof
     * transaction. askConditionsOfUse, acquireUserInfo, registerDeviceForUser, onDeviceRegistered
     * and the four start*Proof methods return early when it is null, and then neither the
     * completion nor the error of that flow is invoked.
     */
    public Delegate delegate = null;

    /**
     * Selects which proof requests are used. Mobile picks the V2 request and status endpoints; any
     * other value, including null, picks the web ones. init fills it from CloudConfig only while
     * it is still null, so a value set before init is kept.
     */
    public PhoneNumberProofMethod phoneNumberProofMethod = null;

    /**
     * Sent as the extraInfo field of every ConnectRequest built here, in checkSession,
     * connectSession and connectWithUserInfo; the mobileId sent beside it is the empty string in
     * all three.
     */
    public String extraConnectionInfo = "";

    /**
     * Each static forwarder from here to onConnectCheckFailed takes the client as an argument and
     * calls one of its private instance methods with the remaining arguments, reordered to that
     * method's signature. Code that holds only a Client reference can therefore drive the private
     * steps of the connect, proof and certificate flows.
     */
    public static void onUpdatedConditionsAccepted(Client client, AcquiredUserInfo info, ConnectionSettingsResponse response,
            Consumer completion, Consumer error, String termsAgreement, String privacyAgreement) {
        client.acceptUpdatedConditions(info, response, completion, error, termsAgreement, privacyAgreement);
    }

    public static void onConditionsUpdated(Client client, AcquiredUserInfo info, ConnectionSettingsResponse response,
            Consumer completion, Consumer error, BaseResponse result) {
        client.startUserProofAfterConditions(info, response, completion, error, result);
    }

    public static void completeAfterAccountDeletion(Client client, Runnable completion, BaseResponse response) {
        client.clearSessionAfterResponse(completion, response);
    }

    public static void onCertificateChallengeForPurpose(Client client, String[] certificateIds, Holder cachedHolder,
            Holder allCachedHolder, CertOperation operation, CertificateBiConsumer onSuccess, ClientCallbackConsumer onError,
            UserSession session, PlainResponse response) {
        client.requestCertificates(certificateIds, cachedHolder, allCachedHolder, operation, onSuccess, onError, session,
                response);
    }

    public static void onSessionMobileProofRequested(Client client, Consumer completion, UserSession session,
            Consumer error, PhoneNumberProofV2Response response) {
        client.startSessionMobileProof(completion, session, error, response);
    }

    public static void onUserMobileProofRequested(Client client, String userId, AcquiredUserInfo info,
            int operationMode, Consumer completion, Consumer error, boolean duplicated, String termsAgreement,
            String privacyAgreement, PhoneNumberProofV2Response response) {
        client.startUserMobileProof(userId, info, operationMode, completion, error, duplicated, termsAgreement,
                privacyAgreement, response);
    }

    /**
     * This forwarder and onTransactionStarted, onTransactionAnnounced and onTransactionReported
     * reach four private methods that all do the same thing: they hand the transaction to the
     * delegate's onPhoneNumberProofTransactionStart.
     */
    public static void onTransactionPublished(Client client, ProofTransactionImpl transaction) {
        client.publishTransactionStarted(transaction);
    }

    /**
     * The argument order differs from the forwarders above, with the operation mode and info
     * before the client. The agreed terms and privacy versions received after acknowledgement are
     * carried into startUserProof, which passes them on to the proof request.
     */
    public static void onConditionsAcknowledged(int operationMode, AcquiredUserInfo info, Client client,
            String termsAgreement, String privacyAgreement, Consumer completion, Consumer error, boolean duplicated) {
        client.startUserProof(info, duplicated, operationMode, completion, error, termsAgreement, privacyAgreement);
    }

    public static void onUserProofCompleted(int operationMode, AcquiredUserInfo info, Client client,
            String termsAgreement, String privacyAgreement, Consumer completion, Consumer error, boolean duplicated) {
        client.registerUserAfterProof(info, duplicated, termsAgreement, privacyAgreement, operationMode, completion,
                error);
    }

    public static void onUserInfoSession(Client client, UserSession session, Consumer completion, Consumer error) {
        client.requestUserInfo(completion, error, session);
    }

    public static void onClearSession(Client client, Runnable completion) {
        client.clearSessionAndRun(completion);
    }

    public static void onAskConditionsOfUse(Client client, AcquiredUserInfo info,
            AcknowledgeConditionsOfUseReason reason, BiConsumer callback) {
        client.askConditionsOfUse(info, reason, callback);
    }

    public static void onSessionConnected(Client client, boolean allowRegistration, boolean checkConditions,
            Consumer completion, BiConsumer error, UserSession session, ConnectionSettingsResponse response) {
        client.handleSessionConnect(allowRegistration, checkConditions, completion, error, session, response);
    }

    public static void onUserWebProofRequested(Client client, String userId, AcquiredUserInfo info, int operationMode,
            Consumer completion, Consumer error, boolean duplicated, String termsAgreement, String privacyAgreement,
            PhoneNumberProofResponse response) {
        client.startUserWebProof(userId, info, operationMode, completion, error, duplicated, termsAgreement,
                privacyAgreement, response);
    }

    public static void completeAfterDisconnect(Client client, Runnable completion, BaseResponse response) {
        client.clearSessionAndComplete(completion, response);
    }

    public static void onSessionConnectFailed(Client client, boolean allowRegistration, boolean checkConditions,
            Consumer completion, BiConsumer error, UserSession session, Exception exception) {
        client.handleSessionConnectError(allowRegistration, checkConditions, completion, error, session, exception);
    }

    public static void onDeviceProofCompleted(Client client, AcquiredUserInfo info, String userId,
            int operationMode, Consumer completion, Consumer error) {
        client.registerDeviceAfterProof(info, userId, operationMode, completion, error);
    }

    public static void onUserProofRetried(int operationMode, AcquiredUserInfo info, Client client,
            String termsAgreement, String privacyAgreement, Consumer completion, Consumer error, boolean duplicated) {
        client.registerUserAfterRetry(info, duplicated, termsAgreement, privacyAgreement, operationMode, completion,
                error);
    }

    public static void onUnlockSession(Client client, ContinuationConsumer completion, Consumer error,
            UserSession session) {
        client.proveForUnlock(completion, error, session);
    }

    public static void onTransactionStarted(Client client, ProofTransactionImpl transaction) {
        client.notifyTransactionStarted(transaction);
    }

    public static void onAccountDeletionSession(Client client, Consumer completion, Consumer error,
            UserSession session) {
        client.proveForAccountDeletion(completion, error, session);
    }

    public static void onSecureSettingSession(Client client, StatusConsumer completion, Consumer error,
            UserSession session) {
        client.proveForSecureSetting(completion, error, session);
    }

    public static void onUserConnected(Client client, boolean allowRegistration, AcquiredUserInfo info,
            Consumer completion, Consumer error, boolean checkConditions, ConnectionSettingsResponse response) {
        client.handleUserConnect(allowRegistration, info, completion, error, checkConditions, response);
    }

    public static void onSessionWebProofRequested(Client client, Consumer completion, UserSession session,
            Consumer error, PhoneNumberProofResponse response) {
        client.startSessionWebProof(completion, session, error, response);
    }

    public static void onDeviceProofRetried(Client client, AcquiredUserInfo info, String userId, int operationMode,
            Consumer completion, Consumer error) {
        client.registerDeviceAfterRetry(info, userId, operationMode, completion, error);
    }

    public static void onConnectChecked(Client client, UserSession session, Consumer completion,
            ConnectionSettingsResponse response) {
        client.handleConnectCheck(session, completion, response);
    }

    public static void onExportChallenge(Client client, String[] certificateIds, Holder cachedHolder,
            Holder allCachedHolder, CertificateBiConsumer onSuccess, ClientCallbackConsumer onError, UserSession session,
            PlainResponse response) {
        client.requestExportCertificates(certificateIds, cachedHolder, allCachedHolder, onSuccess, onError, session,
                response);
    }

    public static void onAutoConnectDeleted(Client client, String deviceId, Consumer completion,
            BaseResponse response) {
        client.handleAutoConnectDeleted(deviceId, completion, response);
    }

    public static void onSessionWebProofRetry(Client client, UserSession session, Consumer completion,
            Consumer error) {
        client.restartSessionWebProof(session, completion, error);
    }

    public static void onTransactionAnnounced(Client client, ProofTransactionImpl transaction) {
        client.announceTransactionStarted(transaction);
    }

    public static void onTransactionReported(Client client, ProofTransactionImpl transaction) {
        client.reportTransactionStarted(transaction);
    }

    public static void onConnectCheckFailed(Client client, Consumer completion, Consumer error, Exception exception) {
        client.handleConnectCheckError(completion, error, exception);
    }

    /**
     * Only an authenticated session is disconnected on the server. The session is required with
     * registration and the conditions check both off, so disconnecting never starts a sign-up or a
     * conditions prompt. Without an authenticated session no request is sent, and only the
     * completion is posted to the main thread.
     */
    public void disconnect(Runnable completion, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        if (UserSession.getInstance().authenticated) {
            RunnableConsumer onDisconnected = new RunnableConsumer(this, completion, 1);
            requireSession(false, false, s -> requestDisconnect(onDisconnected, wrappedError, s), wrappedError);
        } else {
            runOnMainThread(new MainThreadTask(13, this, completion));
        }
    }

    /**
     * Decrypts certificates from the local cache without contacting the server.
     */
    public ExportedCertificate[] getCachedCertificate(String[] certificateIds, String passcode, ISecureData data)
            throws NotCachedCertificateException, IncorrectPasscodeException {
        // The holders are how the cache function reports back. exported starts as an empty array
        // and failed as a blank CachedCertificate, and the function run inside
        // CachedCertificate.updateCache replaces their values, in the way decryptFromCache and
        // decryptCachedCertificates do.
        Holder exported = new Holder<>(new ExportedCertificate[0]);
        Holder failed = new Holder<>(new CachedCertificate());
        CachedCertificate.updateCache(new MapFunction(certificateIds, passcode, failed, data, exported, 1));
        // A null id on the failed holder is treated as no decryption failure. Otherwise the
        // certificate recorded there had a key that did not decrypt with the passcode, and the
        // passcode error below is thrown instead of returning anything.
        if (((CachedCertificate) failed.value).id == null) {
            ExportedCertificate[] certificates = (ExportedCertificate[]) exported.value;
            // Partial results are rejected. Asking for three ids when only two were cached and
            // decrypted gives a length of 2, not 3, and throws NotCachedCertificateException
            // rather than returning the two. An empty id array also throws, because the result is
            // then empty.
            if (certificates.length == 0 || certificates.length != certificateIds.length) {
                throw new NotCachedCertificateException();
            }
            return certificates;
        }
        // Only one PinFailCount is built because the holder keeps a single certificate; if several
        // failed, the last one written is reported. Its errorCount is taken as it stands after the
        // cache function ran, and the configured certErrorLimit is given as the maximum.
        PinFailCount count = new PinFailCount();
        count.setCertificateId(((CachedCertificate) failed.value).id);
        count.setMaxErrorCount(CloudConfig.getInstance().certErrorLimit);
        count.setFailed(((CachedCertificate) failed.value).errorCount);
        throw new IncorrectPasscodeException(new PinFailCount[]{count});
    }

    public void getCertificateHistory(String timezone, Consumer<CertificateHistory[]> callback,
            Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        // Registration is not allowed here, but conditions of use are checked, so a pending
        // conditions update is acknowledged before the history request goes out.
        requireSession(false, true, new ContinuationConsumer(callback, timezone, wrappedError, 14), wrappedError);
    }

    /**
     * When the singleton does not pass the predicate, the supplier's value is used instead; if
     * that is null, the method returns null rather than throwing.
     */
    public String getCurrentDeviceId() {
        UserSession session = (UserSession) Optional.of(UserSession.getInstance()).filter(new ClientPredicate(22))
                .orElseGet(new ValueSupplier(0));
        return session == null ? null : session.deviceId;
    }

    /**
     * Order matters here. The native core, the keystore cipher and the configuration are set up
     * before the license check, which needs the configuration, while the credential store is
     * created only after the license passes. A failed check throws InvalidLicenseException but
     * leaves the earlier singletons in place, so a later init reuses them.
     */
    public Client init(Context context) throws InvalidLicenseException {
        synchronized (SigningKeys.class) {
            // The flag is read and set under the SigningKeys lock, so concurrent init calls run
            // Initializer.init once. registerDevice checks the same flag under the same lock and
            // throws until it is set.
            if (!SigningKeys.initialized) {
                Initializer.init(context);
                SigningKeys.initialized = true;
            }
        }
        // This is double-checked creation. The unlocked null test avoids taking the lock once the
        // cipher exists, and the second test inside the lock stops two threads that both saw null
        // from creating two instances.
        if (KeystoreCipher.instance == null) {
            synchronized (KeystoreCipher.class) {
                if (KeystoreCipher.instance == null) {
                    KeystoreCipher.instance = new KeystoreCipher();
                }
            }
        }
        CloudConfig config;
        // The configuration is created and read into a local under the CloudConfig lock, so the
        // license check below uses the same instance that other threads will see.
        synchronized (CloudConfig.class) {
            if (CloudConfig.instance == null) {
                CloudConfig.instance = new CloudConfig(context);
            }
            config = CloudConfig.instance;
        }
        String apiKey = config.apiKey;
        String licenseHolder = config.packageName;
        String siteCode = config.customerId;
        // A missing value fails the license without calling the native verifier. All three values
        // must be present and must verify together.
        if (apiKey == null || licenseHolder == null || siteCode == null
                || !Cloud.verifyLicense(apiKey, licenseHolder, siteCode)) {
            throw new InvalidLicenseException();
        }
        if (CredentialStore.instance == null) {
            synchronized (CredentialStore.class) {
                if (CredentialStore.instance == null) {
                    CredentialStore.instance = new CredentialStore(context);
                }
            }
        }
        // A method set through setPhoneNumberProofMethod before init wins over the configured
        // default.
        if (phoneNumberProofMethod == null) {
            phoneNumberProofMethod = CloudConfig.getInstance().phoneNumberProofMethod;
        }
        // Returns this, so setDelegate and setExtraConnectionInfo can be chained after it.
        return this;
    }

    /**
     * Takes the non-connecting path: the stored session is checked with checkSession rather than
     * reconnected through requireSession.
     */
    public void setBillTrail(int type, String message, int count, Runnable completion, Consumer<Exception> error) {
        setBillTrail(false, type, message, count, completion, error);
    }

    /**
     * Both loaders read the persisted session through CredentialStore and differ only in name; a
     * session cleared by clearSession was saved as null there.
     */
    public static UserSession loadStoredSession() {
        return CredentialStore.getInstance().loadSession();
    }

    public static UserSession loadSavedSession() {
        return CredentialStore.getInstance().loadSession();
    }

    /**
     * These static entry points, together with the resume, repoll and session-proof variants
     * below, each run a single poll through pollUserProof or pollSessionProof. A poll does nothing
     * once the transaction has left InProgress.
     */
    public static void continueUserProof(AcquiredUserInfo info, WeakReference reference, ProofTransactionImpl transaction,
            Consumer error) {
        pollUserProof(info, reference, transaction, error);
    }

    public static void retryUserProof(AcquiredUserInfo info, WeakReference reference, ProofTransactionImpl transaction,
            Consumer error) {
        pollUserProof(info, reference, transaction, error);
    }

    public static void recheckUserProof(AcquiredUserInfo info, WeakReference reference, ProofTransactionImpl transaction,
            Consumer error) {
        pollUserProof(info, reference, transaction, error);
    }

    public static void repeatUserProof(AcquiredUserInfo info, WeakReference reference, ProofTransactionImpl transaction,
            Consumer error) {
        pollUserProof(info, reference, transaction, error);
    }

    /**
     * The session-error relays pass both arguments unchanged to a two-argument callback.
     * acceptSessionError, further down, is the variant that drops the session and passes only the
     * exception.
     */
    public static void notifySessionError(BiConsumer callback, UserSession session, Exception exception) {
        callback.accept(session, exception);
    }

    /**
     * A null session means the user is not connected. That is reported as a null result, not as an
     * error, and no request is sent. Otherwise the completion is adapted through a dispatcher, and
     * the error is wrapped where the request is sent.
     */
    private void requestUserInfo(Consumer completion, Consumer error, UserSession session) {
        if (session == null) {
            completion.accept(null);
            return;
        }
        ConsumerDispatcher onResult = new ConsumerDispatcher(completion, 7);
        FetchUserInfoRequest.builder().userId(session.userId).build().send(onResult, wrapErrorHandler(error));
    }

    /**
     * proveForUnlock and proveForAccountDeletion make the same choice. Mobile sends the V2
     * extra-proof request for the session; any other method sends the web one. Both need a session
     * that carries userId and deviceId.
     */
    private void proveForSecureSetting(Consumer completion, Consumer error, UserSession session) {
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestSessionMobileProof(session, completion, error);
        } else {
            requestSessionWebProof(session, completion, error);
        }
    }

    private void proveForUnlock(Consumer completion, Consumer error, UserSession session) {
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestSessionMobileProof(session, completion, error);
        } else {
            requestSessionWebProof(session, completion, error);
        }
    }

    /**
     * Public operations wrap the caller's handler once on entry and pass the wrapped one down, so
     * every failure along a flow goes through the same dispatcher.
     */
    public final Consumer<Exception> wrapErrorHandler(Consumer<Exception> handler) {
        return new ConsumerDispatcher(handler, 6);
    }

    public void getCertificateHistory(Consumer<CertificateHistory[]> callback, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        requireSession(false, true, new SessionResultConsumer(callback, wrappedError, 0), wrappedError);
    }

    /**
     * With connect set, the session is required through a full connect that also checks conditions
     * of use. Otherwise checkSession only verifies the stored session, and a null session ends the
     * call with NonmemberException. Both branches send the same BillTrailRequest, with action
     * "sign" and the message in certificateId, and run the completion through RunOnResult.
     */
    public void setBillTrail(boolean connect, int type, String message, int count, Runnable completion,
            Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        RunOnResult onComplete = new RunOnResult(completion, 3);
        if (connect) {
            requireSession(false, true, s -> requestBillTrail(message, count, onComplete, wrappedError, s), wrappedError);
        } else {
            checkSession(s -> {
                if (s == null) {
                    wrappedError.accept(new NonmemberException());
                    return;
                }
                sendBillTrail(message, count, onComplete, wrappedError, s);
            }, wrappedError);
        }
    }

    /**
     * Only actual removals are counted. For ids a and b against a cache that holds only b, one
     * entry is removed and TRUE is returned; an empty id array or no match returns FALSE. As with
     * syncCachedCertificates, the Boolean reports whether the map changed.
     */
    public static Boolean removeCachedCertificates(String[] certificateIds, Map cache) {
        int removed = 0;
        for (String id : certificateIds) {
            if (cache.remove(id) != null) {
                removed++;
            }
        }
        return removed != 0;
    }

    private void askConditionsOfUse(AcquiredUserInfo info, AcknowledgeConditionsOfUseReason reason,
            BiConsumer callback) {
        // The delegate is copied to a local before the null test, so a concurrent
        // setDelegate(null) cannot null it between the check and the call. When it is null, the
        // callback is never invoked and the flow waiting on it stops.
        Delegate delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.acknowledgeConditionsOfUse(info, reason, callback);
    }

    private void reportTransactionStarted(ProofTransactionImpl transaction) {
        delegate.onPhoneNumberProofTransactionStart(transaction);
    }

    public static void resumeUserProof(AcquiredUserInfo info, WeakReference reference, ProofTransactionImpl transaction,
            Consumer error) {
        pollUserProof(info, reference, transaction, error);
    }

    public static void retrySessionProof(UserSession session, ProofTransactionImpl transaction, Consumer error) {
        pollSessionProof(session, transaction, error);
    }

    public static void recheckSessionProof(UserSession session, ProofTransactionImpl transaction, Consumer error) {
        pollSessionProof(session, transaction, error);
    }

    public static void sendSessionError(BiConsumer callback, UserSession session, Exception exception) {
        callback.accept(session, exception);
    }

    public static void requestUserHistory(Consumer completion, Consumer error, UserSession session) {
        ConsumerDispatcher onResult = new ConsumerDispatcher(completion, 2);
        UserHistoryRequest.builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(onResult, error);
    }

    private void registerDeviceAfterRetry(AcquiredUserInfo info, String userId, int operationMode,
            Consumer completion, Consumer error) {
        registerDevice(info, userId, operationMode, completion, error);
    }

    public static void continueSessionProof(UserSession session, ProofTransactionImpl transaction, Consumer error) {
        pollSessionProof(session, transaction, error);
    }

    private void publishTransactionStarted(ProofTransactionImpl transaction) {
        delegate.onPhoneNumberProofTransactionStart(transaction);
    }

    /**
     * The response is ignored, and only the completion is posted to the main thread.
     * postWhenResponded and postOnResponse do the same, while runOnResponse runs the completion on
     * the calling thread.
     */
    public static void postAfterResponse(Runnable completion, BaseResponse response) {
        runOnMainThread(completion);
    }

    public static void postWhenResponded(Runnable completion, BaseResponse response) {
        runOnMainThread(completion);
    }

    public static void requestSecureSetting(Consumer completion, Consumer error, UserSession session) {
        ConsumerDispatcher onResult = new ConsumerDispatcher(completion, 8);
        GetSecureSettingRequest.builder().userId(session.userId).build().send(onResult, error);
    }

    /**
     * The cache is read only while the session is active; otherwise the map comes back empty, and
     * callers treat the certificates as not cached. Ids missing from the cache are left out, so
     * comparing the map's size with the requested id count tells whether every key is available
     * locally.
     */
    public final Map<String, CachedCertificate> getCertificateMap(UserSession session, String[] certificateIds) {
        HashMap<String, CachedCertificate> certificates = new HashMap<>();
        if (session.isActive()) {
            CachedCertificate.loadCache(cache -> collectCachedCertificates(certificateIds, certificates, cache));
        }
        return certificates;
    }

    /**
     * Registering the user yields the server's userId, which registerDevice needs before the
     * device's key pair can be registered. No device or session exists until that second step
     * succeeds, and a null delegate stops the flow here.
     */
    private void registerDeviceForUser(AcquiredUserInfo info, int operationMode, Consumer completion,
            Consumer error, RegisterUserResponse response) {
        if (delegate == null) {
            return;
        }
        registerDevice(info, response.getUserId(), operationMode, completion, error);
    }

    public static void repollUserProof(AcquiredUserInfo info, WeakReference reference, ProofTransactionImpl transaction,
            Consumer error) {
        pollUserProof(info, reference, transaction, error);
    }

    public static void runOnResponse(Runnable completion, BaseResponse response) {
        completion.run();
    }

    public static void resumeSessionProof(UserSession session, ProofTransactionImpl transaction, Consumer error) {
        pollSessionProof(session, transaction, error);
    }

    public static void deliverSessionError(BiConsumer callback, UserSession session, Exception exception) {
        callback.accept(session, exception);
    }

    public static void returnSessionError(BiConsumer callback, UserSession session, Exception exception) {
        callback.accept(session, exception);
    }

    /**
     * The next poll of a user proof runs one pollingInterval after scheduling, on the main thread.
     * The delay is read from CloudConfig at the time of scheduling, and scheduleUserProofCheck
     * differs only in the runnable's index.
     */
    public static void scheduleUserProofPoll(AcquiredUserInfo info, WeakReference reference, Consumer error,
            ProofTransactionImpl transaction) {
        runOnMainThreadDelayed(new UserInfoRunnable(info, reference, transaction, error, 3),
                CloudConfig.getInstance().pollingInterval);
    }

    public static void passSessionError(BiConsumer callback, UserSession session, Exception exception) {
        callback.accept(session, exception);
    }

    public static void postOnResponse(Runnable completion, BaseResponse response) {
        runOnMainThread(completion);
    }

    public static void requestCertificateHistory(Consumer completion, Consumer error, UserSession session) {
        ConsumerDispatcher onResult = new ConsumerDispatcher(completion, 3);
        CertificateHistoryRequest.builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(onResult, error);
    }

    public static void requestConnectHistory(Consumer completion, Consumer error, UserSession session) {
        ConnectionHistoryRequest.builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(completion, error);
    }

    /**
     * The delegate's acknowledgement is requested from the main thread, whichever thread the
     * server response arrived on, by posting a task built from this client, the info, the reason
     * and the callback.
     */
    public final void requestConditionsAcknowledgement(AcquiredUserInfo info, AcknowledgeConditionsOfUseReason reason,
            BiConsumer<String, String> callback) {
        runOnMainThread(new TaskRunnable(this, info, reason, callback, 0));
    }

    private void registerDeviceAfterProof(AcquiredUserInfo info, String userId, int operationMode,
            Consumer completion, Consumer error) {
        registerDevice(info, userId, operationMode, completion, error);
    }

    private void registerUserAfterRetry(AcquiredUserInfo info, boolean duplicated, String termsAgreement,
            String privacyAgreement, int operationMode, Consumer completion, Consumer error) {
        registerUser(info, duplicated, termsAgreement, privacyAgreement, operationMode, completion, error);
    }

    public static void passNull(Consumer callback) {
        callback.accept(null);
    }

    public static void reportSessionError(BiConsumer callback, UserSession session, Exception exception) {
        callback.accept(session, exception);
    }

    public static void scheduleUserProofCheck(AcquiredUserInfo info, WeakReference reference, Consumer error,
            ProofTransactionImpl transaction) {
        runOnMainThreadDelayed(new UserInfoRunnable(info, reference, transaction, error, 4),
                CloudConfig.getInstance().pollingInterval);
    }

    private void announceTransactionStarted(ProofTransactionImpl transaction) {
        delegate.onPhoneNumberProofTransactionStart(transaction);
    }

    public static void acceptSession(Consumer callback, UserSession session) {
        callback.accept(session);
    }

    public static void deliverSession(Consumer callback, UserSession session) {
        callback.accept(session);
    }

    /**
     * Setting Complete ends polling, because pollUserProof and pollSessionProof do nothing unless
     * the status is InProgress. The response itself is not read, and markTransactionComplete is
     * identical.
     */
    public static void completeTransaction(ProofTransactionImpl transaction, BaseResponse response) {
        transaction.updateStatus(PhoneNumberProofTransaction.Status.Complete);
    }

    public static void deliverCertificateHistory(Consumer callback, CertificateHistoryResponse response) {
        callback.accept(response.getHistory());
    }

    public static void postCertificateHistory(Consumer callback, CertificateHistoryResponse response) {
        runOnMainThread(new HistoryResultTask(callback, response, 1));
    }

    /**
     * A duplicated user is asked to acknowledge with the reason duplicatedUserInfo; any other
     * registration uses the reason updated. The consumer built here receives the agreed terms and
     * privacy versions together with the duplicated flag, the operation mode and both callbacks.
     */
    public final void startUserRegistration(AcquiredUserInfo info, boolean duplicated, int operationMode,
            Consumer<UserSession> completion, Consumer<Exception> error) {
        requestConditionsAcknowledgement(info, duplicated ? AcknowledgeConditionsOfUseReason.duplicatedUserInfo
                        : AcknowledgeConditionsOfUseReason.updated,
                new CredentialConsumer(this, info, duplicated, operationMode, completion, error));
    }

    private void registerUserAfterProof(AcquiredUserInfo info, boolean duplicated, String termsAgreement,
            String privacyAgreement, int operationMode, Consumer completion, Consumer error) {
        registerUser(info, duplicated, termsAgreement, privacyAgreement, operationMode, completion, error);
    }

    public static void repollSessionProof(UserSession session, ProofTransactionImpl transaction, Consumer error) {
        pollSessionProof(session, transaction, error);
    }

    public static void passError(Consumer callback, Exception exception) {
        callback.accept(exception);
    }

    /**
     * postError posts the callback to the main thread, while passError, deliverError, acceptError
     * and acceptSessionError invoke it on the calling thread.
     */
    public static void postError(Consumer callback, Exception exception) {
        runOnMainThread(new ErrorRunnable(callback, exception, 1));
    }

    /**
     * This is the resend action of a mobile user proof. Resending switches that proof to the web
     * request with the same arguments, including the userId and the agreed versions.
     */
    private void resendUserWebProof(AcquiredUserInfo info, boolean duplicated, String termsAgreement,
            String privacyAgreement, String userId, int operationMode, Consumer completion, Consumer error) {
        requestUserWebProof(info, duplicated, termsAgreement, privacyAgreement, userId, operationMode, completion,
                error);
    }

    /**
     * Session proof polls carry no reference to the client, unlike user proof polls, so they are
     * not cut short when the client is collected. scheduleSessionProofCheck differs only in the
     * task's index.
     */
    public static void scheduleSessionProofPoll(UserSession session, Consumer error, ProofTransactionImpl transaction) {
        runOnMainThreadDelayed(new ClientTask3(session, transaction, error, 4),
                CloudConfig.getInstance().pollingInterval);
    }

    public static ExportedCertificate[] createExportedCertificateArray(int length) {
        return new ExportedCertificate[length];
    }

    public static CertificateInfo[] newCertificateInfoArray(int length) {
        return new CertificateInfo[length];
    }

    /**
     * A certificate that cannot be parsed yields an empty Optional instead of an exception, so a
     * caller can skip an unreadable cache entry rather than fail as a whole.
     */
    public static Optional certificateInfoOf(CachedCertificate certificate) {
        try {
            return Optional.of(CertificateInfo.from(certificate.certificate, certificate.id));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static void notifyCertificatesChanged(ChangedCertificatesHandler handler, UserSession session,
            List certificates, LastUpdateResponse response) {
        handler.onCertificatesChanged(session, certificates, response);
    }

    /**
     * A new Handler on the main looper is made on each call. The runnable is queued even when the
     * caller is already on the main thread, so it runs after the current code returns, not inside
     * it.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void requestDisconnect(Consumer completion, Consumer error, UserSession session) {
        Disconnect.builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(completion, error);
    }

    public static void requestAutoConnectInfo(Consumer completion, Consumer error, UserSession session) {
        GetAutoConnectDevicesRequest.builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(completion, error);
    }

    public static void notifyCertificateImported(ImportedCertificateHandler handler, UserSession session,
            Certificate certificate, UpdateDateResponse response) {
        handler.onCertificateImported(session, certificate, response);
    }

    /**
     * The session is cleared before the completion is posted, so the completion already sees the
     * empty session. clearSessionAndComplete does the same, while clearSessionAndRun runs its
     * completion on the calling thread.
     */
    private void clearSessionAfterResponse(Runnable completion, BaseResponse response) {
        clearSession();
        runOnMainThread(completion);
    }

    private void notifyTransactionStarted(ProofTransactionImpl transaction) {
        delegate.onPhoneNumberProofTransactionStart(transaction);
    }

    public static void passCertificateList(BiConsumer callback, UserSession session, GetCertificateListResponse response) {
        callback.accept(session, response);
    }

    public static void markTransactionComplete(ProofTransactionImpl transaction, BaseResponse response) {
        transaction.updateStatus(PhoneNumberProofTransaction.Status.Complete);
    }

    public static void passCertificateChallenge(BiConsumer callback, UserSession session,
            PlainResponse response) {
        callback.accept(session, response);
    }

    public static void scheduleSessionProofCheck(UserSession session, Consumer error, ProofTransactionImpl transaction) {
        runOnMainThreadDelayed(new ClientTask3(session, transaction, error, 0),
                CloudConfig.getInstance().pollingInterval);
    }

    public static void passExportedCertificates(BiConsumer callback, UserSession session,
            GetCertificateResponse response) {
        callback.accept(session, response);
    }

    private void restartSessionWebProof(UserSession session, Consumer completion, Consumer error) {
        requestSessionWebProof(session, completion, error);
    }

    public static void relaySessionError(BiConsumer callback, UserSession session, Exception exception) {
        callback.accept(session, exception);
    }

    /**
     * A cached entry without a seed cannot be decrypted locally, because the decryption helpers
     * pass certificate.seed. Seeds are stored only when session.isReady() returned true at caching
     * time; hasSeed, isSeeded, containsSeed and hasStoredSeed make the same test.
     */
    public static boolean hasSeed(CachedCertificate certificate) {
        return certificate.seed != null;
    }

    public static boolean isSeeded(CachedCertificate certificate) {
        return certificate.seed != null;
    }

    private void clearSessionAndRun(Runnable completion) {
        clearSession();
        completion.run();
    }

    /**
     * The Boolean sent with certificate results marks their source. It is FALSE for results built
     * from a server response, as here, and TRUE in deliverCached, passCached and acceptCached,
     * which pass a holder filled from the local cache.
     */
    public static void deliverExported(BiConsumer callback, List certificates) {
        callback.accept(certificates.toArray(new ExportedCertificate[0]), Boolean.FALSE);
    }

    /**
     * isRequested, isSelected and isIncluded are the same membership test of a cached
     * certificate's id against the requested id set.
     */
    public static boolean isRequested(HashSet ids, CachedCertificate certificate) {
        return ids.contains(certificate.id);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void deliverNull(Consumer callback) {
        callback.accept(null);
    }

    /**
     * The cache is updated only for an active session, but the completion is posted either way, so
     * an import is reported done even when nothing was cached locally.
     */
    public static void cacheImportedCertificate(Runnable completion, UserSession session, Certificate certificate,
            UpdateDateResponse response) {
        if (session.isActive()) {
            CachedCertificate.updateCache(new ChainedFunction(certificate, response, session, 2));
        }
        runOnMainThread(completion);
    }

    public static void passSession(Consumer callback, UserSession session) {
        callback.accept(session);
    }

    public static void deliverCached(BiConsumer callback, Holder holder) {
        callback.accept(holder.value, Boolean.TRUE);
    }

    /**
     * The same rule applies to changed PINs: the re-encrypted keys are cached only for an active
     * session, and the completion is posted in both cases.
     */
    public static void cacheChangedCertificates(Runnable completion, UserSession session, List certificates,
            LastUpdateResponse response) {
        if (session.isActive()) {
            CachedCertificate.updateCache(new ChainedFunction(certificates, response, session, 1));
        }
        runOnMainThread(completion);
    }

    public static void postCertificateHistoryResult(Consumer callback, CertificateHistoryResponse response) {
        runOnMainThread(new HistoryResultTask(callback, response, 0));
    }

    private void clearSessionAndComplete(Runnable completion, BaseResponse response) {
        clearSession();
        runOnMainThread(completion);
    }

    public static void postUserHistory(Consumer callback, UserHistoryResponse response) {
        runOnMainThread(new MainThreadTask(11, callback, response));
    }

    /**
     * Generates a new device key pair and registers the device for the given user.
     */
    public final void registerDevice(AcquiredUserInfo info, String userId, int operationMode,
            Consumer<UserSession> completion, Consumer<Exception> error) {
        // Key generation and reading both keys happen under the SigningKeys lock. The native core
        // is a single instance whose getPubKey and getPriKey return the pair from its last
        // generateKeyPair, so without the lock another thread's generation between those calls
        // could mix two pairs. The inner block on the same lock is re-entrant and guards only the
        // initialization check.
        Class<SigningKeys> lock = SigningKeys.class;
        SigningKeys keys;
        synchronized (lock) {
            Native core;
            synchronized (lock) {
                if (!SigningKeys.initialized) {
                    throw new IllegalStateException("CloudCore is not initialized.");
                }
                core = Native.getInstance();
            }
            core.generateKeyPair(256);
            byte[] publicKey = core.getPubKey();
            byte[] privateKey = core.getPriKey();
            keys = new SigningKeys(publicKey, privateKey);
            // The arrays returned by the core are zero-filled as soon as SigningKeys has been
            // built from them; keys.publicKey, read below, is what goes to the server.
            Arrays.fill(publicKey, (byte) 0);
            Arrays.fill(privateKey, (byte) 0);
        }
        byte[] key = keys.publicKey;
        // On success, onDeviceRegistered combines the server's device id with this same key pair
        // into the new session. autoConnect comes from the user info the delegate supplied.
        Consumer onRegistered = (Consumer<DeviceIdResponse>) registration -> onDeviceRegistered(userId, keys,
                operationMode, info, completion, registration);
        RegisterDeviceRequest.builder().userId(userId).autoConnect(info.isAutoConnect()).publicKey(key).build()
                .send(onRegistered, error);
    }

    private void startUserMobileProof(String userId, AcquiredUserInfo info, int operationMode, Consumer completion,
            Consumer error, boolean duplicated, String termsAgreement, String privacyAgreement,
            PhoneNumberProofV2Response response) {
        if (delegate == null) {
            return;
        }
        // Polls hold only a weak reference to the client, so pollUserProof stops once the client
        // has been garbage collected.
        WeakReference reference = new WeakReference<>(this);
        // The proved action depends on whether the user already exists. A non-null userId, passed
        // by handleUserConnect and startUserProofAfterConditions for a member, builds an action
        // around that id. A null one, passed by startUserProof for a new user, builds an action
        // that carries the duplicated flag and the agreed versions.
        Runnable onProved = userId != null
                ? new ClientRunnable(this, info, userId, operationMode, completion, error, 0)
                : new LoginRunnable(this, info, duplicated, termsAgreement, privacyAgreement, operationMode,
                        completion, error, 1);
        UserInfoConsumer onCancel = new UserInfoConsumer(info, reference, error, 1);
        Runnable onResend = () -> resendUserWebProof(info, duplicated, termsAgreement, privacyAgreement, userId,
                operationMode, completion, error);
        ProofTransactionImpl transaction = new ProofTransactionImpl(response.getAuthCode(),
                response.getAuthCodeTime(), response.getFeedbackNumber(), onCancel, onResend, onProved);
        // The transaction is handed to the delegate on the main thread first, and the first status
        // poll runs one pollingInterval later.
        runOnMainThread(new ClientCallbackRunnable(this, transaction, 2));
        runOnMainThreadDelayed(new UserInfoRunnable(info, reference, transaction, error, 5),
                CloudConfig.getInstance().pollingInterval);
    }

    public static void acceptConnectionDates(Consumer callback, ConnectionHistoryResponse response) {
        callback.accept(response.getConnectedAt());
    }

    /**
     * The web variant is also the mobile variant's fallback, which restarts it as a user web proof request.
     */
    private void startUserWebProof(String userId, AcquiredUserInfo info, int operationMode, Consumer completion,
            Consumer error, boolean duplicated, String termsAgreement, String privacyAgreement,
            PhoneNumberProofResponse response) {
        if (delegate == null) {
            return;
        }
        WeakReference reference = new WeakReference<>(this);
        Runnable onProved = userId != null
                ? new ClientRunnable(this, info, userId, operationMode, completion, error, 1)
                : new LoginRunnable(this, info, duplicated, termsAgreement, privacyAgreement, operationMode,
                        completion, error, 0);
        UserInfoConsumer onCancel = new UserInfoConsumer(info, reference, error, 0);
        // The web transaction has no feedback number and no resend action, unlike the mobile one
        // built from the same arguments.
        ProofTransactionImpl transaction = new ProofTransactionImpl(response.getAuthCode(),
                response.getAuthCodeTime(), onCancel, onProved);
        runOnMainThread(new ClientCallbackRunnable(this, transaction, 1));
        runOnMainThreadDelayed(new UserInfoRunnable(info, reference, transaction, error, 2),
                CloudConfig.getInstance().pollingInterval);
    }

    public static void acceptAutoConnectInfo(Consumer callback, DeviceListResponse response) {
        callback.accept(response.getDevices());
    }

    public static void deliverError(Consumer callback, Exception exception) {
        callback.accept(exception);
    }

    public final void removeAutoConnect(String deviceId, boolean checkConditions, Consumer<Boolean> completion,
            Consumer<Exception> error) {
        // checkConditions comes from the caller, and deleteAutoConnect passes true. The deviceId
        // may name any of the user's devices, because requestAutoConnectDeletion sends it in place
        // of the session's own id.
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        ContinuationConsumer onDeleted = new ContinuationConsumer(this, deviceId, completion, 3);
        requireSession(false, checkConditions, new ContinuationConsumer(deviceId, onDeleted, wrappedError, 4),
                wrappedError);
    }

    public static void acceptCertificateChallenge(BiConsumer callback, UserSession session,
            PlainResponse response) {
        callback.accept(session, response);
    }

    public final void requireSession(boolean allowRegistration, boolean checkConditions,
            Consumer<UserSession> completion, Consumer<Exception> error) {
        // Adapts the caller's one-argument error handler to the two-argument form that
        // connectSession reports with, in which the session accompanies the exception.
        connectSession(allowRegistration, checkConditions, completion, new ResultBiConsumer(1, error));
    }

    public static void acceptBasicResponse(BiConsumer callback, UserSession session, BaseResponse response) {
        callback.accept(session, response);
    }

    /**
     * Only the length is tested, so "0930" and "abcd" both pass and "930" does not. isTimeFormat
     * makes the same test.
     */
    public static boolean isValidTime(String time) {
        return time.length() == 4;
    }

    public static void acceptExportedCertificates(BiConsumer callback, UserSession session,
            GetCertificateResponse response) {
        callback.accept(session, response);
    }

    public static ExportedCertificate[] newExportedCertificates(int length) {
        return new ExportedCertificate[length];
    }

    public static void acceptPinChangeChallenge(BiConsumer callback, UserSession session,
            CertificatesResponse response) {
        callback.accept(session, response);
    }

    private void proveForAccountDeletion(Consumer completion, Consumer error, UserSession session) {
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestSessionMobileProof(session, completion, error);
        } else {
            requestSessionWebProof(session, completion, error);
        }
    }

    public static void acceptImportChallenge(BiConsumer callback, UserSession session,
            RegisterInfoResponse response) {
        callback.accept(session, response);
    }

    public static void requestCertificateDeletion(String[] certificateIds, BiConsumer completion, Consumer error,
            UserSession session) {
        DeleteCertificateRequest.builder().userId(session.userId).deviceId(session.deviceId)
                .certificateIds(certificateIds).build().send(new ClientErrorHandler(completion, session, 7), error);
    }

    public final void registerUser(AcquiredUserInfo info, boolean duplicated, String termsAgreement,
            String privacyAgreement, int operationMode, Consumer<UserSession> completion, Consumer<Exception> error) {
        // The user is registered from the acquired name, phone number and birthday with the agreed
        // versions, and duplicated is sent as rejoin. The returned userId then goes to
        // registerDeviceForUser.
        Consumer onRegistered = (Consumer<RegisterUserResponse>) registration -> registerDeviceForUser(info,
                operationMode, completion, error, registration);
        RegisterUserRequest.builder().name(info.getName()).phoneNumber(info.getPhoneNumber())
                .birthday(info.getBirthday()).termsOfUseVer(termsAgreement).privacyPolicyVer(privacyAgreement)
                .rejoin(duplicated).build().send(onRegistered, error);
    }

    public static void forwardSessionError(BiConsumer callback, UserSession session, Exception exception) {
        callback.accept(session, exception);
    }

    public static void deliverCertificateList(BiConsumer callback, GetCertificateListResponse response) {
        callback.accept(response.getCertificates(), Boolean.FALSE);
    }

    /**
     * The session is torn down in order. The singleton is first replaced by an empty UserSession,
     * so readers see no session; then the persisted session is removed, the in-memory key cache is
     * cleared, and the encrypted list file written by storeCertificateList is deleted under the
     * CertificateCache lock. A missing file is skipped.
     */
    public final void clearSession() {
        new UserSession().setAsInstance();
        CredentialStore.getInstance().saveSession((UserSession) null);
        CachedCertificate.clearCache();
        synchronized (CertificateCache.class) {
            File cacheFile = new File(CloudConfig.getInstance().cacheDir,
                    "Cloud_NPKI_Cached_Certificates_List_Info.json");
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
    }

    /**
     * Reports with a null session; connectSession uses this to give failures of the user-info path
     * the two-argument shape of its error handler.
     */
    public static void deliverListError(BiConsumer callback, Exception exception) {
        callback.accept(null, exception);
    }

    public final void requestSessionMobileProof(UserSession session, Consumer<UserSession> completion,
            Consumer<Exception> error) {
        ClientResultConsumer onRequested = new ClientResultConsumer(this, completion, session, error, 0);
        ExtraPhoneNumberProofV2Request.builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(onRequested, error);
    }

    public static void acceptExported(BiConsumer callback, List certificates) {
        callback.accept(certificates.toArray(new ExportedCertificate[0]), Boolean.FALSE);
    }

    public static void acceptNull(Consumer callback) {
        callback.accept(null);
    }

    public static void fetchCertificateChallenge(String[] certificateIds, BiConsumer completion, BiConsumer error,
            UserSession session) {
        // Fetches a PlainResponse, the type whose plain challenge requestCertificates and
        // requestExportCertificates sign. requestCertificateChallenge sends the same request with
        // other handler indices.
        GetCertificatePhase1Request.builder().userId(session.userId).deviceId(session.deviceId)
                .certificateIds(certificateIds).build()
                .send(new ClientErrorHandler(completion, session, 14), new ClientErrorHandler(error, session, 15));
    }

    public static void acceptSecureSetting(Consumer callback, SecureSetting setting) {
        callback.accept(setting);
    }

    public static void acceptUserInfo(Consumer callback, UserInfo info) {
        callback.accept(info);
    }

    public static void acceptIsConnected(Consumer callback, UserSession session) {
        // A non-null session counts as connected; a null one gives false.
        callback.accept(session != null);
    }

    public final void requestUserMobileProof(AcquiredUserInfo info, boolean duplicated, String termsAgreement,
            String privacyAgreement, String userId, int operationMode, Consumer<UserSession> completion,
            Consumer<Exception> error) {
        // userId is null for a new user and holds the member's id otherwise. It and the other
        // arguments are kept in the response consumer for the transaction that starts when the
        // proof request answers.
        ClientResponseConsumer onRequested = new ClientResponseConsumer(this, userId, info, operationMode, completion, error,
                duplicated, termsAgreement, privacyAgreement, 0);
        PhoneNumberProofV2Request.builder().name(info.getName()).phoneNumber(info.getPhoneNumber())
                .birthday(info.getBirthday()).build().send(onRequested, error);
    }

    public static void acceptSessionError(Consumer callback, UserSession session, Exception exception) {
        callback.accept(exception);
    }

    private void startSessionMobileProof(Consumer completion, UserSession session, Consumer error,
            PhoneNumberProofV2Response response) {
        if (delegate == null) {
            return;
        }
        RequestRunnable onProved = new RequestRunnable(0, session, completion);
        RequestConsumer onCancel = new RequestConsumer(0, session, error);
        // This is the fallback to the session web proof.
        TaskRunnable onResend = new TaskRunnable(this, session, completion, error, 1);
        // The mobile session transaction carries a feedback number and a resend action. The
        // session is held directly rather than through a weak client reference.
        ProofTransactionImpl transaction = new ProofTransactionImpl(response.getAuthCode(),
                response.getAuthCodeTime(), response.getFeedbackNumber(), onCancel, onResend, onProved);
        runOnMainThread(new ClientCallbackRunnable(this, transaction, 0));
        runOnMainThreadDelayed(new ClientTask3(session, transaction, error, 1),
                CloudConfig.getInstance().pollingInterval);
    }

    public static boolean isSelected(HashSet ids, CachedCertificate certificate) {
        return ids.contains(certificate.id);
    }

    private void startSessionWebProof(Consumer completion, UserSession session, Consumer error,
            PhoneNumberProofResponse response) {
        if (delegate == null) {
            return;
        }
        new WeakReference<>(this);
        RequestRunnable onProved = new RequestRunnable(1, session, completion);
        RequestConsumer onCancel = new RequestConsumer(1, session, error);
        // The web session transaction has neither a feedback number nor a resend action.
        ProofTransactionImpl transaction = new ProofTransactionImpl(response.getAuthCode(),
                response.getAuthCodeTime(), onCancel, onProved);
        runOnMainThread(new ClientCallbackRunnable(this, transaction, 3));
        runOnMainThreadDelayed(new ClientTask3(session, transaction, error, 2),
                CloudConfig.getInstance().pollingInterval);
    }

    public static void acceptCertificateHistory(Consumer callback, CertificateHistoryResponse response) {
        callback.accept(response.getHistory());
    }

    public static boolean containsSeed(CachedCertificate certificate) {
        return certificate.seed != null;
    }

    public static void acceptUserHistory(Consumer callback, UserHistoryResponse response) {
        callback.accept(response.getHistory());
    }

    public static Optional decryptCachedCertificate(Cloud cloud, byte[] passcode, Holder failed, ISecureData data,
            CachedCertificate certificate) {
        // Both keys must decrypt before a certificate is returned: the main key first, then the km
        // key when one is stored. If either fails, the certificate is recorded in failed and an
        // empty Optional comes back for the calling stream to filter out.
        Cloud.ExportKey key = cloud.decryptCloudKey(certificate.key, passcode, certificate.seed);
        if (key == null) {
            failed.value = certificate;
            return Optional.empty();
        }
        byte[] kmKey = certificate.kmKey;
        Cloud.ExportKey kmExportKey;
        if (kmKey != null) {
            kmExportKey = cloud.decryptCloudKey(kmKey, passcode, certificate.seed);
            if (kmExportKey == null) {
                failed.value = certificate;
                return Optional.empty();
            }
        } else {
            kmExportKey = null;
        }
        // The private keys and a clone of the out key go through ISecureData.setData before they
        // are placed in the result. The clone keeps the secret separate from the array held by the
        // export key.
        return Optional.of(ExportedCertificate.builder().id(certificate.id).certificate(certificate.certificate)
                .key(data.setData(key.getPrivateKey())).kmCertificate(certificate.kmCertificate)
                .kmKey(kmExportKey != null ? data.setData(kmExportKey.getPrivateKey()) : null)
                .secret(data.setData((byte[]) key.getOutKey().clone())).build());
    }

    public static void postConnectionDates(Consumer callback, ConnectionHistoryResponse response) {
        runOnMainThread(new MainThreadTask(10, callback, response));
    }

    public static void postAutoConnectInfo(Consumer callback, DeviceListResponse response) {
        runOnMainThread(new MainThreadTask(8, callback, response));
    }

    public static void acceptError(Consumer callback, Exception exception) {
        callback.accept(exception);
    }

    private void handleConnectCheckError(Consumer completion, Consumer error, Exception exception) {
        // Only CloudAPIException codes are inspected. Any other exception, or any other code, is
        // posted to the error handler on the main thread. For 5116 only the stored uuid is
        // cleared, and neither the completion nor the error is called.
        if (exception instanceof CloudAPIException) {
            int code = ((CloudAPIException) exception).getCode();
            if (code == 5116) {
                CredentialStore.getInstance().saveUuid(null);
                return;
            }
            // The stored session is no longer valid on the server.
            if (code == 5110 || code == 5120 || code == 5121) {
                clearSession();
                runOnMainThread(new ConsumerRunnable(completion, 1));
                return;
            }
        }
        runOnMainThread(new ErrorRunnable(error, exception, 0));
    }

    private void acquireUserInfo(Consumer error, boolean allowRegistration, boolean checkConditions,
            Consumer completion) {
        Delegate delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        // The delegate answers through the acceptor on whatever thread it chooses, and the lambda
        // forwards the four values, with the connect flags, to onUserInfoAcquired.
        delegate.acquireUserInfo((name, phoneNumber, birthday, autoConnect) -> onUserInfoAcquired(error,
                allowRegistration, checkConditions, completion, name, phoneNumber, birthday, autoConnect));
    }

    private void handleUserConnectError(boolean allowRegistration, AcquiredUserInfo info, Consumer completion,
            Consumer error, Exception exception) {
        // Code 5102 leads to registration only when registration is allowed, and then as a
        // duplicated user. The operation mode is read from the response's "option" field and
        // defaults to 1 when that field is absent or not an integer. Every other failure goes to
        // error unchanged.
        if (exception instanceof CloudAPIException && allowRegistration) {
            CloudAPIException apiException = (CloudAPIException) exception;
            if (apiException.getCode() == 5102) {
                startUserRegistration(info, true, apiException.getResponse().optInt("option", 1), completion, error);
                return;
            }
        }
        error.accept(exception);
    }

    private void reconnectSession(boolean checkConditions, Consumer completion, BiConsumer error) {
        // Its only caller is handleSessionConnect, after a non-member answer with
        // allowRegistration already true, so forcing true keeps the retry free to register.
        connectSession(true, checkConditions, completion, error);
    }

    private void handleSessionConnectError(boolean allowRegistration, boolean checkConditions, Consumer completion,
            BiConsumer error, UserSession session, Exception exception) {
        // For 5110, 5120 and 5121 the session is cleared and the whole connect starts again with
        // the same flags and callbacks, so the caller gets the outcome of the second attempt
        // instead of this error. For 5116 only the stored uuid is cleared and neither callback
        // runs. Other failures reach error along with the session.
        if (exception instanceof CloudAPIException) {
            int code = ((CloudAPIException) exception).getCode();
            if (code == 5110) {
                clearSession();
                connectSession(allowRegistration, checkConditions, completion, error);
                return;
            }
            if (code == 5116) {
                CredentialStore.getInstance().saveUuid(null);
                return;
            }
            if (code == 5120 || code == 5121) {
                clearSession();
                connectSession(allowRegistration, checkConditions, completion, error);
                return;
            }
        }
        error.accept(session, exception);
    }

    public final void connectUser(boolean allowRegistration, boolean checkConditions,
            Consumer<UserSession> completion, Consumer<Exception> error) {
        // The key cache is cleared before any user info is requested, so keys cached for an
        // earlier session are not used by the next one. The delegate is then asked from the main
        // thread.
        CachedCertificate.clearCache();
        runOnMainThread(() -> acquireUserInfo(error, allowRegistration, checkConditions, completion));
    }

    public static void removeCachedAndComplete(String[] certificateIds, Runnable completion, UserSession session,
            BaseResponse response) {
        // The local keys for the deleted ids are dropped only for an active session, and the
        // completion is posted either way.
        if (session.isActive()) {
            CachedCertificate.updateCache(new MapFunction2(0, certificateIds));
        }
        runOnMainThread(completion);
    }

    public static void collectCachedCertificates(String[] certificateIds, HashMap result, Map cache) {
        // Ids not in the cache are skipped. Requesting a, b and c against a cache that holds a and
        // c puts two entries in result.
        for (String id : certificateIds) {
            CachedCertificate certificate = (CachedCertificate) cache.get(id);
            if (certificate != null) {
                result.put(id, certificate);
            }
        }
    }

    public static boolean isTimeFormat(String time) {
        return time.length() == 4;
    }

    public static ExportedCertificate[] newExportedCertificateArray(int length) {
        return new ExportedCertificate[length];
    }

    public final void checkSession(Consumer<UserSession> completion, Consumer<Exception> error) {
        // Verifies the stored session with the server without registering and without any
        // conditions prompt. When no usable session is found, the completion is posted without a
        // request; unlike connectSession, this method never falls back to asking the delegate for
        // user info.
        UserSession session = (UserSession) Optional.of(UserSession.getInstance()).flatMap(new ClientFunction(27))
                .filter(new ClientPredicate(22)).orElse(null);
        if (session == null) {
            runOnMainThread(new ConsumerRunnable(completion, 0));
            return;
        }
        ContinuationConsumer onConnected = new ContinuationConsumer(this, session, completion, 8);
        ClientResultHandler onError = new ClientResultHandler(this, completion, error, 1);
        ConnectRequest.builder().appId(CloudConfig.getInstance().packageName)
                .appId2(CloudConfig.getInstance().packageName).userId(session.userId).deviceId(session.deviceId)
                .deviceModel(CloudConfig.getInstance().deviceModel).osVersion(CloudConfig.getInstance().osVersion)
                .libraryVersion(CloudConfig.getInstance().apiVersion).mobileId("").extraInfo(extraConnectionInfo)
                .deviceName(CloudConfig.getInstance().deviceName).build().send(onConnected, onError);
    }

    public static Boolean decryptFromCache(String[] certificateIds, String passcode, Holder failed, ISecureData data,
            Holder exported, Map cache) {
        // The requested ids go into a set for the filter below, so duplicate ids collapse and
        // asking for a twice yields one result.
        HashSet ids = new HashSet<>(Arrays.asList(certificateIds));
        Cloud cloud = new Cloud();
        byte[] passcodeBytes = passcode.getBytes(StandardCharsets.UTF_8);
        // Cache entries are filtered to the requested ids and by a second predicate, then
        // decrypted; empty Optionals are dropped and the rest unwrapped into an array. The order
        // follows the cache's iteration, not certificateIds.
        ExportedCertificate[] certificates = (ExportedCertificate[]) cache.values().stream()
                .filter(new KeySetPredicate(ids, 2)).filter(new ClientPredicate(23))
                .map(new SecureDataFunction(cloud, passcodeBytes, failed, data, 1)).filter(new ClientPredicate(25))
                .map(new ClientFunction(26)).toArray(new IntValueFactory(0));
        // Each certificate that decrypted has its error count reset to zero, so earlier wrong
        // passcodes stop counting after one success.
        for (ExportedCertificate certificate : certificates) {
            if (cache.containsKey(certificate.getId())) {
                CachedCertificate cached = (CachedCertificate) cache.get(certificate.getId());
                cached.errorCount = 0;
                cache.put(cached.id, cached);
            }
        }
        // The certificate recorded as failed gets one more error. Once the count reaches
        // certErrorLimit it is not put back, so it is evicted: with a limit of 5, a count of 4
        // becomes 5, fails the "< 5" test and the entry is dropped, after which a cached lookup
        // reports it as not cached.
        if (cache.containsKey(((CachedCertificate) failed.value).id)) {
            CachedCertificate cached = (CachedCertificate) cache.get(((CachedCertificate) failed.value).id);
            cached.errorCount++;
            cache.remove(cached.id);
            if (cached.errorCount < CloudConfig.getInstance().certErrorLimit) {
                cache.put(cached.id, cached);
            }
        }
        // The result is published through the holder, because this runs inside
        // CachedCertificate.updateCache, whose own return value is the Boolean.
        exported.value = certificates;
        return Boolean.TRUE;
    }

    public static void pollSessionProof(UserSession session, ProofTransactionImpl transaction, Consumer<Exception> error) {
        // The endpoint follows the proof method stored on the transaction, not the client's
        // current setting, so a change through setPhoneNumberProofMethod does not switch a running
        // transaction. A status other than InProgress ends the polling chain here.
        if (transaction.getStatus() != PhoneNumberProofTransaction.Status.InProgress) {
            return;
        }
        ProofResponseConsumer onComplete = new ProofResponseConsumer(transaction, 0);
        ContinuationConsumer onError = new ContinuationConsumer(session, transaction, error, 7);
        if (transaction.proofMethod == PhoneNumberProofMethod.Mobile) {
            ExtraPhoneNumberProofV2StatusRequest.builder().userId(session.userId).deviceId(session.deviceId).build()
                    .send(onComplete, onError);
        } else {
            ExtraPhoneNumberProofStatusRequest.builder().userId(session.userId).deviceId(session.deviceId).build()
                    .send(onComplete, onError);
        }
    }

    public static void pollUserProof(AcquiredUserInfo info, WeakReference<Client> reference,
            ProofTransactionImpl transaction, Consumer<Exception> error) {
        // Polling stops once the client has been collected or the transaction has left InProgress.
        // The web status request sends the transaction's auth code and its time, while the mobile
        // one identifies the proof by name, phone number and birthday alone.
        if (reference.get() == null) {
            return;
        }
        if (transaction.getStatus() != PhoneNumberProofTransaction.Status.InProgress) {
            return;
        }
        ProofResponseConsumer onComplete = new ProofResponseConsumer(transaction, 1);
        ArgumentConsumer onError = new ArgumentConsumer(info, reference, transaction, error, 0);
        if (transaction.proofMethod == PhoneNumberProofMethod.Mobile) {
            PhoneNumberProofV2StatusRequest.builder().name(info.getName()).phoneNumber(info.getPhoneNumber())
                    .birthday(info.getBirthday()).build().send(onComplete, onError);
        } else {
            PhoneNumberProofStatusRequest.builder().name(info.getName()).phoneNumber(info.getPhoneNumber())
                    .birthday(info.getBirthday()).authCode(transaction.authCode)
                    .authCodeTime(transaction.authCodeTime).build().send(onComplete, onError);
        }
    }

    public static void passCached(BiConsumer callback, Holder holder) {
        callback.accept(holder.value, Boolean.TRUE);
    }

    public static Boolean cacheExportedCertificates(GetCertificateResponse response, UserSession session,
            Map cache) {
        // Server keys are cached with their update time, which syncCachedCertificates later
        // compares. The seed is stored only when the session is ready; without it the entry cannot
        // be decrypted locally. An existing entry with the same id is replaced, and
        // storeExportedCertificates is identical.
        for (CertificateDetail entry : response.getCertificates()) {
            CachedCertificate.CachedCertificateBuilder builder = new CachedCertificate.CachedCertificateBuilder();
            builder.id = entry.getId();
            builder.certificate = entry.getCertificate();
            builder.key = entry.getKey();
            builder.kmCertificate = entry.getKmCertificate();
            builder.kmKey = entry.getKmKey();
            builder.updatedAt = entry.getUpdatedAt();
            if (session.isReady()) {
                builder.seed = entry.getSeed();
            }
            cache.put(entry.getId(), builder.build());
        }
        return Boolean.TRUE;
    }

    private void startUserProof(AcquiredUserInfo info, boolean duplicated, int operationMode, Consumer completion,
            Consumer error, String termsAgreement, String privacyAgreement) {
        // Called for a new user, so no userId is passed, and the proof request receives the agreed
        // versions for the later registration.
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestUserMobileProof(info, duplicated, termsAgreement, privacyAgreement, null, operationMode,
                    completion, error);
        } else {
            requestUserWebProof(info, duplicated, termsAgreement, privacyAgreement, null, operationMode, completion,
                    error);
        }
    }

    public static void completeExport(List results, List exported, Holder allCached, UserSession session,
            GetCertificateResponse response, BiConsumer completion, Consumer error, PinFailCountResponse pinResult) {
        // If every certificate validated, the server copy is cached only when it was not already
        // fully cached and the session is active, and the exported list is then posted to the main
        // thread. finishExport differs only in the indices of the cache function and the task.
        if (results.size() == exported.size()) {
            if (!(Boolean) allCached.value && session.isActive()) {
                CachedCertificate.updateCache(new ClientMapFunction(response, session, 1));
            }
            runOnMainThread(new ClientTask(completion, exported, 1));
        } else {
            // On partial failure the per-certificate fail counts from the server's PinValidation
            // response are reported. Nothing is delivered.
            error.accept(new IncorrectPasscodeException(pinResult.getFailCounts()));
        }
    }

    /**
     * Re-encrypts the keys of every certificate from the old PIN to the new one and reports the results.
     */
    public static void changeCertificatePins(String oldPin, String newPin, Consumer error,
            ChangedCertificatesHandler handler, UserSession session, CertificatesResponse response) {
        Cloud cloud = new Cloud();
        Charset charset = StandardCharsets.UTF_8;
        byte[] oldPinBytes = oldPin.getBytes(charset);
        byte[] newPinBytes = newPin.getBytes(charset);
        // The server's plain challenge is signed once, and that same signature is attached to
        // every certificate whose keys re-encrypted.
        byte[] signature = session.sign(response.getPlain());
        ArrayList changed = new ArrayList<>();
        ArrayList results = new ArrayList<>();
        for (ChangePinCertificate entry : response.getCertificates()) {
            // Each key is re-encrypted from the old PIN and old seed to the new PIN and new seed.
            // If the km key fails, the main key is treated as failed too, so a certificate counts
            // only when all of its keys changed.
            byte[] key = cloud.changeCloudKey(entry.getKey(), oldPinBytes, entry.getOldSeed(), newPinBytes,
                    entry.getNewSeed());
            byte[] kmKey;
            if (key != null && entry.getKmKey() != null) {
                kmKey = cloud.changeCloudKey(entry.getKmKey(), oldPinBytes, entry.getOldSeed(), newPinBytes,
                        entry.getNewSeed());
                if (kmKey == null) {
                    key = null;
                }
            } else {
                kmKey = null;
            }
            if (key != null) {
                changed.add(ChangePinCertificate.builder().id(entry.getId()).certificate(entry.getCertificate())
                        .key(key).kmCertificate(entry.getKmCertificate()).kmKey(kmKey).newSeed(entry.getNewSeed())
                        .build());
            }
            // Every certificate gets a validation entry, valid or not, so the server sees each
            // attempt, but only successes go into changed. For three certificates with one wrong
            // key, results holds 3 entries and changed holds 2.
            results.add(PinValidation.builder().certificateId(entry.getId()).valid(key != null)
                    .signature(key != null ? signature : null).build());
        }
        // Both PIN byte arrays are zero-filled once every key has been processed and before the
        // request is sent.
        Arrays.fill(oldPinBytes, (byte) 0);
        Arrays.fill(newPinBytes, (byte) 0);
        // The consumer receives both lists. submitChangedPins, which takes the same lists, sends
        // the change only when they are equal in size, so a single failure blocks the whole PIN
        // change.
        ResponseConsumer onResult = new ResponseConsumer(results, changed, error, session, handler);
        RegisterPinValidationRequest.builder().userId(session.userId).deviceId(session.deviceId)
                .validations((PinValidation[]) results.toArray(new PinValidation[0])).build().send(onResult, error);
    }

    public static void requestBillTrail(String message, int count, Consumer completion, Consumer error,
            UserSession session) {
        // Sends action "sign" with the message in the certificateId field and the count given, for
        // the session's user and device. sendBillTrail is identical.
        BillTrailRequest.builder().userId(session.userId).deviceId(session.deviceId).action("sign")
                .certificateId(message).count(count).build().send(completion, error);
    }

    public final void requestSessionWebProof(UserSession session, Consumer<UserSession> completion,
            Consumer<Exception> error) {
        ClientResultConsumer onRequested = new ClientResultConsumer(this, completion, session, error, 1);
        ExtraPhoneNumberProofRequest.builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(onRequested, error);
    }

    public static void requestPinChangeChallenge(String[] certificateIds, BiConsumer completion, Consumer error,
            UserSession session) {
        ChangePinPhase1Request.builder().userId(session.userId).deviceId(session.deviceId)
                .certificateIds(certificateIds).build().send(new ClientErrorHandler(completion, session, 1), error);
    }

    public final void requestUserWebProof(AcquiredUserInfo info, boolean duplicated, String termsAgreement,
            String privacyAgreement, String userId, int operationMode, Consumer<UserSession> completion,
            Consumer<Exception> error) {
        ClientResponseConsumer onRequested = new ClientResponseConsumer(this, userId, info, operationMode, completion, error,
                duplicated, termsAgreement, privacyAgreement, 1);
        PhoneNumberProofRequest.builder().name(info.getName()).phoneNumber(info.getPhoneNumber())
                .birthday(info.getBirthday()).build().send(onRequested, error);
    }

    public static Optional getSession(UserSession session) {
        // The in-memory session is used only when it has a user id, a device id and a signer.
        // Otherwise the persisted session is loaded, and an empty Optional results when none was
        // saved.
        if (session.userId != null && session.deviceId != null && session.signer != null) {
            return Optional.of(session);
        }
        return Optional.ofNullable(CredentialStore.getInstance().loadSession());
    }

    private void handleConnectCheck(UserSession session, Consumer completion, ConnectionSettingsResponse response) {
        String uuid = response.uuid;
        // A non-empty uuid from the server replaces the stored one, and an empty or missing uuid
        // leaves it alone.
        if (uuid != null && uuid.length() > 0) {
            CredentialStore.getInstance().saveUuid(uuid);
        }
        // A member without auto-connect keeps the session for this run only: the persisted copy is
        // removed and authenticated is set false, which also makes disconnect skip its server
        // request. The server's operation mode becomes the session state before the session is
        // published as the singleton. A non-member's session is cleared.
        if (response.member) {
            if (!response.autoConnect) {
                CredentialStore.getInstance().saveSession((UserSession) null);
                session.authenticated = false;
            }
            session.state = response.operationMode;
            session.setAsInstance();
            runOnMainThread(new RequestRunnable(2, session, completion));
        } else {
            clearSession();
            runOnMainThread(new ConsumerRunnable(completion, 2));
        }
    }

    /**
     * These codes become transaction statuses for the delegate's UI, not errors. One code
     * schedules another poll after authWaitTime.
     */
    public static void handleSessionProofError(UserSession session, ProofTransactionImpl transaction, Consumer error,
            Exception exception) {
        if (exception instanceof CloudAPIException) {
            switch (((CloudAPIException) exception).getCode()) {
                case 5201: {
                    int failCount = 0;
                    try {
                        // The mismatch count comes from the response's error_count and stays 0
                        // when that field is missing or unreadable. It is written under the
                        // transaction's lock before the status changes.
                        failCount = ((CloudAPIException) exception).getResponse().getInt("error_count");
                    } catch (JSONException ignored) {
                    }
                    synchronized (transaction) {
                        transaction.authCodeMismatchCount = failCount;
                    }
                    transaction.updateStatus(PhoneNumberProofTransaction.Status.AuthCodeDoesNotMatch);
                    return;
                }
                case 5202:
                    transaction.updateStatus(PhoneNumberProofTransaction.Status.Timeout);
                    return;
                case 5203:
                    runOnMainThreadDelayed(new ClientTask3(session, transaction, error, 3),
                            CloudConfig.getInstance().authWaitTime);
                    return;
                case 5204:
                    transaction.updateStatus(PhoneNumberProofTransaction.Status.AuthCodeInvalidated);
                    return;
                default:
                    break;
            }
        }
        error.accept(exception);
    }

    /**
     * This is like handleSessionProofError, and socket timeouts also re-poll after authWaitTime
     * instead of failing.
     */
    public static void handleUserProofError(AcquiredUserInfo info, WeakReference reference,
            ProofTransactionImpl transaction, Consumer error, Exception exception) {
        if (exception instanceof CloudAPIException) {
            switch (((CloudAPIException) exception).getCode()) {
                case 5201: {
                    int failCount = 0;
                    try {
                        // As in the session variant, the count defaults to 0 when error_count
                        // cannot be read.
                        failCount = ((CloudAPIException) exception).getResponse().getInt("error_count");
                    } catch (JSONException ignored) {
                    }
                    synchronized (transaction) {
                        transaction.authCodeMismatchCount = failCount;
                    }
                    transaction.updateStatus(PhoneNumberProofTransaction.Status.AuthCodeDoesNotMatch);
                    return;
                }
                case 5202:
                    transaction.updateStatus(PhoneNumberProofTransaction.Status.Timeout);
                    return;
                case 5203:
                    runOnMainThreadDelayed(new UserInfoRunnable(info, reference, transaction, error, 0),
                            CloudConfig.getInstance().authWaitTime);
                    return;
                case 5204:
                    transaction.updateStatus(PhoneNumberProofTransaction.Status.AuthCodeInvalidated);
                    return;
                default:
                    break;
            }
        } else if (exception instanceof SocketTimeoutException) {
            runOnMainThreadDelayed(new UserInfoRunnable(info, reference, transaction, error, 1),
                    CloudConfig.getInstance().authWaitTime);
            return;
        }
        error.accept(exception);
    }

    private void handleSessionConnect(boolean allowRegistration, boolean checkConditions, Consumer completion,
            BiConsumer error, UserSession session, ConnectionSettingsResponse response) {
        String uuid = response.uuid;
        if (uuid != null && uuid.length() > 0) {
            CredentialStore.getInstance().saveUuid(uuid);
        }
        // A non-member session is cleared. With registration allowed, a fresh connect starts on
        // the main thread; otherwise NonmemberException is reported with a null session.
        if (!response.member) {
            clearSession();
            if (allowRegistration) {
                runOnMainThread(() -> reconnectSession(checkConditions, completion, error));
            } else {
                error.accept(null, new NonmemberException());
            }
            return;
        }
        SessionUpdateTask onConnected = new SessionUpdateTask(response, session, completion, 6);
        // With a conditions update pending, the delegate's acknowledgement comes first, and the
        // agreed versions are sent to the server before onConnected runs. No user info exists on
        // this path, so null is passed. Without an update, onConnected runs at once on the thread
        // that delivered the response.
        if (checkConditions && response.updateConditionsOfUse) {
            BiConsumer<String, String> onAcknowledged = (terms, privacy) -> requestConditionsUpdate(session, onConnected, error, terms, privacy);
            requestConditionsAcknowledgement(null, AcknowledgeConditionsOfUseReason.updated, onAcknowledged);
        } else {
            onConnected.run();
        }
    }

    private void handleUserConnect(boolean allowRegistration, AcquiredUserInfo info, Consumer completion,
            Consumer error, boolean checkConditions, ConnectionSettingsResponse response) {
        String uuid = response.uuid;
        if (uuid != null && uuid.length() > 0) {
            CredentialStore.getInstance().saveUuid(uuid);
        }
        // A non-member starts registration as not duplicated, with the server's operation mode, or
        // gets NonmemberException when registration is not allowed. A member with a pending update
        // acknowledges first. Otherwise the member's id goes into the proof request, with null
        // agreement versions because none were asked for.
        if (!response.member) {
            if (allowRegistration) {
                startUserRegistration(info, false, response.operationMode, completion, error);
            } else {
                error.accept(new NonmemberException());
            }
        } else if (checkConditions && response.updateConditionsOfUse) {
            requestConditionsAcknowledgement(info, AcknowledgeConditionsOfUseReason.updated,
                    new ClientCallbackConsumer(this, info, response, completion, error));
        } else {
            String userId = response.userId;
            int operationMode = response.operationMode;
            if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
                requestUserMobileProof(info, false, null, null, userId, operationMode, completion, error);
            } else {
                requestUserWebProof(info, false, null, null, userId, operationMode, completion, error);
            }
        }
    }

    public static void requestAccountDeletion(Consumer completion, Consumer error, UserSession session) {
        // agree is sent as true, and no further confirmation is asked for here.
        DeleteAccountRequest.builder().userId(session.userId).deviceId(session.deviceId).agree(true).build()
                .send(completion, error);
    }

    private void handleAutoConnectDeleted(String deviceId, Consumer completion, BaseResponse response) {
        // Deleting the auto-connect entry of this very device ends the local session, and the
        // completion receives whether that happened. Deleting another device's entry leaves the
        // session alone and passes false.
        boolean isCurrentDevice = deviceId.equals(UserSession.getInstance().deviceId);
        if (isCurrentDevice) {
            clearSession();
        }
        runOnMainThread(() -> completion.accept(isCurrentDevice));
    }

    public static void requestAutoConnectDeletion(String deviceId, Consumer completion, Consumer error,
            UserSession session) {
        DeleteAutoConnectDeviceRequest.builder().userId(session.userId).deviceId(deviceId).build()
                .send(completion, error);
    }

    public static void exportFromCacheOnError(String[] certificateIds, String passcode, String exportPasscode,
            BiConsumer completion, Consumer error, UserSession session, Exception exception) {
        // The cache fallback applies only to an authenticated session and an I/O failure;
        // SocketTimeoutException qualifies because it is an IOException subclass. It succeeds only
        // if every requested id can be exported from the cache; otherwise the original exception
        // is reported. Unlike getFromCacheOnError, the cache is only read and no failure counts
        // change.
        if (session != null && session.authenticated && IOException.class.isAssignableFrom(exception.getClass())) {
            Holder exported = new Holder<>(new ExportedCertificate[0]);
            CachedCertificate.loadCache(new ArgumentConsumer(certificateIds, passcode, exportPasscode, exported, 1));
            if (((ExportedCertificate[]) exported.value).length == certificateIds.length) {
                runOnMainThread(new BiConsumerRunnable(completion, exported, 0));
                return;
            }
        }
        error.accept(exception);
    }

    /**
     * Re-encrypts the certificate keys with the export passcode and reports each result to the server.
     */
    public static void exportCertificates(String passcode, String exportPasscode, Holder allCached,
            Holder cachedHolder, BiConsumer completion, Consumer error, BiConsumer retry, UserSession session,
            GetCertificateResponse response) {
        ArrayList exported = new ArrayList<>();
        ArrayList results = new ArrayList<>();
        Cloud cloud = new Cloud();
        byte[] passcodeBytes = passcode.getBytes(StandardCharsets.UTF_8);
        // The challenge is signed once, and the signature is attached to each certificate that
        // exported.
        byte[] signature = session.sign(response.getPlain());
        for (CertificateDetail entry : response.getCertificates()) {
            // A fresh export passcode array is made for each certificate, because each exported
            // certificate keeps it as its secret.
            byte[] exportPasscodeBytes = exportPasscode.getBytes(StandardCharsets.UTF_8);
            byte[] key;
            // When every key was cached, the request asked the server only for seeds, so the
            // cached key material is combined with the server's current seed. Otherwise both key
            // and seed come from the response.
            if ((Boolean) allCached.value) {
                CachedCertificate cached = (CachedCertificate) ((Map) cachedHolder.value).get(entry.getId());
                key = cloud.exportCloudKey(exportPasscodeBytes, cached.key, passcodeBytes, entry.getSeed());
                byte[] cachedKmKey;
                byte[] kmKey;
                if (key != null && (cachedKmKey = cached.kmKey) != null) {
                    if ((kmKey = cloud.exportCloudKey(exportPasscodeBytes, cachedKmKey, passcodeBytes,
                            entry.getSeed())) == null) {
                        key = null;
                    }
                } else {
                    kmKey = null;
                }
                if (key != null) {
                    exported.add(ExportedCertificate.builder().id(entry.getId()).certificate(cached.certificate)
                            .key(key).kmCertificate(cached.kmCertificate).kmKey(kmKey).secret(exportPasscodeBytes)
                            .build());
                }
            } else {
                key = cloud.exportCloudKey(exportPasscodeBytes, entry.getKey(), passcodeBytes, entry.getSeed());
                byte[] kmKey;
                if (key != null && entry.getKmKey() != null) {
                    kmKey = cloud.exportCloudKey(exportPasscodeBytes, entry.getKmKey(), passcodeBytes,
                            entry.getSeed());
                    if (kmKey == null) {
                        key = null;
                    }
                } else {
                    kmKey = null;
                }
                if (key != null) {
                    exported.add(ExportedCertificate.builder().id(entry.getId()).certificate(entry.getCertificate())
                            .key(key).kmCertificate(entry.getKmCertificate()).kmKey(kmKey).secret(exportPasscodeBytes)
                            .build());
                }
            }
            // Each certificate is reported to the server; the challenge signature is included only
            // for one that exported.
            results.add(PinValidation.builder().certificateId(entry.getId()).valid(key != null)
                    .signature(key != null ? signature : null).build());
        }
        ListResultConsumer onResult = new ListResultConsumer(results, exported, allCached, session,
                response, completion, error, 1);
        // When every certificate exported, a failure of the validation request goes to retry along
        // with the session; in exportCertificate, retry is the cache fallback. After any local
        // failure, a request failure goes straight to error.
        if (results.size() == exported.size()) {
            RegisterPinValidationRequest.builder().userId(session.userId).deviceId(session.deviceId)
                    .validations((PinValidation[]) results.toArray(new PinValidation[0])).build()
                    .send(onResult, new ClientErrorHandler(retry, session, 10));
        } else {
            RegisterPinValidationRequest.builder().userId(session.userId).deviceId(session.deviceId)
                    .validations((PinValidation[]) results.toArray(new PinValidation[0])).build()
                    .send(onResult, error);
        }
    }

    private void requestExportCertificates(String[] certificateIds, Holder cachedHolder, Holder allCachedHolder,
            BiConsumer onSuccess, BiConsumer onError, UserSession session, PlainResponse response) {
        // The challenge is signed with the session's key before the request. The holders are
        // filled here and read later by the export step: cachedHolder gets the cached entries, and
        // allCachedHolder whether every id was found. In that case onlySeed asks the server for
        // seeds alone, as when two requested ids are both cached.
        byte[] signature = session.sign(response.getPlain());
        Map<String, CachedCertificate> cached = getCertificateMap(session, certificateIds);
        boolean allCached = cached.size() == certificateIds.length;
        cachedHolder.value = cached;
        allCachedHolder.value = allCached;
        GetCertificateRequest.builder().userId(session.userId).deviceId(session.deviceId)
                .certificateIds(certificateIds).onlySeed(allCached).signature(signature)
                .purpose(CertOperation.exportCert.getWireName()).build()
                .send(new ClientErrorHandler(onSuccess, session, 11), new ClientErrorHandler(onError, session, 12));
    }

    public static void requestCertificateChallenge(String[] certificateIds, BiConsumer completion, BiConsumer error,
            UserSession session) {
        GetCertificatePhase1Request.builder().userId(session.userId).deviceId(session.deviceId)
                .certificateIds(certificateIds).build()
                .send(new ClientErrorHandler(completion, session, 6), new ClientErrorHandler(error, session, 8));
    }

    public static Boolean decryptCachedCertificates(String[] certificateIds, String passcode, Holder failed,
            ISecureData data, Holder exported, Map cache) {
        // Same steps as decryptFromCache, with other predicate and factory indices: decrypt the
        // requested cached entries, reset the error counts of successes, count the failed one, and
        // evict it at the limit.
        HashSet ids = new HashSet<>(Arrays.asList(certificateIds));
        Cloud cloud = new Cloud();
        byte[] passcodeBytes = passcode.getBytes(StandardCharsets.UTF_8);
        ExportedCertificate[] certificates = (ExportedCertificate[]) cache.values().stream()
                .filter(new KeySetPredicate(ids, 1)).filter(new ClientPredicate(21))
                .map(new SecureDataFunction(cloud, passcodeBytes, failed, data, 0)).filter(new ClientPredicate(25))
                .map(new ClientFunction(26)).toArray(new IntValueFactory(2));
        for (ExportedCertificate certificate : certificates) {
            if (cache.containsKey(certificate.getId())) {
                CachedCertificate cached = (CachedCertificate) cache.get(certificate.getId());
                cached.errorCount = 0;
                cache.put(cached.id, cached);
            }
        }
        if (cache.containsKey(((CachedCertificate) failed.value).id)) {
            CachedCertificate cached = (CachedCertificate) cache.get(((CachedCertificate) failed.value).id);
            cached.errorCount++;
            cache.remove(cached.id);
            if (cached.errorCount < CloudConfig.getInstance().certErrorLimit) {
                cache.put(cached.id, cached);
            }
        }
        exported.value = certificates;
        return Boolean.TRUE;
    }

    public static void requestCertificateHistoryByTimezone(Consumer completion, String timezone, Consumer error,
            UserSession session) {
        ConsumerDispatcher onResult = new ConsumerDispatcher(completion, 4);
        // The timezone string is sent in the request's certId field.
        CertificateHistoryRequest.builder().userId(session.userId).deviceId(session.deviceId).certId(timezone)
                .build().send(onResult, error);
    }

    public static void requestCertificateList(BiConsumer completion, BiConsumer error, UserSession session) {
        GetCertificateListRequest.builder().userId(session.userId).deviceId(session.deviceId).build()
                .send(new ClientErrorHandler(completion, session, 2), new ClientErrorHandler(error, session, 3));
    }

    /**
     * Synchronizes the key cache and writes the encrypted certificate list to the cache file.
     */
    public static void storeCertificateList(BiConsumer completion, UserSession session,
            GetCertificateListResponse response) {
        // The cached keys are synchronized with the server's list only for an active session; the
        // list file is rewritten in every case.
        if (session.isActive()) {
            CachedCertificate.updateCache(new MapFunction2(1, response));
        }
        CertificateInfo[] infos = response.getCertificates();
        File cacheFile = new File(CloudConfig.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates_List_Info.json");
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        for (CertificateInfo info : infos) {
            // Each info is stamped with the current time as its download date before writing. The
            // objects belong to the response, so the completion sees the same stamps.
            info.setDownloadDate(new Date());
        }
        byte[] bytes = new JsonMapper().toJsonArray(infos).toString().getBytes(StandardCharsets.UTF_8);
        // The JSON list is encrypted with the keystore cipher before writing, so the bytes written
        // are cipher output, not JSON.
        byte[] encrypted = KeystoreCipher.getInstance().encrypt(bytes);
        try (FileOutputStream stream = new FileOutputStream(cacheFile, false)) {
            stream.write(encrypted);
        } catch (IOException e) {
            // A write failure becomes an unchecked exception on the calling thread, and the
            // completion is then not posted.
            throw new RuntimeException(e);
        }
        runOnMainThread(new MainThreadTask(12, completion, response));
    }

    public static void listFromCacheOnError(BiConsumer completion, Consumer error, UserSession session,
            Exception exception) {
        Holder infos = new Holder<>(new CertificateInfo[0]);
        // This is the offline fallback: for an authenticated session and an I/O failure, the list
        // is rebuilt from the cached keys. An empty rebuild, any other exception or a missing
        // session posts the original error to the main thread.
        if (session != null && session.authenticated && IOException.class.isAssignableFrom(exception.getClass())) {
            CachedCertificate.loadCache(cache -> fillCertificateInfos(infos, cache));
            if (((CertificateInfo[]) infos.value).length > 0) {
                runOnMainThread(new BiConsumerRunnable(completion, infos, 2));
                return;
            }
        }
        runOnMainThread(new ErrorRunnable(error, exception, 2));
    }

    public static void getFromCacheOnError(String[] certificateIds, String passcode, ISecureData data,
            BiConsumer completion, Consumer error, UserSession session, Exception exception) {
        if (session != null && session.authenticated && (IOException.class.isAssignableFrom(exception.getClass())
                || SocketTimeoutException.class.isAssignableFrom(exception.getClass()))) {
            Holder exported = new Holder<>(new ExportedCertificate[0]);
            Holder failed = new Holder<>(new CachedCertificate());
            // Decryption runs through updateCache rather than loadCache, because the error counts
            // are written back to the cache.
            CachedCertificate.updateCache(new MapFunction(certificateIds, passcode, failed, data, exported, 0));
            // If every id decrypted, the result is posted. A recorded failure is reported as
            // IncorrectPasscodeException with that certificate's count and limit; anything else is
            // reported as NotCachedCertificateException.
            if (((ExportedCertificate[]) exported.value).length == certificateIds.length) {
                runOnMainThread(new BiConsumerRunnable(completion, exported, 1));
                return;
            }
            if (((CachedCertificate) failed.value).id != null) {
                PinFailCount count = new PinFailCount();
                count.setCertificateId(((CachedCertificate) failed.value).id);
                count.setMaxErrorCount(CloudConfig.getInstance().certErrorLimit);
                count.setFailed(((CachedCertificate) failed.value).errorCount);
                error.accept(new IncorrectPasscodeException(new PinFailCount[]{count}));
                return;
            }
            error.accept(new NotCachedCertificateException());
            return;
        }
        error.accept(exception);
    }

    /**
     * Decrypts the certificate keys with the passcode and reports each result to the server.
     */
    public static void decryptCertificates(String passcode, Holder allCached, Holder cachedHolder, ISecureData data,
            BiConsumer completion, Consumer error, BiConsumer retry, UserSession session,
            GetCertificateResponse response) {
        ArrayList exported = new ArrayList<>();
        ArrayList results = new ArrayList<>();
        Cloud cloud = new Cloud();
        byte[] passcodeBytes = passcode.getBytes(StandardCharsets.UTF_8);
        byte[] signature = session.sign(response.getPlain());
        for (CertificateDetail entry : response.getCertificates()) {
            Cloud.ExportKey key;
            // As in exportCertificates, a fully cached request uses the cached key with the
            // server's current seed, and otherwise the key from the response.
            if ((Boolean) allCached.value) {
                CachedCertificate cached = (CachedCertificate) ((Map) cachedHolder.value).get(entry.getId());
                key = cloud.decryptCloudKey(cached.key, passcodeBytes, entry.getSeed());
                byte[] cachedKmKey;
                Cloud.ExportKey kmKey;
                if (key != null && (cachedKmKey = cached.kmKey) != null) {
                    kmKey = cloud.decryptCloudKey(cachedKmKey, passcodeBytes, entry.getSeed());
                    if (kmKey == null) {
                        key = null;
                    }
                } else {
                    kmKey = null;
                }
                if (key != null) {
                    exported.add(ExportedCertificate.builder().id(cached.id).certificate(cached.certificate)
                            .key(data.setData(key.getPrivateKey())).kmCertificate(cached.kmCertificate)
                            .kmKey(kmKey != null ? data.setData(kmKey.getPrivateKey()) : null)
                            .secret(data.setData((byte[]) key.getOutKey().clone())).build());
                }
            } else {
                key = cloud.decryptCloudKey(entry.getKey(), passcodeBytes, entry.getSeed());
                Cloud.ExportKey kmKey;
                if (key != null && entry.getKmKey() != null) {
                    kmKey = cloud.decryptCloudKey(entry.getKmKey(), passcodeBytes, entry.getSeed());
                    if (kmKey == null) {
                        key = null;
                    }
                } else {
                    kmKey = null;
                }
                if (key != null) {
                    exported.add(ExportedCertificate.builder().id(entry.getId()).certificate(entry.getCertificate())
                            .key(data.setData(key.getPrivateKey())).kmCertificate(entry.getKmCertificate())
                            .kmKey(kmKey != null ? data.setData(kmKey.getPrivateKey()) : null)
                            .secret(data.setData((byte[]) key.getOutKey().clone())).build());
                }
            }
            results.add(PinValidation.builder().certificateId(entry.getId()).valid(key != null)
                    .signature(key != null ? signature : null).build());
        }
        ListResultConsumer onResult = new ListResultConsumer(results, exported, allCached, session,
                response, completion, error, 0);
        // As in exportCertificates, after a full success a failure of the validation request goes
        // to retry, which in getCertificateWithPurpose is the cache fallback. After a local
        // failure it goes to error.
        if (results.size() == exported.size()) {
            RegisterPinValidationRequest.builder().userId(session.userId).deviceId(session.deviceId)
                    .validations((PinValidation[]) results.toArray(new PinValidation[0])).build()
                    .send(onResult, new ClientErrorHandler(retry, session, 9));
        } else {
            RegisterPinValidationRequest.builder().userId(session.userId).deviceId(session.deviceId)
                    .validations((PinValidation[]) results.toArray(new PinValidation[0])).build()
                    .send(onResult, error);
        }
    }

    private void requestCertificates(String[] certificateIds, Holder cachedHolder, Holder allCachedHolder,
            CertOperation operation, BiConsumer onSuccess, BiConsumer onError, UserSession session,
            PlainResponse response) {
        // Same as requestExportCertificates, except that the purpose is the given operation's wire
        // name; the holders are filled here for decryptCertificates to read.
        byte[] signature = session.sign(response.getPlain());
        Map<String, CachedCertificate> cached = getCertificateMap(session, certificateIds);
        boolean allCached = cached.size() == certificateIds.length;
        cachedHolder.value = cached;
        allCachedHolder.value = allCached;
        GetCertificateRequest.builder().userId(session.userId).deviceId(session.deviceId)
                .certificateIds(certificateIds).onlySeed(allCached).signature(signature)
                .purpose(operation.getWireName()).build()
                .send(new ClientErrorHandler(onSuccess, session, 4), new ClientErrorHandler(onError, session, 5));
    }

    /**
     * Encrypts the imported keys with the user's PIN and uploads the certificate.
     */
    public static void uploadImportedCertificate(String pin, String keyPassword, byte[] key, byte[] kmKey,
            Consumer error, CertificateInfo info, byte[] certificateBytes, byte[] kmCertificate,
            ImportedCertificateHandler handler, UserSession session, RegisterInfoResponse response) {
        // Only the first register info is used; importCertificate sends a single certificate info.
        byte[] seed = response.getRegisterInfos()[0].getSeed();
        String id = response.getRegisterInfos()[0].getCertificateId();
        Charset charset = StandardCharsets.UTF_8;
        byte[] pinBytes = pin.getBytes(charset);
        byte[] keyPasswordBytes = keyPassword.getBytes(charset);
        Cloud cloud = new Cloud();
        // The key is unlocked with the key password and re-encrypted under the PIN and the
        // server's seed. The km key is tried only when the main key succeeded.
        byte[] encryptedKey = cloud.encryptCloudKey(keyPasswordBytes, key, pinBytes, seed);
        byte[] encryptedKmKey;
        if (encryptedKey != null && kmKey != null) {
            encryptedKmKey = cloud.encryptCloudKey(keyPasswordBytes, kmKey, pinBytes, seed);
        } else {
            encryptedKmKey = null;
        }
        // Success needs the main key and, when a km key was given, its encryption too. A km key
        // that fails gives IncorrectPasscodeException(null) and no request is sent.
        if (encryptedKey != null && (kmKey == null || encryptedKmKey != null)) {
            Certificate[] certificates = new Certificate[1];
            Certificate certificate = certificates[0] = Certificate.builder().id(id).subject(info.getSubject())
                    .issuer(info.getIssuer()).serial(info.getSerial()).objectId(info.getObjectId())
                    .notBefore(info.getNotBefore()).notAfter(info.getNotAfter()).certificate(certificateBytes)
                    .key(encryptedKey).kmCertificate(kmCertificate).kmKey(encryptedKmKey).seed(seed).build();
            // The registered certificate is passed to the continuation along with the handler and
            // session, so the result can be tied to the certificate that was sent.
            RegisterCertificateRequest.builder().userId(session.userId).deviceId(session.deviceId)
                    .certificates(certificates).build()
                    .send(new ContinuationConsumer(handler, session, certificate, 11), error);
            return;
        }
        error.accept(new IncorrectPasscodeException(null));
    }

    public static void requestImportChallenge(CertificateInfo info, BiConsumer completion, Consumer error,
            UserSession session) {
        RegisterCertificatePhase1Request.builder().userId(session.userId).deviceId(session.deviceId)
                .certificateInfos(new CertificateInfo[]{info}).build()
                .send(new ClientErrorHandler(completion, session, 13), error);
    }

    /**
     * Drops cached keys that were updated or removed on the server.
     */
    public static Boolean syncCachedCertificates(GetCertificateListResponse response, Map cache) {
        // The server list is authoritative. If the server lists a with a new update time and b
        // unchanged while the cache holds a, b and c, then a is dropped for the time mismatch and
        // c for being absent, b stays, and TRUE is returned. A listed id that is not cached is
        // ignored.
        HashSet ids = new HashSet<>(response.getCertificates().length);
        CertificateInfo[] infos = response.getCertificates();
        boolean changed = false;
        for (CertificateInfo info : infos) {
            CachedCertificate cached = (CachedCertificate) cache.get(info.getId());
            if (cached != null && !cached.updatedAt.equals(info.getUpdatedAt())) {
                cache.remove(info.getId());
                changed = true;
            }
            ids.add(info.getId());
        }
        // The values are copied before iterating because entries are removed from the map inside
        // the loop.
        for (CachedCertificate cached : new ArrayList<CachedCertificate>((Collection<CachedCertificate>) cache.values())) {
            if (!ids.contains(cached.id)) {
                cache.remove(cached.id);
                changed = true;
            }
        }
        return changed;
    }

    public static Boolean storeImportedCertificate(Certificate certificate, UpdateDateResponse response,
            UserSession session, Map cache) {
        CachedCertificate.CachedCertificateBuilder builder = new CachedCertificate.CachedCertificateBuilder();
        builder.id = certificate.getId();
        builder.certificate = certificate.getCertificate();
        builder.key = certificate.getKey();
        builder.kmCertificate = certificate.getKmCertificate();
        builder.kmKey = certificate.getKmKey();
        // The update time comes from the server's response, not from the certificate, so a later
        // syncCachedCertificates compares like with like.
        builder.updatedAt = response.getUpdatedAt();
        if (session.isReady()) {
            builder.seed = certificate.getSeed();
        }
        cache.put(certificate.getId(), builder.build());
        return Boolean.TRUE;
    }

    public static void postUserInfo(Consumer callback, UserInfoResponse response) {
        UserInfo info = new UserInfo(response.getName(), response.getPhoneNumber());
        runOnMainThread(new MainThreadTask(9, callback, info));
    }

    public static void postSecureSetting(Consumer callback, ServiceTimeResponse response) {
        Boolean disabled = Boolean.FALSE;
        // Null flags from the server become FALSE. A missing time, or one the predicate rejects,
        // becomes "0000".
        Boolean localService = Optional.ofNullable(response.isLocalService()).orElse(disabled);
        Boolean autoServiceTime = Optional.ofNullable(response.isServiceTime()).orElse(disabled);
        String startTime = (String) Optional.ofNullable(response.startTime).filter(new ClientPredicate(18))
                .orElse("0000");
        String endTime = (String) Optional.ofNullable(response.endTime).filter(new ClientPredicate(19))
                .orElse("0000");
        SecureSetting setting = new SecureSetting(localService, autoServiceTime, startTime, endTime);
        runOnMainThread(new MainThreadTask(7, callback, setting));
    }

    public static boolean isIncluded(HashSet ids, CachedCertificate certificate) {
        return ids.contains(certificate.id);
    }

    public static boolean hasStoredSeed(CachedCertificate certificate) {
        return certificate.seed != null;
    }

    public static Optional decryptStoredCertificate(Cloud cloud, byte[] passcode, Holder failed, ISecureData data,
            CachedCertificate certificate) {
        Cloud.ExportKey key = cloud.decryptCloudKey(certificate.key, passcode, certificate.seed);
        if (key == null) {
            failed.value = certificate;
            return Optional.empty();
        }
        byte[] kmKey = certificate.kmKey;
        Cloud.ExportKey kmExportKey;
        if (kmKey != null) {
            kmExportKey = cloud.decryptCloudKey(kmKey, passcode, certificate.seed);
            if (kmExportKey == null) {
                failed.value = certificate;
                return Optional.empty();
            }
        } else {
            kmExportKey = null;
        }
        return Optional.of(ExportedCertificate.builder().id(certificate.id).certificate(certificate.certificate)
                .key(data.setData(key.getPrivateKey())).kmCertificate(certificate.kmCertificate)
                .kmKey(kmExportKey != null ? data.setData(kmExportKey.getPrivateKey()) : null)
                .secret(data.setData((byte[]) key.getOutKey().clone())).build());
    }

    public static void acceptCached(BiConsumer callback, Holder holder) {
        callback.accept(holder.value, Boolean.TRUE);
    }

    public static Boolean storeExportedCertificates(GetCertificateResponse response, UserSession session,
            Map cache) {
        for (CertificateDetail entry : response.getCertificates()) {
            CachedCertificate.CachedCertificateBuilder builder = new CachedCertificate.CachedCertificateBuilder();
            builder.id = entry.getId();
            builder.certificate = entry.getCertificate();
            builder.key = entry.getKey();
            builder.kmCertificate = entry.getKmCertificate();
            builder.kmKey = entry.getKmKey();
            builder.updatedAt = entry.getUpdatedAt();
            if (session.isReady()) {
                builder.seed = entry.getSeed();
            }
            cache.put(entry.getId(), builder.build());
        }
        return Boolean.TRUE;
    }

    public static void finishExport(List results, List exported, Holder allCached, UserSession session,
            GetCertificateResponse response, BiConsumer completion, Consumer error, PinFailCountResponse pinResult) {
        if (results.size() == exported.size()) {
            if (!(Boolean) allCached.value && session.isActive()) {
                CachedCertificate.updateCache(new ClientMapFunction(response, session, 0));
            }
            runOnMainThread(new ClientTask(completion, exported, 0));
        } else {
            error.accept(new IncorrectPasscodeException(pinResult.getFailCounts()));
        }
    }

    public static Optional exportCachedCertificate(Cloud cloud, byte[] exportPasscode, byte[] passcode,
            CachedCertificate certificate) {
        // Uses the cached seed, unlike exportCertificates, which uses the server's. Both keys must
        // export, and every result of one exportFromCache call shares the same export passcode
        // array as its secret.
        byte[] key = cloud.exportCloudKey(exportPasscode, certificate.key, passcode, certificate.seed);
        if (key == null) {
            return Optional.empty();
        }
        byte[] kmKey = certificate.kmKey;
        byte[] exportedKmKey;
        if (kmKey != null) {
            exportedKmKey = cloud.exportCloudKey(exportPasscode, kmKey, passcode, certificate.seed);
            if (exportedKmKey == null) {
                return Optional.empty();
            }
        } else {
            exportedKmKey = null;
        }
        return Optional.of(ExportedCertificate.builder().id(certificate.id).certificate(certificate.certificate)
                .key(key).kmCertificate(certificate.kmCertificate).kmKey(exportedKmKey).secret(exportPasscode)
                .build());
    }

    public static void exportFromCache(String[] certificateIds, String passcode, String exportPasscode,
            Holder exported, Map cache) {
        HashSet ids = new HashSet<>(Arrays.asList(certificateIds));
        Cloud cloud = new Cloud();
        Charset charset = StandardCharsets.UTF_8;
        byte[] passcodeBytes = passcode.getBytes(charset);
        byte[] exportPasscodeBytes = exportPasscode.getBytes(charset);
        // No failure holder is kept and no error counts change on this path; results follow the
        // cache's order.
        exported.value = (ExportedCertificate[]) cache.values().stream().filter(new KeySetPredicate(ids, 0))
                .filter(new ClientPredicate(20)).map(new ChainedFunction(cloud, exportPasscodeBytes, passcodeBytes, 0))
                .filter(new ClientPredicate(25)).map(new ClientFunction(26)).toArray(new IntValueFactory(1));
    }

    public static Boolean storeChangedCertificates(List certificates, LastUpdateResponse response,
            UserSession session, Map cache) {
        for (ChangePinCertificate entry : (List<ChangePinCertificate>) certificates) {
            CachedCertificate.CachedCertificateBuilder builder = new CachedCertificate.CachedCertificateBuilder();
            builder.id = entry.getId();
            builder.certificate = entry.getCertificate();
            builder.key = entry.getKey();
            builder.kmCertificate = entry.getKmCertificate();
            builder.kmKey = entry.getKmKey();
            builder.updatedAt = response.getUpdatedAt();
            if (session.isReady()) {
                // The new seed is cached, matching the key that was re-encrypted with it.
                builder.seed = entry.getNewSeed();
            }
            cache.put(entry.getId(), builder.build());
        }
        return Boolean.TRUE;
    }

    public static void submitChangedPins(List results, List changed, Consumer error, UserSession session,
            ChangedCertificatesHandler handler, PinFailCountResponse pinResult) {
        // Any certificate that failed to re-encrypt blocks the request, and the server's fail
        // counts are reported instead.
        if (results.size() != changed.size()) {
            error.accept(new IncorrectPasscodeException(pinResult.getFailCounts()));
            return;
        }
        ChangePinRequest.builder().userId(session.userId).deviceId(session.deviceId)
                .certificates((ChangePinCertificate[]) changed.toArray(new ChangePinCertificate[0])).build()
                .send(new ContinuationConsumer(handler, session, changed, 5), error);
    }

    public static void fillCertificateInfos(Holder certificateList, Map cache) {
        certificateList.value = (CertificateInfo[]) cache.values().stream().filter(new ClientPredicate(24))
                .map(new ClientFunction(28)).filter(new ClientPredicate(25)).map(new ClientFunction(29))
                .toArray(new IntValueFactory(3));
    }

    public static void applyConnectResult(ConnectionSettingsResponse response, UserSession session, Consumer completion) {
        // Same as the member branch of handleConnectCheck, except that the completion runs on the
        // calling thread instead of being posted.
        if (!response.autoConnect) {
            CredentialStore.getInstance().saveSession((UserSession) null);
            session.authenticated = false;
        }
        session.state = response.operationMode;
        session.setAsInstance();
        completion.accept(session);
    }

    public static void requestConditionsUpdate(UserSession session, Runnable completion, BiConsumer error,
            String termsAgreement, String privacyAgreement) {
        // The agreed versions are recorded for the session's user; a failure reaches error with
        // the session attached.
        ConditionsOfUseAgreeRequest.builder().userId(session.userId).conditionsOfUseVer(termsAgreement)
                .privacyPolicyVer(privacyAgreement).build()
                .send(new RunOnResult(completion, 1), new ClientErrorHandler(error, session, 0));
    }

    private void onUserInfoAcquired(Consumer error, boolean allowRegistration, boolean checkConditions,
            Consumer completion, String name, String phoneNumber, Date birthday, boolean autoConnect) {
        // The name and phone number must be non-blank after trimming and the birthday non-null; a
        // name of " " gives InvalidInputException. Accepted values are stored untrimmed.
        if (name != null && phoneNumber != null && birthday != null && name.trim().length() > 0
                && phoneNumber.trim().length() > 0) {
            connectWithUserInfo(new AcquiredUserInfo(name, phoneNumber, birthday, autoConnect), allowRegistration,
                    checkConditions, completion, error);
            return;
        }
        error.accept(new InvalidInputException());
    }

    private void startUserProofAfterConditions(AcquiredUserInfo info, ConnectionSettingsResponse response, Consumer completion,
            Consumer error, BaseResponse result) {
        // The conditions response is not read; the member's id and mode come from the earlier
        // connect response.
        String userId = response.userId;
        int operationMode = response.operationMode;
        if (phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            requestUserMobileProof(info, false, null, null, userId, operationMode, completion, error);
        } else {
            requestUserWebProof(info, false, null, null, userId, operationMode, completion, error);
        }
    }

    private void acceptUpdatedConditions(AcquiredUserInfo info, ConnectionSettingsResponse response, Consumer completion,
            Consumer error, String termsAgreement, String privacyAgreement) {
        // The agreement is recorded for the connect response's userId before any proof starts.
        ResponseConsumer onUpdated = new ResponseConsumer(this, info, response, completion, error);
        ConditionsOfUseAgreeRequest.builder().userId(response.userId).conditionsOfUseVer(termsAgreement)
                .privacyPolicyVer(privacyAgreement).build().send(onUpdated, error);
    }

    private void onDeviceRegistered(String userId, SigningKeys keys, int operationMode, AcquiredUserInfo info,
            Consumer completion, DeviceIdResponse response) {
        // The delegate is checked again after the network round trip. The session is persisted
        // only when it reports authenticated, and the completion runs on the thread that delivered
        // the response.
        if (delegate == null) {
            return;
        }
        UserSession session = new UserSession(userId, response.getDeviceId(), keys, operationMode,
                info.isAutoConnect()).setAsInstance();
        if (session.authenticated) {
            CredentialStore.getInstance().saveSession(session);
        }
        completion.accept(session);
    }

    public static void sendBillTrail(String message, int count, Consumer completion, Consumer error,
            UserSession session) {
        BillTrailRequest.builder().userId(session.userId).deviceId(session.deviceId).action("sign")
                .certificateId(message).count(count).build().send(completion, error);
    }

    public static void requestSecureSettingUpdate(boolean localService, boolean autoServiceTime, String startTime,
            String endTime, Consumer completion, Consumer error, UserSession session) {
        RegisterSecureSettingRequest.builder().userId(session.userId).localService(localService)
                .serviceTime(autoServiceTime).startTime(startTime).endTime(endTime).build()
                .send(completion, error);
    }

    public static void requestUnlock(String[] certificateIds, Consumer completion, Consumer error,
            UserSession session) {
        UnlockCertificateRequest.builder().userId(session.userId).deviceId(session.deviceId)
                .certificateIds(certificateIds).build().send(completion, error);
    }

    public void changePin(String[] certificateIds, String oldPin, String newPin, Runnable callback,
            Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        try {
            // Only the new PIN is checked locally. The old PIN is checked only by trying to
            // decrypt each key with it.
            isValidPin(newPin.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            wrappedError.accept(e);
            return;
        }
        CertificateCallbackAdapter completion = new CertificateCallbackAdapter(callback);
        ClientRequestConsumer changer = new ClientRequestConsumer(oldPin, newPin, wrappedError, completion);
        requireSession(false, true, new ContinuationConsumer(certificateIds, changer, wrappedError, 9),
                wrappedError);
    }

    public void checkConnect(Consumer<Boolean> callback, Consumer<Exception> error) {
        // Uses checkSession, so this never registers, never prompts for conditions and never asks
        // the delegate for user info.
        checkSession(new ConsumerDispatcher(callback, 1), error);
    }

    public void deleteAccount(Runnable completion, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        RunnableConsumer onDeleted = new RunnableConsumer(this, completion, 0);
        Consumer<UserSession> deleter = s -> requestAccountDeletion(onDeleted, wrappedError, s);
        requireSession(false, false, new ContinuationConsumer(this, deleter, wrappedError, 10), wrappedError);
    }

    public void deleteAutoConnect(String deviceId, Consumer<Boolean> completion, Consumer<Exception> error) {
        removeAutoConnect(deviceId, true, completion, error);
    }

    public void deleteCertificate(String[] certificateIds, Runnable completion, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        // After the server deletes the certificates, removeCachedAndComplete drops their locally
        // cached keys and then posts the completion.
        BiConsumer<UserSession, BaseResponse> onDeleted = (s, response) -> removeCachedAndComplete(certificateIds, completion, s, response);
        requireSession(false, true, new ContinuationConsumer(certificateIds, onDeleted, wrappedError, 6),
                wrappedError);
    }

    public void exportCertificate(String[] certificateIds, String pin, String exportPin,
            BiConsumer<ExportedCertificate[], Boolean> callback, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        // The fallback is given to connectSession as its two-argument error, so a failure there
        // reaches it with the session. The holders are shared: the requester fills them when the
        // challenge arrives, and the exporter reads them to choose between cached and server key
        // material.
        ClientCallbackConsumer fallback = new ClientCallbackConsumer(certificateIds, pin, exportPin, callback, wrappedError, 2);
        Holder allCached = new Holder<>(Boolean.FALSE);
        Holder cached = new Holder<>(null);
        CertificateBiConsumer exporter = new CertificateBiConsumer(pin, exportPin, allCached, cached, callback,
                wrappedError, fallback, 2);
        ResultDispatcher requester = new ResultDispatcher(this, certificateIds, cached, allCached, exporter,
                fallback);
        connectSession(false, true, new ContinuationConsumer(certificateIds, requester, fallback, 0), fallback);
    }

    public void getAutoConnectInfo(Consumer<AutoConnectDevice[]> callback, Consumer<Exception> error) {
        ConsumerDispatcher onResult = new ConsumerDispatcher(callback, 5);
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        requireSession(false, true, s -> requestAutoConnectInfo(onResult, wrappedError, s), wrappedError);
    }

    public void getCertificate(String[] certificateIds, String pin, ISecureData data,
            BiConsumer<ExportedCertificate[], Boolean> callback, Consumer<Exception> error) {
        getCertificateWithPurpose(certificateIds, pin, CertOperation.getCert, data, callback, error);
    }

    public void getCertificateListInfo(BiConsumer<CertificateInfo[], Boolean> callback, Consumer<Exception> error) {
        ResultBiConsumer onResult = new ResultBiConsumer(0, callback);
        BiConsumer<UserSession, Exception> onError = (s, exception) -> listFromCacheOnError(callback, error, s, exception);
        // Registration is allowed here, so listing can lead to sign-up. Errors arrive with the
        // session at listFromCacheOnError, which can still deliver a list rebuilt from the cache.
        connectSession(true, true, s -> requestCertificateList(onResult, onError, s), onError);
    }

    public CertificateInfo[] getCertificateListInfoCache() {
        return CertificateCache.loadCachedList();
    }

    public void getCertificateWithPurpose(String[] certificateIds, String pin, CertOperation operation,
            ISecureData data, BiConsumer<ExportedCertificate[], Boolean> callback, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        // Same structure as exportCertificate, but keys are decrypted into the caller's
        // ISecureData instead of being re-encrypted under an export passcode.
        ClientCallbackConsumer fallback = new ClientCallbackConsumer(certificateIds, pin, data, callback, wrappedError, 1);
        Holder allCached = new Holder<>(Boolean.FALSE);
        Holder cached = new Holder<>(null);
        CertificateBiConsumer decryptor = new CertificateBiConsumer(pin, allCached, cached, data, callback,
                wrappedError, fallback);
        CertificateBiConsumer requester = new CertificateBiConsumer(this, certificateIds, cached, allCached,
                operation, decryptor, fallback, 1);
        connectSession(false, true, new ContinuationConsumer(certificateIds, requester, fallback, 15), fallback);
    }

    public void getConnectHistory(Consumer<Date[]> callback, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        ConsumerDispatcher onResult = new ConsumerDispatcher(callback, 0);
        requireSession(false, true, s -> requestConnectHistory(onResult, wrappedError, s), wrappedError);
    }

    public void getSecureSetting(Consumer<SecureSetting> callback, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        requireSession(false, true, new SessionResultConsumer(callback, wrappedError, 2), wrappedError);
    }

    public void getUserHistory(Consumer<UserHistory[]> callback, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        requireSession(false, true, new SessionResultConsumer(callback, wrappedError, 1), wrappedError);
    }

    public void getUserInfo(Consumer<UserInfo> callback, Consumer<Exception> error) {
        // Uses checkSession, so a missing session yields a result without any registration.
        checkSession(new ClientResultHandler(this, callback, error, 0), error);
    }

    public void importCertificate(byte[] certificate, byte[] key, byte[] kmCertificate, byte[] kmKey,
            String keyPassword, String pin, Runnable completion, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        Charset charset = StandardCharsets.UTF_8;
        // Inputs are checked before any network call: the PIN rule first, then that the key
        // password opens the key and any km key, then that the certificate parses. Each failure is
        // reported and nothing is sent.
        try {
            isValidPin(pin.getBytes(charset));
        } catch (Exception e) {
            wrappedError.accept(e);
            return;
        }
        if (!Cloud.verify(key, keyPassword.getBytes(charset))) {
            wrappedError.accept(new IncorrectPasscodeException(null));
            return;
        }
        if (kmKey != null && !Cloud.verify(kmKey, keyPassword.getBytes(charset))) {
            wrappedError.accept(new IncorrectPasscodeException(null));
            return;
        }
        CertificateInfo info;
        try {
            info = CertificateInfo.from(certificate);
        } catch (Exception e) {
            wrappedError.accept(e);
            return;
        }
        CertificateCallbackAdapter onImported = new CertificateCallbackAdapter(completion);
        CertSaveConsumer importer = new CertSaveConsumer(pin, keyPassword, key, kmKey, wrappedError, info,
                certificate, kmCertificate, onImported);
        // Registration is allowed, so importing a certificate can create the account.
        requireSession(true, true, new ContinuationConsumer(info, importer, wrappedError, 12), wrappedError);
    }

    /**
     * A valid PIN has six characters, no character repeated three times in a row and no run of three
     * ascending or descending characters.
     */
    public boolean isValidPin(byte[] pin) throws InvalidPinException {
        // Callers pass the UTF-8 encoding, so the length counts bytes: six ASCII digits pass,
        // while a non-ASCII character takes more than one byte. All rules compare byte values.
        if (pin == null || pin.length != 6) {
            throw new InvalidPinException(10001);
        }
        int index = 0;
        int repeats = 0;
        // repeats counts consecutive equal pairs, and two pairs in a row mean three equal bytes.
        // "112233" passes because each run is two long; "111234" throws 10002 at the second pair.
        while (index < pin.length - 1) {
            byte current = pin[index];
            index++;
            if (current == pin[index]) {
                if (++repeats == 2) {
                    throw new InvalidPinException(10002);
                }
                continue;
            }
            if (repeats > 0) {
                repeats = 0;
            }
        }
        int ascendingIndex = 0;
        int ascending = 0;
        // A pair rising by exactly one counts, and two in a row mean three ascending bytes.
        // "124579" passes, while "135678" throws 10003 when 6 to 7 follows 5 to 6; letters such as
        // "abc" count the same way.
        while (ascendingIndex < pin.length - 1) {
            byte current = pin[ascendingIndex];
            ascendingIndex++;
            if (current == pin[ascendingIndex] - 1) {
                if (++ascending == 2) {
                    throw new InvalidPinException(10003);
                }
                continue;
            }
            if (ascending > 0) {
                ascending = 0;
            }
        }
        int descendingIndex = 0;
        int descending = 0;
        // The mirror check for falling runs throws the same 10003: "987123" fails at 9, 8, 7.
        while (descendingIndex < pin.length - 1) {
            byte current = pin[descendingIndex];
            descendingIndex++;
            if (current == pin[descendingIndex] + 1) {
                if (++descending == 2) {
                    throw new InvalidPinException(10003);
                }
                continue;
            }
            if (descending > 0) {
                descending = 0;
            }
        }
        // Never returns false; an invalid PIN throws.
        return true;
    }

    public Client setDelegate(Delegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public Client setExtraConnectionInfo(String extraConnectionInfo) {
        this.extraConnectionInfo = extraConnectionInfo;
        return this;
    }

    /**
     * Not chainable, unlike the other setters. Setting it before init keeps init from overwriting
     * it with the configured default.
     */
    public void setPhoneNumberProofMethod(PhoneNumberProofMethod phoneNumberProofMethod) {
        this.phoneNumberProofMethod = phoneNumberProofMethod;
    }

    public void setSecureSetting(boolean localService, boolean autoServiceTime, String serviceStartTime,
            String serviceEndTime, Runnable completion, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        // Equal start and end times, such as "0900" and "0900", are rejected before connecting.
        // The time format is not checked here.
        if (serviceStartTime.equals(serviceEndTime)) {
            wrappedError.accept(new InvalidInputException());
            return;
        }
        RunOnResult forwarder = new RunOnResult(completion, 2);
        StatusConsumer updater = new StatusConsumer(localService, autoServiceTime, serviceStartTime,
                serviceEndTime, forwarder, wrappedError);
        requireSession(false, true, new ContinuationConsumer(this, updater, wrappedError, 13), wrappedError);
    }

    public void unlockCertificate(String[] certificateIds, Runnable completion, Consumer<Exception> error) {
        Consumer<Exception> wrappedError = wrapErrorHandler(error);
        // The unlock continuation is wrapped in one more continuation built with this client, and
        // the whole chain runs only after the session is required.
        RunOnResult onUnlocked = new RunOnResult(completion, 0);
        ContinuationConsumer unlocker = new ContinuationConsumer(certificateIds, onUnlocked, wrappedError, 1);
        requireSession(false, true, new ContinuationConsumer(this, unlocker, wrappedError, 2), wrappedError);
    }

    public final void connectSession(boolean allowRegistration, boolean checkConditions,
            Consumer<UserSession> completion, BiConsumer<UserSession, Exception> error) {
        UserSession session = (UserSession) Optional.of(UserSession.getInstance()).filter(new ClientPredicate(22))
                .orElseGet(new ValueSupplier(1));
        // With no usable session, the full user flow runs through connectUser, and its
        // single-argument errors are adapted to the two-argument form with a null session.
        if (session == null) {
            connectUser(allowRegistration, checkConditions, completion, exception -> deliverListError(error, exception));
            return;
        }
        ConditionalCallback onConnected = new ConditionalCallback(this, allowRegistration, checkConditions,
                completion, error, session, 0);
        ConditionalCallback onError = new ConditionalCallback(this, allowRegistration, checkConditions,
                completion, error, session, 1);
        // An existing session reconnects by userId and deviceId; success and failure continuations
        // both carry the flags, callbacks and session.
        ConnectRequest.builder().appId(CloudConfig.getInstance().packageName)
                .appId2(CloudConfig.getInstance().packageName).userId(session.userId).deviceId(session.deviceId)
                .deviceModel(CloudConfig.getInstance().deviceModel).osVersion(CloudConfig.getInstance().osVersion)
                .libraryVersion(CloudConfig.getInstance().apiVersion).mobileId("").extraInfo(extraConnectionInfo)
                .deviceName(CloudConfig.getInstance().deviceName).build().send(onConnected, onError);
    }

    public final void connectWithUserInfo(AcquiredUserInfo info, boolean allowRegistration, boolean checkConditions,
            Consumer<UserSession> completion, Consumer<Exception> error) {
        StatusConsumer onConnected = new StatusConsumer(this, allowRegistration, info, completion, error,
                checkConditions);
        Consumer onError = (Consumer<Exception>) exception -> handleUserConnectError(allowRegistration, info,
                completion, error, exception);
        // Identifies the user by name, phone number and birthday instead of userId and deviceId,
        // because no session exists yet. Failures go through handleUserConnectError.
        ConnectRequest.builder().appId(CloudConfig.getInstance().packageName)
                .appId2(CloudConfig.getInstance().packageName).name(info.getName())
                .phoneNumber(info.getPhoneNumber()).birthday(info.getBirthday())
                .deviceModel(CloudConfig.getInstance().deviceModel).osVersion(CloudConfig.getInstance().osVersion)
                .libraryVersion(CloudConfig.getInstance().apiVersion).mobileId("").extraInfo(extraConnectionInfo)
                .deviceName(CloudConfig.getInstance().deviceName).build().send(onConnected, onError);
    }

    @FunctionalInterface
    public interface ChangedCertificatesHandler {
        void onCertificatesChanged(UserSession session, List<ChangePinCertificate> certificates,
                LastUpdateResponse response);
    }

    @FunctionalInterface
    public interface ImportedCertificateHandler {
        void onCertificateImported(UserSession session, Certificate certificate, UpdateDateResponse response);
    }

    public interface Delegate {
        /**
         * The callback takes the terms version first and the privacy version second, and they are
         * sent to the server as the agreed versions.
         */
        void acknowledgeConditionsOfUse(AcquiredUserInfo info, AcknowledgeConditionsOfUseReason reason,
                BiConsumer<String, String> callback);

        /**
         * The acceptor takes name, phone number, birthday and the auto-connect flag. A null or
         * blank value ends the connect with InvalidInputException.
         */
        void acquireUserInfo(UserInfoAcceptor acceptor);

        /**
         * Receives each new transaction on the main thread, before the first status poll.
         */
        void onPhoneNumberProofTransactionStart(PhoneNumberProofTransaction transaction);
    }

    @FunctionalInterface
    public interface UserInfoAcceptor {
        void consume(String name, String phoneNumber, Date birthday, boolean autoConnect);
    }
}
