package app.registration;

import android.os.Environment;

public abstract class AppConstants {

    public static final int ENABLED = 1;

    public static String pinPath;

    public static String keyPath;

    public static String certPath;

    // ccia FIDO and passcode state (set by the screens and the licence step; unset until then)
    public static String toolkitLicense;
    public static String TOOLKIT_PARAM;
    public static String serviceCode;
    public static int serviceType;
    public static String encodedAppData;
    public static int appType;
    /** The passcode screen's TYPE for a registration: FidoResultHandler passes the request type's code (REQ_REGISTRATION, 1). */
    public static int registrationType = 1;
    /** The biometric screen's TYPE that selects registration (BiometricPromptCompat): REQ_REGISTRATION's code, as registrationType. */
    public static int appLock = 1;
    public static String defaultUserName;
    public static String passcodeFilePath;
    public static String PASSCODE_DIR;
    public static String STORED_ID_NAME;
    /** The passcode TYPE that has no failure count to check (a registration's): REQ_REGISTRATION's code, as registrationType. */
    public static int NO_LOCK_REQUEST_TYPE = 1;
    /** What the passcode change passes to PasscodeManager.completeWith; unset (no caller sets it): the change's result comes from its dialog (FidoResult 202). */
    public static String RESULT_CHANGED;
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
