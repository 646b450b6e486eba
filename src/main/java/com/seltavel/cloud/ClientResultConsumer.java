/*
 * Bridges a phone-number proof response into Client, forwarding it with the stored client, session
 * and success and error consumers. The selector picks the V2 mobile handler or the web handler,
 * and both receive the same stored arguments.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.PhoneNumberProofResponse;
import com.seltavel.cloud.request.PhoneNumberProofV2Response;

import java.util.function.Consumer;

/**
 * Passes a phone number proof response to the {@link Client} handler chosen by {@code selector}.
 */
public final class ClientResultConsumer implements Consumer {
	public final int selector;
	public final Client client;
	public final Consumer mSuccessCallback;
	public final UserSession mRequest;
	public final Consumer mErrorCallback;

	public ClientResultConsumer(Client client, Consumer successCallback, UserSession request, Consumer errorCallback, int selector) {
		this.selector = selector;
		this.client = client;
		mSuccessCallback = successCallback;
		mRequest = request;
		mErrorCallback = errorCallback;
	}

	@Override
	public final void accept(Object obj) {
		// Only 0 expects a PhoneNumberProofV2Response; any other value casts to
		// PhoneNumberProofResponse, so a response of the wrong type for the chosen selector throws
		// ClassCastException before the handler runs.
		switch (selector) {
			case 0:
				PhoneNumberProofV2Response response = (PhoneNumberProofV2Response) obj;
				Consumer successCallback = mSuccessCallback;
				UserSession request = mRequest;
				Client.onSessionMobileProofRequested(client, successCallback, request, mErrorCallback, response);
				return;
			default:
				PhoneNumberProofResponse response2 = (PhoneNumberProofResponse) obj;
				Consumer successCallback2 = mSuccessCallback;
				UserSession request2 = mRequest;
				Client.onSessionWebProofRequested(client, successCallback2, request2, mErrorCallback, response2);
		}
	}

}
