/*
 * Forwards a remote IBinder, a descriptor string and an index unchanged to the x_2 superclass
 * constructor.
 */
package app.parcel;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

public final class BinderStub extends x_2 {

    public BinderStub(IBinder remote, String descriptor, int index) {
        super(remote, descriptor, index);
    }

}
