package com.seltavel.cloud;

import java.util.function.Consumer;

/**
 * Runs the {@link Client} handler chosen by {@code selector} with an {@link Exception error} and a
 * {@link java.util.function.Consumer consumer}.
 */
public final class ErrorRunnable implements Runnable {
	/**
	 * 0 deliverError, 1 deliverFailure, any other value deliverException.
	 */
	public final int selector;
	public final Consumer mCallback;
	public final Exception mError;

	public ErrorRunnable(Consumer callback, Exception error, int selector) {
		this.selector = selector;
		mCallback = callback;
		mError = error;
	}

	@Override
	public final void run() {
		// The stored error is passed as is and may be null.
		switch (selector) {
			case 0:
				Client.deliverError(mCallback, mError);
				return;
			case 1:
				Client.passError(mCallback, mError);
				return;
			default:
				Client.acceptError(mCallback, mError);
		}
	}
}
