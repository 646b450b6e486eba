/*
 * Writes a version int and two nested parcelables, a StatusParcel and an ExtrasParcel, into a
 * Parcel as fields 1, 2 and 3. The version goes out with writeInt after x1_2.L, and both nested
 * objects go through x1_2.C with the same flags. CREATOR is a ServerMode built with 18.
 */
package app.parcel;

import response.ExtrasParcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.measurement.x1_2;

import creators.ServerMode;

import parcelable.BaseSafeParcelable;

public final class ResultParcel extends BaseSafeParcelable {

    public static final Parcelable.Creator<ResultParcel> CREATOR = new ServerMode(18);
    public final int version;
    public final result.StatusParcel status;
    public final ExtrasParcel extras;

    public ResultParcel(int version, result.StatusParcel status, ExtrasParcel extras) {
        this.version = version;
        this.status = status;
        this.extras = extras;
    }

    @Override
    public final void writeToParcel(Parcel destination, int flags) {
        // The value from G is passed to J once all three fields are written, bracketing them.
        int start = x1_2.G(destination, 20293);
        x1_2.L(destination, 1, 4);
        destination.writeInt(this.version);
        x1_2.C(destination, 2, this.status, flags);
        x1_2.C(destination, 3, this.extras, flags);
        x1_2.J(destination, start);
    }

}
