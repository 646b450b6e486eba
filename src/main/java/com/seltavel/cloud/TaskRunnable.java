/*
 * Runs one deferred Client step chosen by mode, casting its loosely typed fields at run time. Mode
 * 0 passes the client, user info, a reason and a BiConsumer to onAskConditionsOfUse. Any other
 * mode passes the client, a session and two consumers to onSessionWebProofRetry.
 */
package com.seltavel.cloud;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

final class TaskRunnable implements Runnable {
   // 0 acknowledges the conditions of use, any other value runs with a user session
   private final int mode;
   private final Client val$client;
   private final Object val$target;
   private final Object val$argument;
   private final Object val$callback;

   TaskRunnable(Client client, Object target, Object argument, Object callback, int mode) {
      this.mode = mode;
      this.val$client = client;
      this.val$target = target;
      this.val$argument = argument;
      this.val$callback = callback;
   }

   @Override
   public void run() {
      // A target or argument of the wrong type throws ClassCastException when the task runs, not
      // when it is constructed.
      switch (this.mode) {
         case 0:
            Client.onAskConditionsOfUse(
               this.val$client,
               (AcquiredUserInfo) this.val$target,
               (AcknowledgeConditionsOfUseReason) this.val$argument,
               (BiConsumer) this.val$callback
            );
            return;
         default:
            Client.onSessionWebProofRetry(
               this.val$client, (UserSession) this.val$target, (Consumer) this.val$argument, (Consumer) this.val$callback
            );
            return;
      }
   }
}
