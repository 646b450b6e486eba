/*
 * Passes a response, with the captured client and refresh runnable, to Client: mode 0 goes to
 * completeAfterAccountDeletion and any other mode to completeAfterDisconnect.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.BaseResponse;

import java.util.function.Consumer;

final class RunnableConsumer implements Consumer<BaseResponse> {
   // Selects which response handler of the client is called
   private final int mode;
   private final Client val$client;
   private final Runnable val$signerRefresher;

   RunnableConsumer(Client client, Runnable signerRefresher, int mode) {
      this.mode = mode;
      this.val$client = client;
      this.val$signerRefresher = signerRefresher;
   }

   @Override
   public void accept(BaseResponse response) {
      // Only 0 is tested, so every nonzero mode takes the disconnect path.
      switch (this.mode) {
         case 0:
            Client.completeAfterAccountDeletion(this.val$client, this.val$signerRefresher, response);
            return;
         default:
            Client.completeAfterDisconnect(this.val$client, this.val$signerRefresher, response);
            return;
      }
   }
}
