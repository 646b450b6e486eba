package com.seltavel.cloud;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * Passes the stored user info, client reference and consumer, together with the accepted
 * {@link ProofTransactionImpl}, to the {@link Client} handler chosen by {@code selector}.
 */
public final class UserInfoConsumer implements Consumer<ProofTransactionImpl> {
    /**
     * 0 routes to handleUserProofStarted; any other value goes to handleUserProofReady.
     */
    public final int selector;
    public final AcquiredUserInfo mUserInfo;
    /**
     * Weak client reference; the handler must cope with it being cleared.
     */
    public final WeakReference mClientRef;
    public final Consumer mCallback;

    public UserInfoConsumer(AcquiredUserInfo userInfo, WeakReference clientReference, Consumer callback, int selector) {
        this.selector = selector;
        mUserInfo = userInfo;
        mClientRef = clientReference;
        mCallback = callback;
    }

    @Override
    public final void accept(ProofTransactionImpl callback) {
        switch (selector) {
            case 0:
                Client.scheduleUserProofPoll(mUserInfo, mClientRef, mCallback, callback);
                return;
            default:
                Client.scheduleUserProofCheck(mUserInfo, mClientRef, mCallback, callback);
        }
    }
}
