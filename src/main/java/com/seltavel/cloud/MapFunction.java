/*
 * Turns a map of cached values into the result of one of two Client decrypt methods, picked by
 * mode. Both methods receive the path, issuer DN, error and result holders and ASP result captured
 * at construction.
 */
package com.seltavel.cloud;

import java.util.Map;
import java.util.function.Function;

final class MapFunction implements Function {
   // Selects which result map handler of the client is called
   private final int mode;
   private final String[] val$path;
   private final String val$issuerDN;
   private final Holder val$errorHolder;
   private final ISecureData val$aspResult;
   private final Holder val$resultHolder;

   MapFunction(String[] path, String issuerDN, Holder errorHolder, ISecureData aspResult, Holder resultHolder, int mode) {
      this.mode = mode;
      this.val$path = path;
      this.val$issuerDN = issuerDN;
      this.val$errorHolder = errorHolder;
      this.val$aspResult = aspResult;
      this.val$resultHolder = resultHolder;
   }

   @Override
   public Object apply(Object values) {
      // Mode 0 calls decryptCachedCertificates and every other mode calls decryptFromCache. The
      // argument is cast to Map, so any other type throws ClassCastException.
      switch (this.mode) {
         case 0: {
            Map map = (Map) values;
            return Client.decryptCachedCertificates(
               this.val$path, this.val$issuerDN, this.val$errorHolder, this.val$aspResult, this.val$resultHolder, map
            );
         }
         default: {
            Map map = (Map) values;
            return Client.decryptFromCache(
               this.val$path, this.val$issuerDN, this.val$errorHolder, this.val$aspResult, this.val$resultHolder, map
            );
         }
      }
   }
}
