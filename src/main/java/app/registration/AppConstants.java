package app.registration;

import android.os.Environment;

public abstract class AppConstants {

    public static final int ENABLED = 1;

    public static String pinPath;

    public static String keyPath;

    public static String certPath;

    public static int retryCount;

    public static int attemptCount = 0;

    /** The request key and key flag of the last FIDO request (FidoAuthViewModel.applyRequest sets them). */
    public static String REQUEST_KEY;

    public static int KEY_FLAG;

    /** The FIDO run's mode and auth key (FidoManager sets and reads them). */
    public static int authMode;

    public static String authKey;

    /** The user name of the current FIDO run (FidoActivity writes it, the result handlers read it). */
    public static String currentUserName;

    /** The FIDO public key stored after a registration, and the app id read at deregistration (ResultHandler). */
    public static String publicKey;

    public static String appId;

    /** The app's facet id, read before the trusted-facet check; its value is not in the tree. */
    public static String FACET;

    /**
     * Computed once when the class loads; the path is not re-read afterwards.
     */
    public static final String CROSS_CERT_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/NPKI/FENDETRA/4";

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
