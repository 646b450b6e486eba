/*
 * Parcelable event record holding a timestamp, an optional byte payload, a name, a bundle, a type,
 * a duration and a label, with ParcelCreator(10) as its CREATOR.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.measurement.x1_2;

import creators.ParcelCreator;
import parcelable.BaseParcelable;

public final class EventParcel extends BaseParcelable {
    public static final Parcelable.Creator<EventParcel> CREATOR = new ParcelCreator(10);

    public final long timestamp;
    public byte[] data;
    public final String name;
    public final Bundle extras;
    public final int type;
    public final long duration;
    public String label;

    public EventParcel(long timestamp, byte[] data, String name, Bundle extras, int type, long duration, String label) {
        this.timestamp = timestamp;
        this.data = data;
        this.name = name;
        this.extras = extras;
        this.type = type;
        this.duration = duration;
        this.label = label;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written with ids 1 to 7 in declaration order. The value returned here is
        // handed to the closing x1_2.J call after the last field, so every field write must stay
        // between them.
        int c = x1_2.G(parcel, 20293);
        x1_2.L(parcel, 1, 8);
        parcel.writeLong(this.timestamp);
        byte[] bytes = this.data;
        // A null data array is skipped entirely, so id 2 is absent rather than written empty.
        if (bytes != null) {
            int d = x1_2.G(parcel, 2);
            parcel.writeByteArray(bytes);
            x1_2.J(parcel, d);
        }
        x1_2.D(parcel, 3, this.name);
        x1_2.A(parcel, 4, this.extras);
        x1_2.L(parcel, 5, 4);
        parcel.writeInt(this.type);
        x1_2.L(parcel, 6, 8);
        parcel.writeLong(this.duration);
        x1_2.D(parcel, 7, this.label);
        x1_2.J(parcel, c);
    }
}
