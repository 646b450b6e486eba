package app.crypto;

import com.fendetra.justoolkit;

import errors.CryptoException;

import java.io.UnsupportedEncodingException;

/**
 * The ccia code's one certificate toolkit (justoolkit), under the names its callers use. The record
 * getters of DataEntry read the certificate fields in the order com.fendetra.android.core.Cert reads
 * them (version, serial, signature algorithm, issuer DN, ..., signature algorithm type). api, store,
 * codec and encoder are this same facade.
 */
public final class CertStore {
    public static CertStore instance;

    public final justoolkit core;
    public final justoolkit toolkit;
    public final CertStore api = this, store = this, codec = this, encoder = this;

    private CertStore(justoolkit core) {
        this.core = core;
        this.toolkit = core;
    }

    /**
     * Null when the toolkit cannot be loaded (its callers test for null and show their error).
     */
    public static synchronized CertStore getInstance() {
        if (instance == null) {
            try {
                instance = new CertStore(new justoolkit());
            } catch (LinkageError err) {
                return null;
            }
        }
        return instance;
    }

    public static CertStore instance() {
        return getInstance();
    }

    public final long indexContent(byte[] payload) {
        return core.initCertificate(payload);
    }

    public final boolean deleteRecord(long handle) {
        return core.releaseCert(handle);
    }

    public final String describeError(Exception err) {
        return core.getLastError();
    }

    public final String getLastError() {
        return core.getLastError();
    }

    public final String getAuthor(long handle) {
        return core.getVersion(handle);
    }

    public final String getArtist(long handle) {
        return core.getSerial(handle);
    }

    public final String getBand(long handle) {
        return core.getSignatureAlgorithm(handle);
    }

    public final String getCopyright(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getIssuerDn(handle);
    }

    public final String getGenre(long handle) {
        return core.getValidityNotBefore(handle);
    }

    public final String getDate(long handle) {
        return core.getValidityNotAfter(handle);
    }

    public final String getTitle(long handle) {
        return core.getSubjectDn(handle);
    }

    public final String getPublisher(long handle) {
        return core.getPublicKeyAlgorithm(handle);
    }

    public final String getCreator(long handle) {
        return core.getPublicKeyInfo(handle);
    }

    public final String getLicensor(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getSubjectAltName(handle);
    }

    public final String getDescription(long handle) {
        return core.getAuthorityKeyId(handle);
    }

    public final String getLyricist(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getAuthorityKeyIdInfo(handle);
    }

    public final String getLyrics(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getSubjectKeyIdentifier(handle);
    }

    public final String getCharset(long handle) {
        return core.getKeyUsage(handle);
    }

    public final String getWebUrl(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getCertPolicy(handle);
    }

    public final String getEncoder(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getCertCps(handle);
    }

    public final String getMimeType(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getCertUserNotice(handle);
    }

    public final String getFileName(long handle) {
        return core.getOcspAddr(handle);
    }

    public final String getFileType(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getAuthorityInfoAccess(handle);
    }

    public final String getFileExtension(long handle) {
        return core.getCrlDp(handle);
    }

    public final int getFileMime(long handle) {
        return core.getPublicKeyAlgorithmType(handle);
    }

    public final int getFileSize(long handle) {
        return core.getSignatureAlgorithmType(handle);
    }

    /** A CA certificate of the chain (FileRegistry's CA folders). */
    public final boolean addCertificate(byte[] certificate) {
        return core.addCaCert(certificate);
    }

    /** A trusted root certificate (FileRegistry's root folders). */
    public final boolean verifyCertificate(byte[] certificate) {
        return core.addTrustRootCert(certificate);
    }

    public final String encode(byte[] data) {
        return core.base64Encode(data);
    }

    public final String toHex(byte[] data) {
        return core.binToHexString(data);
    }

    public final byte[] fromHex(String data) {
        return core.hexStringToBin(data);
    }
}
