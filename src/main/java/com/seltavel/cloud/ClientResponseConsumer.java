/*
 * Wraps the state of a phone-number proof request so that, when the response arrives, it is handed
 * with that state to the matching Client handler. Kind 0 expects a PhoneNumberProofV2Response and
 * calls onUserMobileProofRequested; any other kind expects a PhoneNumberProofResponse and calls
 * onUserWebProofRequested. Both handlers receive the captured fields in the same order, followed
 * by the response.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.PhoneNumberProofResponse;
import com.seltavel.cloud.request.PhoneNumberProofV2Response;

import java.util.function.Consumer;

public final class ClientResponseConsumer implements Consumer {

  public final int kind;
  public final Client client;
  public final String userId;
  public final AcquiredUserInfo userInfo;
  public final int requestCode;
  public final Consumer successCallback;
  public final Consumer failureCallback;
  public final boolean flag;
  public final String extraA;
  public final String extraB;

  public ClientResponseConsumer(Client client, String userId, AcquiredUserInfo userInfo, int requestCode,
      Consumer successCallback, Consumer failureCallback, boolean flag, String extraA, String extraB, int kind) {
    this.kind = kind;
    this.client = client;
    this.userId = userId;
    this.userInfo = userInfo;
    this.requestCode = requestCode;
    this.successCallback = successCallback;
    this.failureCallback = failureCallback;
    this.flag = flag;
    this.extraA = extraA;
    this.extraB = extraB;
  }

  @Override
  public final void accept(Object o) {
    switch (this.kind) {

      case 0 : {
        // A response of the other type fails here with ClassCastException, so kind must match the
        // request that produced the response.
        PhoneNumberProofV2Response response = (PhoneNumberProofV2Response) o;
        Client.onUserMobileProofRequested(client, userId, userInfo, requestCode, successCallback, failureCallback, flag, extraA, extraB, response);
        return;
      }

      default : {
        PhoneNumberProofResponse response = (PhoneNumberProofResponse) o;
        Client.onUserWebProofRequested(client, userId, userInfo, requestCode, successCallback, failureCallback, flag, extraA, extraB, response);
        return;
      }
    }
  }
}
