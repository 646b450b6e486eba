/*
 * Binder base class with two modes. Built with a descriptor, it hands transactions to a subclass
 * through handleTransaction; built without one, it parses a fixed set of codes itself. In both
 * modes, codes above the last user transaction go first to Binder's own handling, and the
 * interface token is enforced for the rest. The mode is fixed by the constructor that was called.
 */
package ipc;

import T1.r_2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import p2.d_2;
import p2.e_2;

public abstract class ServiceStub extends Binder implements IInterface {
    /**
     * 0 when built with a descriptor, 1 when built without; it never changes afterwards.
     */
    public final int mode;

    public ServiceStub() {
        this.mode = 1;
    }

    /**
     * Subclasses in mode 0 override this; returning false reports the code as unknown to the
     * caller.
     */
    public boolean handleTransaction(int i, Parcel parcel, Parcel parcel2) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (this.mode) {
            case 0:
                // Codes above the last user transaction go to Binder's own handling first.
                if (i > 16777215) {
                    if (super.onTransact(i, parcel, parcel2, i2)) {
                        return true;
                    }
                } else {
                    // enforceInterface throws a SecurityException when the token written by the
                    // caller differs from this descriptor.
                    parcel.enforceInterface(getInterfaceDescriptor());
                }
                return handleTransaction(i, parcel, parcel2);
            default:
                if (i > 16777215) {
                    if (super.onTransact(i, parcel, parcel2, i2)) {
                        return true;
                    }
                } else {
                    parcel.enforceInterface(getInterfaceDescriptor());
                }
                // Each known code reads its parcelables with the shared helpers, in the same order
                // the sender wrote them, so that order must stay matched.
                switch (i) {
                    case 3: {
                        R1.b_2 result = (R1.b_2) e2.a_2.a(parcel, R1.b_2.CREATOR);
                        p2.b_2 resultData = (p2.b_2) e2.a_2.a(parcel, p2.b_2.CREATOR);
                        e2.a_2.b(parcel);
                        break;
                    }
                    case 4: {
                        Status status = (Status) e2.a_2.a(parcel, Status.CREATOR);
                        e2.a_2.b(parcel);
                        break;
                    }
                    case 6: {
                        Status status = (Status) e2.a_2.a(parcel, Status.CREATOR);
                        e2.a_2.b(parcel);
                        break;
                    }
                    case 7: {
                        Status status = (Status) e2.a_2.a(parcel, Status.CREATOR);
                        GoogleSignInAccount account = (GoogleSignInAccount) e2.a_2.a(parcel, GoogleSignInAccount.CREATOR);
                        e2.a_2.b(parcel);
                        break;
                    }
                    case 8: {
                        e_2 response = (e_2) e2.a_2.a(parcel, e_2.CREATOR);
                        e2.a_2.b(parcel);
                        // This cast requires a stub in this mode to be that subclass. The value is
                        // wrapped in a task and posted, so it is handled outside onTransact.
                        r_2 listener = (r_2) this;
                        Z2.a_2 task = new Z2.a_2(listener, response, 11, false);
                        listener.d.post(task);
                        break;
                    }
                    case 9: {
                        d_2 data = (d_2) e2.a_2.a(parcel, d_2.CREATOR);
                        e2.a_2.b(parcel);
                        break;
                    }
                    default:
                        // Unknown codes return false and write no reply.
                        return false;
                }
                // Each handled code writes the no-exception header, so the caller's readException
                // finds a normal reply.
                parcel2.writeNoException();
                return true;
        }
    }

    /**
     * Attaching under the descriptor lets queryLocalInterface return this object in-process, and
     * gives enforceInterface a token to compare against.
     */
    public ServiceStub(String str) {
        this.mode = 0;
        attachInterface(this, str);
    }
}
