/*
 * Defers a user-proof completion or retry to a later run. It hands Client the stored PIN length,
 * user info, client, name, phone number, both callbacks and the auto-connect flag.
 */
package com.seltavel.cloud;

import java.util.function.Consumer;

/**
 * Runs the {@link Client} handler chosen by {@code selector} with the stored user info, strings and callbacks.
 */
public final class LoginRunnable implements Runnable {
	public final int selector;
	public final Client client;
	public final AcquiredUserInfo mUserInfo;
	public final boolean mAutoConnect;
	public final String mName;
	public final String mPhoneNumber;
	public final int pinLength;
	public final Consumer mSuccessCallback;
	public final Consumer mErrorCallback;

	public LoginRunnable(Client client, AcquiredUserInfo userInfo, boolean autoConnect, String name, String phoneNumber, int pinLength, Consumer successCallback, Consumer errorCallback, int selector) {
		this.selector = selector;
		this.client = client;
		mUserInfo = userInfo;
		mAutoConnect = autoConnect;
		mName = name;
		mPhoneNumber = phoneNumber;
		this.pinLength = pinLength;
		mSuccessCallback = successCallback;
		mErrorCallback = errorCallback;
	}

	@Override
	public final void run() {
		// Only 0 runs the completion handler; any other value runs the retry handler with the same
		// arguments.
		switch (selector) {
			case 0:
				// The argument order differs from the constructor's: pinLength comes first and
				// autoConnect last, so keep both sides aligned when either signature changes.
				Client.onUserProofCompleted(this.pinLength, mUserInfo, client, mName, mPhoneNumber, mSuccessCallback, mErrorCallback, mAutoConnect);
				return;
			default:
				Client.onUserProofRetried(this.pinLength, mUserInfo, client, mName, mPhoneNumber, mSuccessCallback, mErrorCallback, mAutoConnect);
		}
	}
}
