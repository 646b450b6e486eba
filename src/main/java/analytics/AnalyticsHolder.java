package analytics;

import a3.FirebaseApp;

import com.google.firebase.analytics.FirebaseAnalytics;

import p4.Intrinsics;

/**
 * Holds one shared analytics instance, created on first use.
 */
public abstract class AnalyticsHolder {
    public static volatile FirebaseAnalytics instance;
    public static final Object lock = new Object();

    public static final FirebaseAnalytics getAnalytics() {
        // Double-checked locking: the volatile field lets later callers skip the lock once it is
        // set.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    FirebaseApp firebaseApp = FirebaseApp.c();
                    firebaseApp.a();
                    instance = FirebaseAnalytics.getInstance(firebaseApp.a);
                }
            }
        }
        FirebaseAnalytics firebaseAnalytics = instance;
        Intrinsics.c(firebaseAnalytics);
        return firebaseAnalytics;
    }
}
