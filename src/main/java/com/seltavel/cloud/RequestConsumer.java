package com.seltavel.cloud;

import java.util.function.Consumer;

/**
 * Passes the stored {@link UserSession} and consumer, together with the accepted
 * {@link ProofTransactionImpl}, to the {@link Client} handler chosen by {@code selector}.
 */
public final class RequestConsumer implements Consumer<ProofTransactionImpl> {
    /**
     * 0 starts the session proof and any other value continues it; both get the transaction
     * accepted at call time.
     */
    public final int selector;
    public final UserSession mRequest;
    public final Consumer mCallback;

    /**
     * Selector is the first parameter, matching RequestRunnable.
     */
    public RequestConsumer(int selector, UserSession request, Consumer callback) {
        this.selector = selector;
        mRequest = request;
        mCallback = callback;
    }

    @Override
    public final void accept(ProofTransactionImpl callback) {
        switch (selector) {
            case 0:
                Client.scheduleSessionProofPoll(mRequest, mCallback, callback);
                return;
            default:
                Client.scheduleSessionProofCheck(mRequest, mCallback, callback);
        }
    }
}
