/*
 * Carries up to three captured values into a later Client step that runs once an asynchronous
 * result arrives. accept picks one of sixteen Client static methods by type, casts the captured
 * values to that method's parameter types and passes the incoming value last. For most types the
 * incoming value is a UserSession, so the instance continues work after a session is obtained.
 * Types 3, 5, 7, 8 and 11 receive a response or an Exception instead. Types 2 and 4 take another
 * ContinuationConsumer as their second value, chaining one continuation into the next.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.BaseResponse;
import com.seltavel.cloud.request.ConnectionSettingsResponse;
import com.seltavel.cloud.request.LastUpdateResponse;
import com.seltavel.cloud.request.UpdateDateResponse;
import com.seltavel.cloud.models.Certificate;
import com.seltavel.cloud.models.CertificateInfo;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class ContinuationConsumer implements Consumer {
    // Selects which Client callback this instance forwards to.
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Nothing is checked here: the values must match the branch for i, or accept throws
     * ClassCastException.
     */
    public ContinuationConsumer(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Client.fetchCertificateChallenge((String[]) this.first, (ResultDispatcher) this.second, (ClientCallbackConsumer) this.third, (UserSession) obj);
                return;
            case 1:
                Client.requestUnlock((String[]) this.first, (RunOnResult) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            case 2:
                Client.onUnlockSession((Client) this.first, (ContinuationConsumer) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            case 3:
                // The incoming value is a BaseResponse here, so the captured Client and id string
                // carry the state forward.
                Client.onAutoConnectDeleted((Client) this.first, (String) this.second, (Consumer) this.third, (BaseResponse) obj);
                return;
            case 4:
                Client.requestAutoConnectDeletion((String) this.first, (ContinuationConsumer) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            case 5:
                // The session comes from the captured second value, because the incoming value is
                // the LastUpdateResponse.
                Client.notifyCertificatesChanged((Client.ChangedCertificatesHandler) this.first, (UserSession) this.second, (List) this.third, (LastUpdateResponse) obj);
                return;
            case 6:
                Client.requestCertificateDeletion((String[]) this.first, (BiConsumer) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            case 7:
                // Type 7 is a failure path: the incoming value is the Exception raised during the
                // proof step for the captured session.
                Client.handleSessionProofError((UserSession) this.first, (ProofTransactionImpl) this.second, (Consumer) this.third, (Exception) obj);
                return;
            case 8:
                Client.onConnectChecked((Client) this.first, (UserSession) this.second, (Consumer) this.third, (ConnectionSettingsResponse) obj);
                return;
            case 9:
                Client.requestPinChangeChallenge((String[]) this.first, (ClientRequestConsumer) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            case 10:
                Client.onAccountDeletionSession((Client) this.first, (Consumer) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            case 11:
                Client.notifyCertificateImported((Client.ImportedCertificateHandler) this.first, (UserSession) this.second, (Certificate) this.third, (UpdateDateResponse) obj);
                return;
            case 12:
                Client.requestImportChallenge((CertificateInfo) this.first, (CertSaveConsumer) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            case 13:
                Client.onSecureSettingSession((Client) this.first, (StatusConsumer) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            case 14:
                Client.requestCertificateHistoryByTimezone((Consumer) this.first, (String) this.second, (Consumer) this.third, (UserSession) obj);
                return;
            // Reached by type 15 and by any value outside 0 to 14.
            default:
                Client.requestCertificateChallenge((String[]) this.first, (CertificateBiConsumer) this.second, (ClientCallbackConsumer) this.third, (UserSession) obj);
                return;
        }
    }
}
