/*
 * Defers one of four Client transaction callbacks to a later run, passing the stored client and
 * ProofTransactionImpl unchanged. The selector fixed at construction decides which callback runs.
 */
package com.seltavel.cloud;

/**
 * Runs the {@link Client} handler chosen by {@code selector} with a client and a {@link ProofTransactionImpl}.
 */
public final class ClientCallbackRunnable implements Runnable {
	public final int selector;
	public final Client client;
	public final ProofTransactionImpl mCallback;

	public ClientCallbackRunnable(Client client, ProofTransactionImpl callback, int selector) {
		this.selector = selector;
		this.client = client;
		mCallback = callback;
	}

	@Override
	public final void run() {
		// Values 0, 1 and 2 map to the published, started and announced handlers, and every other
		// value, negatives included, runs the reported handler.
		switch (selector) {
			case 0:
				ProofTransactionImpl callback = mCallback;
				Client.onTransactionPublished(client, callback);
				return;
			case 1:
				ProofTransactionImpl callback2 = mCallback;
				Client.onTransactionStarted(client, callback2);
				return;
			case 2:
				ProofTransactionImpl callback3 = mCallback;
				Client.onTransactionAnnounced(client, callback3);
				return;
			default:
				ProofTransactionImpl callback4 = mCallback;
				Client.onTransactionReported(client, callback4);
		}
	}
}
