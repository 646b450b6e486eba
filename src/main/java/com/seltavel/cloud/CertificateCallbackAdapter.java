package com.seltavel.cloud;

import com.seltavel.cloud.models.Certificate;
import com.seltavel.cloud.request.LastUpdateResponse;
import com.seltavel.cloud.request.UpdateDateResponse;

import java.util.List;

/**
 * One adapter serves both the single-certificate and the list callback, passing the same reissue
 * worker to each.
 */
final class CertificateCallbackAdapter implements Client.CertificateListAction, Client.CertificateAction {
   private final Runnable val$reissueWorker;

   CertificateCallbackAdapter(Runnable reissueWorker) {
      this.val$reissueWorker = reissueWorker;
   }

   @Override
   public void onCertificate(UserSession session, Certificate certificate, UpdateDateResponse response) {
      Client.onCertificateUpdated(this.val$reissueWorker, session, certificate, response);
   }

   @Override
   public void onCertificateList(UserSession session, List certificates, LastUpdateResponse response) {
      Client.onCertificateListUpdated(this.val$reissueWorker, session, certificates, response);
   }
}
