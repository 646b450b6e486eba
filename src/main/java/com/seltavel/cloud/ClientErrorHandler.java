/*
 * Adapts one Consumer to sixteen Client static handlers: the tag fixed at construction picks the
 * handler, and accept hands it the stored callback and session plus the incoming value cast to
 * that handler's type. Tags 0, 3, 5, 8, 9, 10, 12 and the default branch expect an Exception,
 * while the others expect a specific response object. A tag paired with the wrong value type
 * throws ClassCastException before any handler runs.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.BaseResponse;
import com.seltavel.cloud.request.CertificatesResponse;
import com.seltavel.cloud.request.GetCertificateListResponse;
import com.seltavel.cloud.request.GetCertificateResponse;
import com.seltavel.cloud.request.PlainResponse;
import com.seltavel.cloud.request.RegisterInfoResponse;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

// Passes a response or exception with the session to the Client handler selected by tag.
public final class ClientErrorHandler implements Consumer {

    /**
     * Chosen once; any value outside 0 to 14, negative ones included, falls to the default error
     * handler.
     */
    public final int tag;
    /**
     * Passed unchanged to whichever handler runs, together with session; neither is checked for
     * null here.
     */
    public final BiConsumer callback;
    public final UserSession session;

    public ClientErrorHandler(BiConsumer callback, UserSession session, int tag) {
        this.tag = tag;
        this.callback = callback;
        this.session = session;
    }

    @Override
    public final void accept(Object value) {
        switch (tag) {
            case 0 -> Client.notifySessionError(callback, session, (Exception) value);
            case 1 -> Client.acceptPinChangeChallenge(callback, this.session, (CertificatesResponse) value);
            case 2 -> Client.passCertificateList(callback, this.session, (GetCertificateListResponse) value);
            case 3 -> Client.sendSessionError(callback, this.session, (Exception) value);
            case 4 -> Client.passExportedCertificates(callback, this.session, (GetCertificateResponse) value);
            case 5 -> Client.deliverSessionError(callback, this.session, (Exception) value);
            case 6 -> Client.passCertificateChallenge(callback, this.session, (PlainResponse) value);
            case 7 -> Client.acceptBasicResponse(callback, this.session, (BaseResponse) value);
            case 8 -> Client.returnSessionError(callback, this.session, (Exception) value);
            case 9 -> Client.passSessionError(callback, this.session, (Exception) value);
            case 10 -> Client.reportSessionError(callback, this.session, (Exception) value);
            case 11 -> Client.acceptExportedCertificates(callback, this.session, (GetCertificateResponse) value);
            case 12 -> Client.relaySessionError(callback, this.session, (Exception) value);
            case 13 -> Client.acceptImportChallenge(callback, this.session, (RegisterInfoResponse) value);
            case 14 -> Client.acceptCertificateChallenge(callback, this.session, (PlainResponse) value);
            default -> Client.forwardSessionError(callback, this.session, (Exception) value);
        }
    }
}
