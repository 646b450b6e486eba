package com.seltavel.cloud;

import java.util.function.BiConsumer;

/**
 * Runs the {@link Client} handler chosen by {@code selector} with a
 * {@link java.util.function.BiConsumer bi-consumer} and a {@link Holder holder}.
 */
public final class BiConsumerRunnable implements Runnable {
    /**
     * 0 notifyHolder, 1 notifyHolderResult, any other value notifyHolderUpdate.
     */
    public final int selector;
    public final BiConsumer mCallback;
    public final Holder mListener;

    public BiConsumerRunnable(BiConsumer callback, Holder listener, int selector) {
        this.selector = selector;
        mCallback = callback;
        mListener = listener;
    }

    @Override
    public final void run() {
        // Both stored values are passed unchanged, callback first and holder second.
        switch (selector) {
            case 0:
                Client.deliverCached(mCallback, mListener);
                return;
            case 1:
                Client.acceptCached(mCallback, mListener);
                return;
            default:
                Client.passCached(mCallback, mListener);
        }
    }
}
