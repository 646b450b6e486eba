package app.fido.binding;

import app.crypto.CertStore;

/** The toolkit's direct key operations for the FIDO signing (one instance). */
public final class Dispatcher {
    public static Dispatcher instance;
    public final Object tag = Dispatcher.class.getSimpleName();

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    /** A generated 39-byte secret without its 7-byte header: the raw key part. */
    public final byte[] decodeSecret(byte[] secret) {
        if (secret == null || secret.length <= 7) return null;
        byte[] out = new byte[secret.length - 7];
        System.arraycopy(secret, 7, out, 0, out.length);
        return out;
    }

    /** Signs (mode 2) or hashes-then-signs (mode 3) data with the key through the toolkit handle. */
    public final byte[] cryptDirect(long handle, int mode, byte[] key, byte[] data, boolean keep) throws Exception {
        CertStore store = CertStore.getInstance();
        byte[] input = mode == 3 ? store.hash("SHA-256", data) : data;
        long keyHandle = store.core.setAsymmetricKey(key, 0, null);
        try {
            return store.core.sign(keyHandle, 1, input);
        } finally {
            if (!keep) store.core.destroyKey(keyHandle);
        }
    }
}
