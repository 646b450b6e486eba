/*
 * Adapts two static Client handlers to a raw Consumer by storing four untyped arguments. They are
 * cast only when accept runs, so their runtime types must match the branch the selector picks.
 */
package com.seltavel.cloud;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Passes the accepted value together with the four stored arguments to the {@link Client} handler
 * chosen by {@code selector}.
 */
public final class ArgumentConsumer implements Consumer {
    /**
     * Only 0 picks the proof-error branch, and any other value falls to the cache-export branch.
     */
    public final int selector;
    public final Object mCertificateSN;
    public final Object mUUID;
    public final Object mUserInfo;
    public final Object mListener;

    public ArgumentConsumer(Object sn, Object UUID, Object userInfo,
            Object listener, int selector) {
        this.selector = selector;
        mCertificateSN = sn;
        mUUID = UUID;
        mUserInfo = userInfo;
        mListener = listener;
    }

    @Override
    public final void accept(Object obj) {
        switch (selector) {
            case 0:
                // In this branch the fields do not hold what their names suggest: mCertificateSN
                // carries the AcquiredUserInfo, mUUID a WeakReference and mUserInfo the
                // ProofTransactionImpl, while the accepted value must be an Exception.
                Consumer listener = (Consumer) mListener;
                Exception exception = (Exception) obj;
                Client.handleUserProofError((AcquiredUserInfo) mCertificateSN, (WeakReference) mUUID, (ProofTransactionImpl) mUserInfo, listener, exception);
                return;
            default:
                // Here the accepted value must be a Map, mCertificateSN a String array, mUUID and
                // mUserInfo Strings and mListener a Holder; any mismatch throws ClassCastException
                // before the handler is reached.
                Holder holder = (Holder) mListener;
                Map map = (Map) obj;
                Client.exportFromCache((String[]) mCertificateSN, (String) mUUID, (String) mUserInfo, holder, map);
        }
    }
}
