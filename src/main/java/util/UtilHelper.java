package util;

import java.nio.charset.StandardCharsets;

/** ccia FidoClient's helpers for the VCI data and the version it puts in a response. */
public final class UtilHelper {
    /** The platform version the response context carries. */
    public static String getVersionString() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** The VCI data: the given parts' UTF-8 bytes one after another (null parts are skipped). */
    public static byte[] buildVciData(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) sb.append(part);
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
