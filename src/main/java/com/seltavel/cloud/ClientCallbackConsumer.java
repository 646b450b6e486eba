/*
 * Packs the arguments for three Client callbacks into one BiConsumer and picks the callback by
 * mode. The five-argument constructor fixes mode 0 and sends the two strings, with the captured
 * client, user info, request and callbacks, to onUpdatedConditionsAccepted. The six-argument
 * constructor takes its mode and captures a path, an issuer DN, a data object and credential
 * callbacks. Mode 1 casts the data to ISecureData for getFromCacheOnError, and any other mode
 * casts it to String for exportFromCacheOnError; both also receive a session and an exception.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.ConnectionSettingsResponse;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

final class ClientCallbackConsumer implements BiConsumer {
   // 0 receives two strings for a user info request; 1 and 2 receive a session or an error
   private final int mode;
   private final Client val$this_;
   private final AcquiredUserInfo val$userInfo;
   private final ConnectionSettingsResponse val$request;
   private final Consumer val$onSuccess;
   private final Consumer val$onFailure;
   private final String[] val$path;
   private final String val$issuerDN;
   private final Object val$data;
   private final BiConsumer val$onCredentialsSuccess;
   private final Consumer val$onCredentialsFailure;

   ClientCallbackConsumer(
      Client client,
      AcquiredUserInfo userInfo,
      ConnectionSettingsResponse request,
      Consumer onSuccess,
      Consumer onFailure
   ) {
      this.mode = 0;
      this.val$this_ = client;
      this.val$userInfo = userInfo;
      this.val$request = request;
      this.val$onSuccess = onSuccess;
      this.val$onFailure = onFailure;
      this.val$path = null;
      this.val$issuerDN = null;
      this.val$data = null;
      this.val$onCredentialsSuccess = null;
      this.val$onCredentialsFailure = null;
   }

   /**
    * The mode passed here should be nonzero, because mode 0 reads the client, user info and
    * request, which this constructor sets to null.
    */
   ClientCallbackConsumer(
      String[] path,
      String issuerDN,
      Object data,
      BiConsumer onCredentialsSuccess,
      Consumer onCredentialsFailure,
      int mode
   ) {
      this.mode = mode;
      this.val$this_ = null;
      this.val$userInfo = null;
      this.val$request = null;
      this.val$onSuccess = null;
      this.val$onFailure = null;
      this.val$path = path;
      this.val$issuerDN = issuerDN;
      this.val$data = data;
      this.val$onCredentialsSuccess = onCredentialsSuccess;
      this.val$onCredentialsFailure = onCredentialsFailure;
   }

   @Override
   public void accept(Object first, Object second) {
      // The arguments are cast without checks, so other types throw ClassCastException, while null
      // passes through every cast.
      switch (this.mode) {
         case 0:
            Client.onUpdatedConditionsAccepted(
               this.val$this_,
               this.val$userInfo,
               this.val$request,
               this.val$onSuccess,
               this.val$onFailure,
               (String) first,
               (String) second
            );
            return;
         case 1:
            Client.getFromCacheOnError(
               this.val$path,
               this.val$issuerDN,
               (ISecureData) this.val$data,
               this.val$onCredentialsSuccess,
               this.val$onCredentialsFailure,
               (UserSession) first,
               (Exception) second
            );
            return;
         default:
            Client.exportFromCacheOnError(
               this.val$path,
               this.val$issuerDN,
               (String) this.val$data,
               this.val$onCredentialsSuccess,
               this.val$onCredentialsFailure,
               (UserSession) first,
               (Exception) second
            );
            return;
      }
   }
}
