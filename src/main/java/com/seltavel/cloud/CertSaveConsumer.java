/*
 * Captures everything needed to upload an imported certificate. When called with a user session
 * and a registration-info response, it passes the captured values, followed by those two
 * arguments, to Client.uploadImportedCertificate.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.models.CertificateInfo;
import com.seltavel.cloud.request.RegisterInfoResponse;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class CertSaveConsumer implements BiConsumer {

  public final String userId;
  public final String deviceId;
  /**
   * The key arrays are stored by reference, so changes the caller makes to them before accept runs
   * are seen by the upload.
   */
  public final byte[] publicKey;
  public final byte[] privateKey;
  public final Consumer callback;
  public final CertificateInfo certificate;
  public final byte[] encryptedPublicKey;
  public final byte[] encryptedPrivateKey;
  public final CertificateCallbackAdapter session;

  public CertSaveConsumer(String userId, String deviceId, byte[] publicKey, byte[] privateKey, Consumer callback,
      CertificateInfo certificate, byte[] encryptedPublicKey, byte[] encryptedPrivateKey, CertificateCallbackAdapter session) {
    this.userId = userId;
    this.deviceId = deviceId;
    this.publicKey = publicKey;
    this.privateKey = privateKey;
    this.callback = callback;
    this.certificate = certificate;
    this.encryptedPublicKey = encryptedPublicKey;
    this.encryptedPrivateKey = encryptedPrivateKey;
    this.session = session;
  }

  @Override
  public final void accept(final Object userSession, final Object registerInfoResponse) {
    UserSession userSession2 = (UserSession) userSession;
    RegisterInfoResponse response2 = (RegisterInfoResponse) registerInfoResponse;
    Client.uploadImportedCertificate(this.userId,
      this.deviceId,
      this.publicKey,
      this.privateKey,
      this.callback,
      this.certificate,
      this.encryptedPublicKey,
      this.encryptedPrivateKey,
      this.session,
      userSession2,
      response2);
  }
}
