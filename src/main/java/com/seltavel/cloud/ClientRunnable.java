/*
 * Defers one of two device-proof steps with its captured client, user info, user id, request code
 * and callbacks. Mode 0 runs Client.onDeviceProofCompleted and any other mode runs
 * Client.onDeviceProofRetried. Both receive the same arguments in the same order, so only mode
 * decides which step runs.
 */
package com.seltavel.cloud;

import java.util.function.Consumer;

public final class ClientRunnable implements Runnable {

  public final int mode;
  public final Client client;
  public final AcquiredUserInfo userInfo;
  public final String userId;
  public final int requestCode;
  public final Consumer successCallback;
  public final Consumer failureCallback;

  public ClientRunnable(Client client, AcquiredUserInfo userInfo, String userId, int requestCode,
      Consumer successCallback, Consumer failureCallback, int mode) {
    this.mode = mode;
    this.client = client;
    this.userInfo = userInfo;
    this.userId = userId;
    this.requestCode = requestCode;
    this.successCallback = successCallback;
    this.failureCallback = failureCallback;
  }

  @Override
  public final void run() {
    switch (this.mode) {

      case 0 :
        Client.onDeviceProofCompleted(this.client, this.userInfo, this.userId, this.requestCode, this.successCallback, this.failureCallback);
        return;

      default :
        Client.onDeviceProofRetried(this.client, this.userInfo, this.userId, this.requestCode, this.successCallback, this.failureCallback);
        return;

    }
  }
}
