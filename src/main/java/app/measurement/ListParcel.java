/*
 * Parcelable wrapper for a list, with ParcelCreator(12) as its CREATOR; writeToParcel hands the
 * whole list to x1_2.F under id 1, between the opening and closing calls.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.android.gms.internal.measurement.x1_2;

import creators.ParcelCreator;
import parcelable.BaseParcelable;

public final class ListParcel extends BaseParcelable {
    public static final Parcelable.Creator<ListParcel> CREATOR = new ParcelCreator(12);
    public final List items;

    public ListParcel(List items) {
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int c = x1_2.G(parcel, 20293);
        x1_2.F(parcel, 1, this.items);
        x1_2.J(parcel, c);
    }
}
