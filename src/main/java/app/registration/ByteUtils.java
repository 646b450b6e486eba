/*
 * Unrelated static helpers: a bundle lookup after argument checks, string building, a zero check
 * that throws, a host check sequence, and a name table for alignment codes.
 */
package app.registration;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.measurement.MeasurementHost;

import app.internal.NullChecks;

public abstract class ByteUtils {

    /**
     * Checks bundle and name2, using name and str as the messages, before reading; the key looked
     * up is str2.
     */
    public static Object getBundleValue(Bundle bundle, String name, String name2, String str, String str2) {
        NullChecks.checkNotNull(bundle, name);
        NullChecks.checkNotNull(name2, str);
        return bundle.get(str2);
    }

    /**
     * Returns the builder's whole text, including anything appended before this call.
     */
    public static String appendViewText(RecyclerView recyclerView, StringBuilder b) {

        b.append(recyclerView.C());
        return b.toString();
    }

    public static String concat(String str, String str2) {

        return str + str2;
    }

    /**
     * Zero, not null, is the failing case, yet the thrown type is NullPointerException.
     */
    public static void requireNonZero(int value, String message) {
        if (value == 0) {
            NullPointerException e = new NullPointerException(NullChecks.buildMessage(message));
            NullChecks.trimStackTrace(e, NullChecks.class.getName());
            throw e;
        }
    }

    public static void flushAndFinish(MeasurementHost host) {
        host.worker().check();
        host.checkReady();
    }

    /**
     * format is appended as literal text after the array, not used as a pattern; a null array
     * appends "null".
     */
    public static void appendBytes(byte[] arr, StringBuilder builder, String format) {
        builder.append(Arrays.toString(arr));
        builder.append(format);
    }

    /**
     * Codes 1 to 9 map to names, e.g. 4 gives RIGHT; any other value reaches throw null, which
     * raises NullPointerException.
     */
    public static String alignmentName(int type) {
        switch (type) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }
}
