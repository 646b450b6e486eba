/*
 * Wraps the ApiClient queue and turns its head entry into a PendingOperation without removing it.
 * An empty head or a malformed entry yields null.
 */
package app.messaging.token;

import android.text.TextUtils;

import app.prefs.ApiClient;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.regex.Pattern;

public final class TokenStore {

 public static WeakReference<TokenStore> cachedStore;
 public ApiClient store;

 public final synchronized PendingOperation readTokenPair() {
  ApiClient queueStore = this.store;
  String entry;
  synchronized ((ArrayDeque) queueStore.queue) {
   entry = (String) ((ArrayDeque) queueStore.queue).peek();
  }
  Pattern pattern = PendingOperation.NAME_PATTERN;
  PendingOperation operation = null;
  if (!TextUtils.isEmpty(entry)) {
   // Entries are stored as two parts joined by "!"
   String[] parts = entry.split("!", -1);
   // Limit -1 keeps trailing empty parts: "a!b" gives ("a","b"), "a!" gives ("a",""), and "a!b!c"
   // gives null.
   if (parts.length == 2) {
    operation = new PendingOperation(parts[0], parts[1]);
   }
  }
  return operation;
 }
}
