package app.fido.binding;

/**
 * Key material for the FIDO signing: parts 0 and 1 are the key and its secret (also used as the raw
 * key pair of a plain signature), parts 2 and 3 the certificate-signing key and its certificate.
 */
public final class KeyResult {
    public byte[] keyData;
    public byte[] secretData;
    public byte[] rawKey;
    public byte[] altKey;
    public byte[] certSigKey;
    public byte[] certBytes;

    public final void load(byte[][] parts) {
        keyData = parts[0];
        secretData = parts[1];
        rawKey = parts[0];
        altKey = parts[1];
        certSigKey = parts.length > 2 ? parts[2] : null;
        certBytes = parts.length > 3 ? parts[3] : null;
    }
}
