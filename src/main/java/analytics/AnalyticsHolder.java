/*
 * Lazily creates one FirebaseAnalytics object for the default FirebaseApp and returns it to
 * callers such as the AppUtils event helpers.
 */
package analytics;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public abstract class AnalyticsHolder {
    public static volatile FirebaseAnalytics instance;
    public static final Object lock = new Object();

    public static final FirebaseAnalytics getAnalytics() {
        if (instance == null) {
            synchronized (lock) {
                // Checked again under the lock so two threads that both saw null build only one
                // instance; volatile makes the write visible to the unlocked first check.
                if (instance == null) {
                    FirebaseApp firebaseApp = FirebaseApp.getInstance();
                    instance = FirebaseAnalytics.getInstance(firebaseApp.getApplicationContext());
                }
            }
        }
        FirebaseAnalytics firebaseAnalytics = instance;
        Intrinsics.checkNotNull(firebaseAnalytics);
        return firebaseAnalytics;
    }
}
