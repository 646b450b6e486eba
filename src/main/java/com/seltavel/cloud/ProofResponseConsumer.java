/*
 * Forwards a BaseResponse, together with the stored ProofTransactionImpl, to one of two Client
 * handlers chosen at construction.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.BaseResponse;

import java.util.function.Consumer;

/**
 * Passes a {@link BaseResponse} to the {@link Client} handler chosen by {@code selector}.
 */
public final class ProofResponseConsumer implements Consumer<BaseResponse> {
    public final int selector;
    public final ProofTransactionImpl mCallback;

    public ProofResponseConsumer(ProofTransactionImpl callback, int selector) {
        this.selector = selector;
        mCallback = callback;
    }

    @Override
    public final void accept(BaseResponse baseResponse) {
        // Only 0 calls completeTransaction, and every other value calls markTransactionComplete.
        switch (selector) {
            case 0:
                Client.completeTransaction(mCallback, baseResponse);
                return;
            default:
                Client.markTransactionComplete(mCallback, baseResponse);
        }
    }
}
