/*
 * Carries a request code, a result code and an Intent, and writes them into a Parcel as fields 1,
 * 2 and 3. The two ints each follow an x1_2.L call and go out through writeInt, while the Intent
 * is handed to x1_2.C with the caller's flags. CREATOR is a ServerMode built with 16.
 */
package app.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.measurement.x1_2;

import creators.ServerMode;

import parcelable.BaseSafeParcelable;

public final class IntentResult extends BaseSafeParcelable {

    public static final Parcelable.Creator<IntentResult> CREATOR = new ServerMode(16);
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public IntentResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel destination, int flags) {
        // The int returned here goes back to x1_2.J after the last field, so each field write in
        // this method sits between these two calls.
        int start = x1_2.G(destination, 20293);
        x1_2.L(destination, 1, 4);
        destination.writeInt(this.requestCode);
        x1_2.L(destination, 2, 4);
        destination.writeInt(this.resultCode);
        x1_2.C(destination, 3, this.data, flags);
        x1_2.J(destination, start);
    }

}
