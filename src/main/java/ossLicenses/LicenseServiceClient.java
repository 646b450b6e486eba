/*
 * Binds to a remote service through the ServiceConnectionClient base. It supplies the interface
 * descriptor, the start action, a minimum version and a factory that wraps the connected binder.
 * getServiceOrNull turns DeadObjectException or IllegalStateException from getService into null,
 * so callers test for null instead of catching exceptions.
 */
package ossLicenses;

import config.ClientConfig;

import common.ServiceConnectionClient;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import client.Callback;
import client.ConnectionFailedListener;

public final class LicenseServiceClient extends ServiceConnectionClient {

    public LicenseServiceProxy getServiceOrNull() {
        LicenseServiceProxy licenseServiceProxy;
        try {
            licenseServiceProxy = (LicenseServiceProxy) getService();
        } catch (DeadObjectException | IllegalStateException e) {
            licenseServiceProxy = null;
        }
        return licenseServiceProxy;
    }

    @Override
    public final int getMinApkVersion() {
        return 12600000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        LicenseServiceProxy licenseServiceProxy;
        // A null binder yields a null interface.
        if (iBinder == null) {
            licenseServiceProxy = null;
        } else {
            // queryLocalInterface returns the object itself when the service runs in the same
            // process; otherwise the remote binder is wrapped in a new LicenseServiceProxy.
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.oss.licenses.IOSSLicenseService");
            licenseServiceProxy = localInterface instanceof LicenseServiceProxy ? (LicenseServiceProxy) localInterface : new LicenseServiceProxy(iBinder);
        }
        return licenseServiceProxy;
    }

    @Override
    public final String getServiceDescriptor() {
        // Must match the descriptor string used in createServiceInterface above.
        return "com.google.android.gms.oss.licenses.IOSSLicenseService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.oss.licenses.service.START";
    }

    /**
     * All arguments go unchanged to the base class.
     */
    public LicenseServiceClient(Context context, Looper looper, int clientId, ClientConfig clientConfig, Callback callback, ConnectionFailedListener connectionFailedListener) {

        super(context, looper, clientId, clientConfig, callback, connectionFailedListener);
    }
}
