/*
 * Holds two ints that Gson maps from the JSON keys Major and Minor.
 */
package fido.protocol;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("Major")
    private int major;
    @SerializedName("Minor")
    private int minor;

}
