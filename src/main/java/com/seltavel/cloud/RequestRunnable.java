package com.seltavel.cloud;

import java.util.function.Consumer;

/**
 * Runs the {@link Client} handler chosen by {@code selector} with a {@link UserSession} and a
 * {@link java.util.function.Consumer consumer}.
 */
public final class RequestRunnable implements Runnable {
	/**
	 * 0 deliverSession, 1 deliverSessionUpdate, any other value deliverSessionResult.
	 */
	public final int selector;
	public final Consumer mCallback;
	public final UserSession mRequest;

	/**
	 * The selector comes first here, unlike most sibling classes, which take it last.
	 */
	public RequestRunnable(int selector, UserSession request, Consumer callback) {
		this.selector = selector;
		mCallback = callback;
		mRequest = request;
	}

	@Override
	public final void run() {
		switch (selector) {
			case 0:
				Client.deliverSession(mCallback, mRequest);
				return;
			case 1:
				Client.acceptSession(mCallback, mRequest);
				return;
			default:
				Client.passSession(mCallback, mRequest);
		}
	}
}
