/*
 * Sends one server response to one of two Client handlers, and the constructor used fixes which
 * one. The constructor taking the two session lists, the connection settings callback, the session
 * and the certificate list action sets mode 0, and accept casts the response to
 * PinFailCountResponse for submitChangedPins. The constructor taking the client, user info,
 * request and two callbacks sets mode 1, and accept casts the response to BaseResponse for
 * onConditionsUpdated.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.BaseResponse;
import com.seltavel.cloud.request.PinFailCountResponse;
import com.seltavel.cloud.request.ConnectionSettingsResponse;

import java.util.ArrayList;
import java.util.function.Consumer;

final class ResponseConsumer implements Consumer {
   // 0 handles a pin fail count response, 1 handles the response to a user info request
   private final int mode;
   private final ArrayList val$registerSessionSuccess;
   private final ArrayList val$registerSessionFailure;
   private final Consumer val$onConnectionSettingsSuccess;
   private final UserSession val$userSession;
   private final Client.ChangedCertificatesHandler val$certificateListAction;
   private final Client val$client;
   private final AcquiredUserInfo val$userInfo;
   private final ConnectionSettingsResponse val$request;
   private final Consumer val$onSuccess;
   private final Consumer val$onFailure;

   ResponseConsumer(
      Client client,
      AcquiredUserInfo userInfo,
      ConnectionSettingsResponse request,
      Consumer onSuccess,
      Consumer onFailure
   ) {
      // Fields that only the other mode uses are set to null, so each instance carries just its
      // own arguments.
      this.mode = 1;
      this.val$registerSessionSuccess = null;
      this.val$registerSessionFailure = null;
      this.val$onConnectionSettingsSuccess = null;
      this.val$userSession = null;
      this.val$certificateListAction = null;
      this.val$client = client;
      this.val$userInfo = userInfo;
      this.val$request = request;
      this.val$onSuccess = onSuccess;
      this.val$onFailure = onFailure;
   }

   ResponseConsumer(
      ArrayList registerSessionSuccess,
      ArrayList registerSessionFailure,
      Consumer onConnectionSettingsSuccess,
      UserSession userSession,
      Client.ChangedCertificatesHandler certificateListAction
   ) {
      this.mode = 0;
      this.val$registerSessionSuccess = registerSessionSuccess;
      this.val$registerSessionFailure = registerSessionFailure;
      this.val$onConnectionSettingsSuccess = onConnectionSettingsSuccess;
      this.val$userSession = userSession;
      this.val$certificateListAction = certificateListAction;
      this.val$client = null;
      this.val$userInfo = null;
      this.val$request = null;
      this.val$onSuccess = null;
      this.val$onFailure = null;
   }

   @Override
   public void accept(Object response) {
      // The constructors set only 0 or 1, so the default branch serves mode 1. A response of the
      // wrong type throws ClassCastException at the cast.
      switch (this.mode) {
         case 0:
            Client.submitChangedPins(
               this.val$registerSessionSuccess,
               this.val$registerSessionFailure,
               this.val$onConnectionSettingsSuccess,
               this.val$userSession,
               this.val$certificateListAction,
               (PinFailCountResponse) response
            );
            return;
         default:
            Client.onConditionsUpdated(
               this.val$client,
               this.val$userInfo,
               this.val$request,
               this.val$onSuccess,
               this.val$onFailure,
               (BaseResponse) response
            );
            return;
      }
   }
}
