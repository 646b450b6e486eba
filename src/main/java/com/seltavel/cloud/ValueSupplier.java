/*
 * Supplies a value chosen by mode: 0 from Client.loadStoredSession, 1 from
 * Client.loadSavedSession, 2 from IncorrectPasscodeException.emptyPinFailCounts, and any other
 * from CredentialStore.emptyBytes. Each get() calls its source again rather than reusing a value.
 */
package com.seltavel.cloud;

import java.util.function.Supplier;

final class ValueSupplier implements Supplier {
   // Selects which value is supplied
   private final int mode;

   ValueSupplier(int mode) {
      this.mode = mode;
   }

   @Override
   public Object get() {
      Object value;
      switch(this.mode) {
      case 0:
         value = Client.loadStoredSession();
         break;
      case 1:
         value = Client.loadSavedSession();
         break;
      case 2:
         value = IncorrectPasscodeException.emptyPinFailCounts();
         break;
      default:
         value = CredentialStore.emptyBytes();
      }

      return value;
   }
}
