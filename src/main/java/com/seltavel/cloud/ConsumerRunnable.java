package com.seltavel.cloud;

import java.util.function.Consumer;

/**
 * Runs the {@link Client} handler chosen by {@code selector} with a {@link java.util.function.Consumer consumer}.
 */
public final class ConsumerRunnable implements Runnable {
	/**
	 * 0 runs acceptNull, 1 runs completeWithNull, any other value runs finishWithNull.
	 */
	public final int selector;
	public final Consumer mConsumer;

	public ConsumerRunnable(Consumer consumer, int selector) {
		this.selector = selector;
		mConsumer = consumer;
	}

	@Override
	public final void run() {
		// Used to post a null-valued completion to the consumer as a Runnable.
		switch (selector) {
			case 0:
				Client.acceptNull(mConsumer);
				return;
			case 1:
				Client.passNull(mConsumer);
				return;
			default:
				Client.deliverNull(mConsumer);
		}
	}
}
