/*
 * Parcelable wrapper for a list of Integer values, written under id 1 as a count followed by each
 * int.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.internal.measurement.x1_2;

import creators.ParcelCreator;
import parcelable.BaseParcelable;

public final class IntListParcel extends BaseParcelable {
    public static final Parcelable.Creator<IntListParcel> CREATOR = new ParcelCreator(11);
    public final ArrayList values;

    public IntListParcel(ArrayList values) {
        this.values = values;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int c = x1_2.G(parcel, 20293);
        List values = this.values;
        // A null list writes no id 1 section. Every element must be an Integer, and a null element
        // fails on unboxing with NullPointerException.
        if (values != null) {
            int d = x1_2.G(parcel, 1);
            int size = values.size();
            parcel.writeInt(size);
            for (int i = 0; i < size; ++i) parcel.writeInt(((Integer)(values.get(i))));
            x1_2.J(parcel, d);
        }
        x1_2.J(parcel, c);
    }
}
