/*
 * Holds the R2 value and cipher text of a message, read back through getters and printed by
 * toString as a JSON-like object whose quotes are backslash-escaped.
 */
package protocol;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Has no setters; the fields are filled only through the SerializedName mapping.
 */
public class CipherMessage implements Serializable {

    @SerializedName("R2")
    private String r2;

    @SerializedName("CipherText")
    private String cipherText;

    public final String getCipherText() {
        return cipherText;
    }

    public final String getR2() {
        return r2;
    }

    @Override
    public final String toString() {
        // Each non-null field prints with a literal backslash before every quote, so cipherText
        // "c" alone gives {\"CipherText\":\"c\"}.
        return "{" +
                (r2 != null ? "\\\"R2\\\":\\\"" + r2 + "\\\"," : "") +
                (cipherText != null ? "\\\"CipherText\\\":\\\"" + cipherText + "\\\"" : "") +
                '}';
    }

}
