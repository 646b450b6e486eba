package certificate;

import java.security.MessageDigest;

import app.crypto.CertStore;
import app.fido.binding.KeyResult;
import cert.CertInfoHolder;

/**
 * The toolkit session ccia's FIDO signing works in (BioSignatureHelper's store.ConfigSettings): it
 * loads the app key from CCFido.dat, loads key handles, signs and builds VIDs.
 */
public final class CertificateRepository {
    public final long handle;

    public CertificateRepository(long handle) {
        this.handle = handle;
    }

    /** The app key data (key followed by its 32-byte secret) as a key result; null when too short. */
    public final KeyResult loadKey(byte[] data) {
        if (data == null || data.length <= 32) return null;
        byte[] key = new byte[data.length - 32];
        byte[] secret = new byte[32];
        System.arraycopy(data, 0, key, 0, key.length);
        System.arraycopy(data, key.length, secret, 0, 32);
        KeyResult result = new KeyResult();
        result.load(new byte[][]{key, secret});
        return result;
    }

    public final CertInfoHolder loadCert(byte[] keyHandle) {
        return keyHandle == null ? null : new CertInfoHolder(keyHandle);
    }

    /** Signs data with the private key through the toolkit (algorithm as given). */
    public final byte[] signData(byte[] key, int algorithm, byte[] data) throws Exception {
        CertStore store = CertStore.getInstance();
        long keyHandle = store.core.setAsymmetricKey(key, 0, null);
        try {
            return store.core.sign(keyHandle, algorithm, data);
        } finally {
            store.core.destroyKey(keyHandle);
        }
    }

    /** A VID: SHA-256 over (VCI, random) hashed again with the VCI data and the key; mode is its version. */
    public final byte[] buildVid(byte[] vciData, byte[] key, byte[] vci, byte[] random, short mode) throws java.security.NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(vci);
        md.update(random);
        byte[] inner = md.digest();
        md.update(new byte[]{(byte) (mode >> 8), (byte) mode});
        if (vciData != null) md.update(vciData);
        if (key != null) md.update(key);
        md.update(inner);
        return md.digest();
    }
}
