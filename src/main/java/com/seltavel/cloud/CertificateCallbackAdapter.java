/*
 * Receives both Client certificate callbacks, an imported certificate and a changed list, and
 * forwards each to a static Client handler. Each call passes the session and server response
 * together with the reissue runnable captured at construction, which is the only state the object
 * keeps.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.models.Certificate;
import com.seltavel.cloud.request.LastUpdateResponse;
import com.seltavel.cloud.request.UpdateDateResponse;

import java.util.List;

final class CertificateCallbackAdapter implements Client.ChangedCertificatesHandler, Client.ImportedCertificateHandler {
   private final Runnable val$reissueWorker;

   CertificateCallbackAdapter(Runnable reissueWorker) {
      this.val$reissueWorker = reissueWorker;
   }

   @Override
   public void onCertificateImported(UserSession session, Certificate certificate, UpdateDateResponse response) {
      Client.cacheImportedCertificate(this.val$reissueWorker, session, certificate, response);
   }

   @Override
   public void onCertificatesChanged(UserSession session, List certificates, LastUpdateResponse response) {
      Client.cacheChangedCertificates(this.val$reissueWorker, session, certificates, response);
   }
}
