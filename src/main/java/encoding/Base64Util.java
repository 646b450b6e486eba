package encoding;

import android.util.Base64;

/** Base64 as ccia FidoClient uses it: the first len bytes in one line, and key handles in URL-safe form. */
public final class Base64Util {
    public static String encode(byte[] data, int len) {
        return Base64.encodeToString(data, 0, len, Base64.NO_WRAP);
    }

    public static byte[] decodeKeyHandle(String keyHandle) {
        return keyHandle == null ? null : Base64.decode(keyHandle, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
