package app.crypto;

/**
 * How a stored certificate's private key is kept, told by the key file's extension: PRIMARY is the
 * plain NPKI key file, SECONDARY the fingerprint-protected one (the same kinds as
 * com.fendetra.android.core.Cert.EncType Default and FingerPrint). UNDEFINED has no extensions.
 */
public enum StorageKind {
    UNDEFINED(null),
    PRIMARY(new String[]{"key"}),
    SECONDARY(new String[]{"ccf", "ccfb"});

    public final String[] extensions;

    StorageKind(String[] extensions) {
        this.extensions = extensions;
    }
}
