package app.connection;

import common.NullChecks;
import common.UntrackedServiceConnection;

import packages.PackageInfoLookup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class ServiceConnectionTracker {
    public static final Object lock = new Object();
    public static volatile ServiceConnectionTracker instance;
    public final ConcurrentHashMap bindings = new ConcurrentHashMap();

    public static ServiceConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ServiceConnectionTracker();
                }
            }
        }
        ServiceConnectionTracker i = instance;
        NullChecks.checkNotNull(i);
        return i;
    }

    public final boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int i) {
        return bindServiceInternal(context, context.getClass().getName(), intent, serviceConnection, i, null);
    }

    public final void unbindService(Context context, ServiceConnection serviceConnection) {
        if (serviceConnection instanceof UntrackedServiceConnection || !this.bindings.containsKey(serviceConnection)) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
            }
        } else {
            try {
                ServiceConnection serviceConnection2 = (ServiceConnection) this.bindings.get(serviceConnection);
                try {
                    context.unbindService(serviceConnection2);
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused2) {
                }
            } finally {
                this.bindings.remove(serviceConnection);
            }
        }
    }

    public final boolean bindServiceInternal(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        Executor executor2;
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                if ((PackageInfoLookup.from(context).getApplicationInfo(0, packageName).flags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        boolean z = serviceConnection instanceof UntrackedServiceConnection;
        Executor executor3 = executor;
        if (z) {
            if (executor == null) {
                executor3 = null;
            }
            if (!(Build.VERSION.SDK_INT >= 29 && executor3 != null ? 
                    context.bindService(intent, i, executor3, serviceConnection) : 
                    context.bindService(intent, serviceConnection, i))) {
                return false;
            }
            return true;
        }
        ConcurrentHashMap concurrentHashMap = this.bindings;
        ServiceConnection serviceConnection2 = (ServiceConnection) concurrentHashMap.putIfAbsent(serviceConnection, serviceConnection);
        if (serviceConnection2 != null && serviceConnection != serviceConnection2) {
            Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, str, intent.getAction()));
        }
        boolean b = false;
        try {
            if (executor == null) {
                executor2 = null;
            } else {
                executor2 = executor;
            }
            if (Build.VERSION.SDK_INT >= 29 && executor2 != null) {
                b = context.bindService(intent, i, executor2, serviceConnection);
            } else {
                b = context.bindService(intent, serviceConnection, i);
            }
        } finally {
            if (!b) {
                concurrentHashMap.remove(serviceConnection, serviceConnection);
            }
        }
        return b;
    }
}
