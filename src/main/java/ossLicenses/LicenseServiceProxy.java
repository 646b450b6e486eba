package ossLicenses;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class LicenseServiceProxy implements IInterface {

    public final IBinder binder;

    // Sends the request to the remote service and returns the reply; the request parcel is always recycled.
    public Parcel transactAndRead(Parcel parcel, int code) throws RemoteException {

        // The caller owns the returned reply and must recycle it; on a runtime failure it is
        // recycled here before rethrowing.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, parcel, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, so callers see service
            // errors as local exceptions.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();

            throw e;
        } finally {
            parcel.recycle();
        }

        return reply;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public LicenseServiceProxy(IBinder iBinder) {
        binder = iBinder;
    }
}
