package app.crypto;

import errors.CryptoException;
import app.fido.log.FileListing;
import app.fido.log.Logger;
import java.io.File;

public final class DataEntry {
    public final String tag = DataEntry.class.getSimpleName();
    public String subjectDn;
    public String serial;
    public String issuerDn;
    public String notBefore;
    public String notAfter;
    public String authorityKeyId;
    public String subjectKeyId;
    public String keyUsage;
    public String policyOid;
    public String userNotice;
    public String crlDp;
    /**
     * The folder containing the entry files.
     */
    public String path;
    /**
     * The native entry handle.
     */
    public long handle = 0;
    public DataEntry child, parent;
    public byte[] payload = null, preview = null, signature = null, checksum = null;
    /**
     * The entry state.
     */
    public StorageKind state = StorageKind.UNDEFINED;
    /**
     * The entry load mode.
     */
    public LoadMode mode = LoadMode.NONE;
    /**
     * The entry kind.
     */
    public final int kind;

    public DataEntry(String path, int kind) {
        this.path = path;
        this.kind = kind;
        StorageKind found = StorageKind.UNDEFINED;
        // A file in the folder whose extension is one of the secondary ones selects the secondary kind
        search:
        if (path != null) {
            File[] content = FileListing.listFilesAt(path);
            String[] extensions = StorageKind.SECONDARY.extensions;
            if (content != null && extensions != null) {
                for (File item : content) {
                    if (item == null)
                        continue;
                    String data = FileListing.lastToken(item.getName());
                    for (String candidate : extensions) {
                        if (data != null && candidate != null && data.compareToIgnoreCase(candidate) == 0) {
                            found = StorageKind.SECONDARY;
                            break search;
                        }
                    }
                }
            }
            found = StorageKind.PRIMARY;
        }
        state = found;
        mode = LoadMode.FILES;
    }

    /**
     * Copies payload bytes.
     * @param mPayload Payload bytes.
     */
    public final void setPayload(byte[] mPayload) {
        if (mPayload != null)
            payload = mPayload.clone();
    }

    public DataEntry(byte[] mPayload, byte[] mPreview, byte[] mSignature, byte[] mChecksum) {
        kind = 3;
        state = StorageKind.PRIMARY;
        mode = LoadMode.MEMORY;
        if (mPayload != null)
            payload = mPayload.clone();
        if (mPreview != null)
            preview = mPreview.clone();
        if (mSignature != null)
            signature = mSignature.clone();
        if (mChecksum != null)
            checksum = mChecksum.clone();
        try {
            loadMetadata();
        } catch (NullPointerException err) {
            Logger.error(tag, err.toString());
        } catch (Exception err) {
            Logger.error(tag, err.toString());
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        CertStore mInstance = CertStore.getInstance();
        if (handle != 0)
            mInstance.api.deleteRecord(handle);
    }

    /***
     * Retrieves synchronously the entry indexed metadata.
     */
    public final void loadMetadata() {
        CertStore mInstance = CertStore.getInstance();
        handle = mInstance.api.indexContent(payload);
        try {
            mInstance = CertStore.getInstance();
            mInstance.api.getVersion(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            serial = mInstance.api.getSerial(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.api.getSignatureAlgorithm(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            issuerDn = mInstance.getIssuerDn(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            notBefore = mInstance.api.getValidityNotBefore(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            notAfter = mInstance.api.getValidityNotAfter(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            try {
                subjectDn = mInstance.api.getSubjectDn(handle);
            } catch (Exception err) {
                if (err instanceof CryptoException)
                    throw err;
                throw new CryptoException(mInstance.api.describeError(err));
            }
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.api.getPublicKeyAlgorithm(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.api.getPublicKeyInfo(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.getSubjectAltName(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            authorityKeyId = mInstance.api.getAuthorityKeyId(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.getAuthorityKeyIdInfo(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            subjectKeyId = mInstance.getSubjectKeyIdentifier(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            keyUsage = mInstance.api.getKeyUsage(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            policyOid = mInstance.getCertPolicy(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.getCertCps(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            userNotice = mInstance.getCertUserNotice(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.api.getOcspAddr(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.getAuthorityInfoAccess(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            crlDp = mInstance.api.getCrlDp(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.api.getPublicKeyAlgorithmType(handle);
        } catch (Exception err) {
            // Ignore
        }
        try {
            mInstance = CertStore.getInstance();
            mInstance.api.getSignatureAlgorithmType(handle);
        } catch (Exception err) {
            // Ignore
        }
        if (path != null) {
            File contentFile = new File(path);
            if (!contentFile.isDirectory()) {
                path = contentFile.getParent();
            }
        }
    }

    /**
     * Verifies if the entry is a replica of another one.
     * @param more The other entry.
     * @return A boolean value.
     */
    public final boolean matches(DataEntry more) {
        return (handle == more.handle || (subjectDn.compareTo(more.subjectDn) == 0 && state == more.state));
    }

    /**
     * Retrieves the cover bytes, from memory or from the matching file in the folder.
     * @return A byte array object.
     */
    public final byte[] readCover() {
        byte[] result = null;
        String data;
        File more = null;
        if (mode == LoadMode.MEMORY) {
            if (checksum != null)
                result = checksum.clone();
            return result;
        }
        File[] content = FileListing.listFilesAt(path);
        for (File item : content) {
            String[] parts = FileListing.splitByDelimiter(item.getName());
            String prefix = parts != null ? parts[0] : null;
            data = FileListing.lastToken(item.getName());
            if (LoadResultCoroutine.shared.prefixes[3].compareToIgnoreCase(prefix) == 0
                    && state.extensions[0].compareToIgnoreCase(data) == 0)
                more = item;
        }
        if (more != null) {
            try {
                if (!more.exists())
                    return result;
                return FileIo.readBytes(more);
            } catch (NullPointerException err) {
                Logger.error(tag, err.toString());
            } catch (Exception err) {
                Logger.error(tag, err.toString());
            }
        }
        return result;
    }

    /**
     * Retrieves the payload bytes.
     * @return A byte array object.
     */
    public final byte[] getPayload() {
        byte[] result = null;
        if (payload != null)
            result = payload.clone();
        return result;
    }

    /**
     * Retrieves the signature bytes.
     * @return A byte array object.
     */
    public final byte[] getSignature() {
        byte[] result = null;
        if (signature != null)
            result = signature.clone();
        return result;
    }

    /**
     * Retrieves the preview bytes, from memory or from the matching file in the folder.
     * @return A byte array object.
     */
    public final byte[] readPreview() {
        byte[] result = null;
        String data;
        File more = null;
        if (mode == LoadMode.MEMORY) {
            if (preview != null)
                result = preview.clone();
            return result;
        }
        File[] content = FileListing.listFilesAt(path);
        for (File item : content) {
            String[] parts = FileListing.splitByDelimiter(item.getName());
            String prefix = parts != null ? parts[0] : null;
            data = FileListing.lastToken(item.getName());
            if (LoadResultCoroutine.shared.prefixes[1].compareToIgnoreCase(prefix) == 0
                    && state.extensions[0].compareToIgnoreCase(data) == 0)
                more = item;
        }
        if (more != null) {
            try {
                if (!more.exists())
                    return result;
                return FileIo.readBytes(more);
            } catch (NullPointerException err) {
                Logger.error(tag, err.toString());
            } catch (Exception err) {
                Logger.error(tag, err.toString());
            }
        }
        return result;
    }
}
