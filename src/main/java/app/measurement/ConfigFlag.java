/*
 * Holds one configuration flag: a name, a default, an optional supplier and a cached value.
 * getValue picks a value in priority order. Off the main thread it first refreshes the cache of
 * every flag in FlagRegistry.flags, then asks this flag's own supplier.
 */
package app.measurement;

import java.util.List;

public final class ConfigFlag {
    public final String flagName;
    public final Object defaultValue;
    public final ValueSupplier supplier;
    public final Object cacheLock;
    /**
     * Written under the shared static lock during a refresh; null means no refreshed value, so
     * main-thread reads fall back to defaultValue.
     */
    public volatile Object cachedValue;
    public static final Object lock = new Object();

    public ConfigFlag(String name, Object defaultValue, ValueSupplier supplier) {
        this.cacheLock = new Object();
        this.cachedValue = null;
        this.flagName = name;
        this.defaultValue = defaultValue;
        this.supplier = supplier;
    }

    public final Object getValue(Object overrideValue) {
        synchronized (this.cacheLock) {

        }
        // override value has highest priority over default value and cached value
        if (overrideValue != null) return overrideValue;
        // Without a FlagContext.context no supplier or cache is consulted.
        if (FlagContext.context == null) {
            return this.defaultValue;
        }
        Object object = lock;
        synchronized (object) {
            // On the main thread only the cache is read, e.g. cachedValue null with default 5
            // returns 5.
            if (util.ListenerHelper.isMainThread()) {
                return this.cachedValue == null ? this.defaultValue : this.cachedValue;
            }
        }
        try {
            List<ConfigFlag> list;
            for (ConfigFlag ep : list = (List<ConfigFlag>) FlagRegistry.flags) {
                if (util.ListenerHelper.isMainThread()) {
                    throw new IllegalStateException("Refreshing flag cache must be done on a worker thread.");
                }
                // A missing supplier, or one throwing IllegalStateException, leaves null in that
                // flag's cache and clears any earlier cached value.
                Object obj = null;
                try {
                    ValueSupplier vsSupplier = ep.supplier;
                    if (vsSupplier != null) obj = vsSupplier.get();
                } catch (IllegalStateException illegalStateException) {
                }
                Object object2 = lock;
                synchronized (object2) {
                    ep.cachedValue = obj;
                }
            }
        } catch (SecurityException securityException) {

        }
        // After the refresh, the result comes from a fresh supplier call rather than the cache; a
        // failure falls back to defaultValue.
        ValueSupplier vsSupplier = this.supplier;
        if (vsSupplier != null) {
            try {
                return vsSupplier.get();
            } catch (SecurityException securityException) {

            } catch (IllegalStateException illegalStateException) {

            }
        }
        return this.defaultValue;
    }
}
