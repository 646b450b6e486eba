/*
 * Builds, when called, a ServerMode around a shared TokenStore together with the messaging
 * instance, metadata, callback, context and executor given at construction. The store is cached
 * for the whole process through a weak reference in TokenStore.cachedStore, guarded by the
 * TokenStore class lock, so concurrent calls reuse one store until it is garbage collected, after
 * which the next call builds a fresh one.
 */
package app.messaging.token;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.ApiClient;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class TokenLoadTask implements Callable {
    /**
     * Captured once and passed unchanged into each ServerMode that call creates.
     */
    public final Context context;
    public final ScheduledThreadPoolExecutor executor;
    public final FirebaseMessaging messaging;
    public final AppMetadata taskSource;
    public final TaskResultHolder callback;

    public TokenLoadTask(Context context, ScheduledThreadPoolExecutor executor, FirebaseMessaging messaging, AppMetadata taskSource, TaskResultHolder callback) {
        this.context = context;
        this.executor = executor;
        this.messaging = messaging;
        this.taskSource = taskSource;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        Context context = this.context;
        ScheduledThreadPoolExecutor executor = this.executor;
        FirebaseMessaging messaging = this.messaging;
        AppMetadata taskSource = this.taskSource;
        TaskResultHolder callback = this.callback;
        TokenStore tokenStore;
        // Reuse the cached store while it is still reachable
        synchronized (TokenStore.class) {
            // cachedStore is null before the first call, and get() returns null once the store was
            // collected; both cases fall through to building a new store.
            Reference cached = TokenStore.cachedStore;
            if (cached != null) {
                tokenStore = (TokenStore) cached.get();
            } else {
                tokenStore = null;
            }
            if (tokenStore == null) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                tokenStore = new TokenStore();
                // Assigned under the new store's own monitor, the same lock its synchronized
                // readTokenPair takes.
                synchronized (tokenStore) {
                    tokenStore.store = ApiClient.create(sharedPreferences, executor);
                }
                // Only a weak reference is cached, so the cache alone does not keep the store
                // alive.
                TokenStore.cachedStore = new WeakReference<>(tokenStore);
            }
        }
        return new ServerMode(messaging, taskSource, tokenStore, callback, context, executor);
    }
}
