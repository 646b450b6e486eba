/*
 * Holds a user's id, device id, signing keys, a numeric state and an authenticated flag, and
 * exposes one process-wide instance. getInstance creates an empty session lazily with
 * double-checked locking on the volatile field. setAsInstance swaps in another session under the
 * same lock.
 */
package com.seltavel.cloud;

import java.util.Optional;

public class UserSession {

  public static volatile UserSession instance;

  public static UserSession getInstance() {
    if (instance == null) {
      synchronized (UserSession.class) {

        if (instance == null)
          instance = new UserSession();
      }
    }

    return instance;
  }

  public boolean isActive() {
    int state = this.state;
    // States 2 and 3 count as active, while isDone accepts only 3.
    return state == 2 || state == 3;
  }

  public static boolean hasData(byte[] data) {
    return data.length > 0;
  }

  /**
   * Null or empty data returns null without signing; otherwise signer must be set, as isReady
   * checks, or the call throws NullPointerException.
   */
  public byte[] sign(byte[] data) {
    return Optional.ofNullable(data)
      .filter(UserSession::hasData)
      .map(d -> this.signer.sign(d))
      .orElse(null);
  }

  public final String userId;

  public final String deviceId;

  public final SigningKeys signer;

  public int state;

  public boolean authenticated;

  public UserSession() {
    this.userId = null;
    this.deviceId = null;
    this.signer = null;
    this.state = 1;
    this.authenticated = false;
  }

  public UserSession(String userId,
                     String deviceId,
                     SigningKeys signer,
                     int state,
                     boolean authenticated) {
    this.userId = userId;
    this.deviceId = deviceId;
    this.signer = signer;
    this.state = state;
    this.authenticated = authenticated;
  }

  public boolean isDone() {
    return this.state == 3;
  }

  public boolean isReady() {
    return (this.userId != null &&
      this.deviceId != null &&
      this.signer != null);
  }

  public UserSession setAsInstance() {
    synchronized (UserSession.class) {
      instance = this;
      return this;
    }
  }
}
