package app.fido.log;

import android.content.Context;

import app.crypto.CertStore;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Hidden strings of the start-up integrity checks (PasscodeActivity2.runIntegrityChecks), written from
 * that caller. Their table is not in the tree: decode gives no text (the empty string, which the
 * checks' string calls take) and the lists are empty, so the checks' tokens match no fingerprint and
 * the checks end in their dialogs.
 */
public final class ObfuscatedStrings {
    public static final String[] filePaths = new String[0];
    public static final String[] detectionTargets = new String[0];
    public static final String[] extraDetectionTargets = new String[0];

    public static String decode(int id, int key) {
        return "";
    }

    // The fingerprint of a check's token, made the way the check makes the one it compares with.
    public static String fingerprintOf(String token) {
        if (token == null) {
            return null;
        }
        // As the check makes its own: no fingerprint when the toolkit is missing or fails.
        try {
            return CertStore.getInstance().hash(token.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    // The path of an executable of that name on the PATH, or null.
    public static String findExecutable(Context context, String name) {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(":")) {
            File file = new File(dir, name);
            if (file.exists()) {
                return file.getPath();
            }
        }
        return null;
    }
}
