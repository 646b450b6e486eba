/*
 * Forwards two strings to Client.onConditionsAcknowledged, together with the client, user info,
 * auto-acquiring flag, index and ASP settings callbacks captured at construction.
 */
package com.seltavel.cloud;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

final class CredentialConsumer implements BiConsumer<String, String> {
   private final Consumer val$onASPSettingsSuccess;
   private final Consumer val$onASPSettingsFailure;
   private final Client val$client;
   private final int val$index;
   private final boolean val$autoAcquiring;
   private final AcquiredUserInfo val$userInfo;

   CredentialConsumer(
      Client client,
      AcquiredUserInfo userInfo,
      boolean autoAcquiring,
      int index,
      Consumer onASPSettingsSuccess,
      Consumer onASPSettingsFailure
   ) {
      this.val$client = client;
      this.val$userInfo = userInfo;
      this.val$autoAcquiring = autoAcquiring;
      this.val$index = index;
      this.val$onASPSettingsSuccess = onASPSettingsSuccess;
      this.val$onASPSettingsFailure = onASPSettingsFailure;
   }

   /**
    * The target method takes its arguments in a different order from the constructor: index first,
    * then user info and client, then the two strings, and autoAcquiring last.
    */
   public void accept(String first, String second) {
      Client.onConditionsAcknowledged(
         this.val$index,
         this.val$userInfo,
         this.val$client,
         first,
         second,
         this.val$onASPSettingsSuccess,
         this.val$onASPSettingsFailure,
         this.val$autoAcquiring
      );
   }
}
