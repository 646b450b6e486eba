/*
 * Abstract subclass of Z1_2 that declares no members of its own.
 */
package text;

import com.google.android.gms.internal.measurement.Z1_2;

public abstract class ReaderBase extends Z1_2 {

}
