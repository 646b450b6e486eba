/*
 * Writes an optional list of strings as field 1 and a key string as field 2 into a Parcel. CREATOR
 * is a ServerMode built with 17.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.measurement.x1_2;

import creators.ServerMode;

import parcelable.BaseSafeParcelable;

import java.util.ArrayList;

public final class StringListParcel extends BaseSafeParcelable {

    public static final Parcelable.Creator<StringListParcel> CREATOR = new ServerMode(17);
    public final ArrayList values;
    public final String key;

    public StringListParcel(String key, ArrayList values) {
        this.values = values;
        this.key = key;
    }

    @Override
    public final void writeToParcel(Parcel destination, int flags) {
        int start = x1_2.G(destination, 20293);
        ArrayList list = this.values;
        // A null list writes nothing at all for field 1; only a non-null list gets its own G and J
        // pair around writeStringList.
        if (list != null) {
            int index = x1_2.G(destination, 1);
            destination.writeStringList(list);
            x1_2.J(destination, index);
        }
        x1_2.D(destination, 2, this.key);
        x1_2.J(destination, start);
    }

}
