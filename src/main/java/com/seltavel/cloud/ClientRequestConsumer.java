/*
 * Turns a session and a certificates response into a call to Client.changeCertificatePins. The
 * call also carries the issuer DNs, PIN, error consumer and callback adapter captured at
 * construction, and every call receives those same values.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.CertificatesResponse;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

final class ClientRequestConsumer implements BiConsumer<UserSession, CertificatesResponse> {
   final String val$issuerDNs;
   final String val$pin;
   final Consumer val$onError;
   final CertificateCallbackAdapter val$callbackAdapter;

   ClientRequestConsumer(String issuerDNs, String pin, Consumer onError, CertificateCallbackAdapter callbackAdapter) {
      this.val$issuerDNs = issuerDNs;
      this.val$pin = pin;
      this.val$onError = onError;
      this.val$callbackAdapter = callbackAdapter;
   }

   public void accept(UserSession session, CertificatesResponse response) {
      Client.changeCertificatePins(
         this.val$issuerDNs, this.val$pin, this.val$onError, this.val$callbackAdapter, session, response
      );
   }
}
