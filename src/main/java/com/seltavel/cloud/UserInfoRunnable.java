/*
 * Defers one of six Client user-proof steps to a later run. Every step receives the same stored
 * user info, weak client reference, transaction and listener, so one class can be scheduled for
 * any step.
 */
package com.seltavel.cloud;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * Runs the {@link Client} handler chosen by {@code selector} with the stored user info and callbacks.
 */
public final class UserInfoRunnable implements Runnable {
    public final int selector;
    public final AcquiredUserInfo mUserInfo;
    /**
     * A WeakReference does not keep the client reachable, so it may already be cleared by the time
     * run executes.
     */
    public final WeakReference mClientRef;
    public final ProofTransactionImpl mCallback;
    public final Consumer mListener;

    public UserInfoRunnable(AcquiredUserInfo userInfo,
            WeakReference clientReference, ProofTransactionImpl callback, Consumer listener, int selector) {
        this.selector = selector;
        mUserInfo = userInfo;
        mClientRef = clientReference;
        mCallback = callback;
        mListener = listener;
    }

    @Override
    public final void run() {
        // Values 0 to 4 select continue, retry, recheck, repeat and resume, and every other value,
        // negatives included, repolls.
        switch (selector) {
            case 0:
                Client.continueUserProof(mUserInfo, mClientRef, mCallback, mListener);
                return;
            case 1:
                Client.retryUserProof(mUserInfo, mClientRef, mCallback, mListener);
                return;
            case 2:
                Client.recheckUserProof(mUserInfo, mClientRef, mCallback, mListener);
                return;
            case 3:
                Client.repeatUserProof(mUserInfo, mClientRef, mCallback, mListener);
                return;
            case 4:
                Client.resumeUserProof(mUserInfo, mClientRef, mCallback, mListener);
                return;
            default:
                Client.repollUserProof(mUserInfo, mClientRef, mCallback, mListener);
        }
    }
}
