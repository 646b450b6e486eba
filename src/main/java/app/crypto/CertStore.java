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

    /** Cleared with instance by MainActivity's teardown. */
    public static Object owner, listener;

    public final justoolkit core;
    public justoolkit toolkit;
    /** The Android toolkit's licence checks and Base64 (UniSignActivity's ustk). */
    public final com.fendetra.androidustk ustk = new com.fendetra.androidustk();

    /**
     * The move job's running task and its worker threads, as CertMoveActivity's teardown clears them
     * (CertManager there is this class): a worker ends when its stopped flag is set.
     */
    public Object activeTask;
    public Worker installThread, keyThread, requestThread, startThread;

    public static class Worker extends Thread {
        public volatile boolean stopped;
    }
    public final CertStore api = this, store = this, codec = this, encoder = this, provider = this, crypto = this;

    /** The NPKI folder the code names (AppConstants), for entries that have no folder of their own. */
    public static String defaultDir = app.registration.AppConstants.CROSS_CERT_DIR;

    /** The toolkit's hidden strings (file names, log tag): justoolkit's table, which gives no text here. */
    public static String decodeString(int id, int seed) {
        return justoolkit.decryptString(id, seed);
    }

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

    public final String getVersion(long handle) {
        return core.getVersion(handle);
    }

    public final String getSerial(long handle) {
        return core.getSerial(handle);
    }

    public final String getSignatureAlgorithm(long handle) {
        return core.getSignatureAlgorithm(handle);
    }

    public final String getIssuerDn(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getIssuerDn(handle);
    }

    public final String getValidityNotBefore(long handle) {
        return core.getValidityNotBefore(handle);
    }

    public final String getValidityNotAfter(long handle) {
        return core.getValidityNotAfter(handle);
    }

    public final String getSubjectDn(long handle) {
        return core.getSubjectDn(handle);
    }

    public final String getPublicKeyAlgorithm(long handle) {
        return core.getPublicKeyAlgorithm(handle);
    }

    public final String getPublicKeyInfo(long handle) {
        return core.getPublicKeyInfo(handle);
    }

    public final String getSubjectAltName(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getSubjectAltName(handle);
    }

    public final String getAuthorityKeyId(long handle) {
        return core.getAuthorityKeyId(handle);
    }

    public final String getAuthorityKeyIdInfo(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getAuthorityKeyIdInfo(handle);
    }

    public final String getSubjectKeyIdentifier(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getSubjectKeyIdentifier(handle);
    }

    public final String getKeyUsage(long handle) {
        return core.getKeyUsage(handle);
    }

    public final String getCertPolicy(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getCertPolicy(handle);
    }

    public final String getCertCps(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getCertCps(handle);
    }

    public final String getCertUserNotice(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getCertUserNotice(handle);
    }

    public final String getOcspAddr(long handle) {
        return core.getOcspAddr(handle);
    }

    public final String getAuthorityInfoAccess(long handle) throws CryptoException, UnsupportedEncodingException {
        return core.getAuthorityInfoAccess(handle);
    }

    public final String getCrlDp(long handle) {
        return core.getCrlDp(handle);
    }

    public final int getPublicKeyAlgorithmType(long handle) {
        return core.getPublicKeyAlgorithmType(handle);
    }

    public final int getSignatureAlgorithmType(long handle) {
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

    public final String encodeBase64(byte[] data) {
        return core.base64Encode(data);
    }

    public final String encodeAlternate(byte[] data) {
        return core.binToHexString(data);
    }

    public final String encodeHex(byte[] data) {
        return core.binToHexString(data);
    }

    public final byte[] decode(String data) {
        return core.base64Decode(data);
    }

    public final String errorMessage(Exception err) {
        return core.getLastError();
    }

    /** The R value (VID random) of an encrypted private key: the cloud and local vidr jobs. */
    public final byte[] decryptData(byte[] password, byte[] encPrikey) throws Exception {
        return core.getVidRandom(encPrikey, password);
    }

    public final byte[] decrypt(byte[] password, byte[] encPrikey) throws Exception {
        return core.getVidRandom(encPrikey, password);
    }

    /** Identity check: the VID of the certificate against the name and the key's R value; the error or null. */
    public final String signData(String name, byte[] cert, byte[] encPrikey, byte[] password) throws Exception {
        if (core.verifyVid(name, cert, core.getVidRandom(encPrikey, password))) {
            return null;
        }
        String error = core.getLastError();
        return error == null || error.length() == 0 ? "본인확인에 실패하였습니다." : error;
    }

    /** Whether the certificate passes the toolkit's chain check (unavailableMessage says why not). */
    public final boolean isSigned(byte[] cert) throws Exception {
        return core.verifyCertificate(cert);
    }

    public final String unavailableMessage() {
        return core.getLastError();
    }

    /** PKCS#7 signed data of the plain text (the cloud sign job). */
    public final byte[] unwrap(byte[] password, byte[] cert, byte[] encPrikey, byte[] plain) throws Exception {
        return core.signData(encPrikey, cert, plain, password);
    }

    /** The signed data verifies and holds the plain text. */
    public final boolean verify(byte[] plain, byte[] signedData) {
        return java.util.Arrays.equals(core.verifySignedData(signedData), plain);
    }

    /** A signature over a digest (the cloud sign-without-plain-text job); opmode is the hash algorithm. */
    public final byte[] decryptSigned(byte[] cert, byte[] encPrikey, byte[] digest, int opmode, byte[] password) throws Exception {
        return core.genSignatureValueWithDigest(encPrikey, cert, digest, opmode, password);
    }

    /** The private key under a new password (the local change-password job). */
    public final byte[] encrypt(byte[] password, byte[] newPassword, byte[] encPrikey) {
        return core.changePrikeyPassword(encPrikey, password, newPassword);
    }

    /** SHA-256 (the toolkit's hash algorithm 221) of the data, in hex: passcode file names, check fingerprints. */
    public final String hash(byte[] data) throws CryptoException {
        try {
            return core.binToHexString(core.generateHash(data, 221));
        } catch (Exception e) {
            throw new CryptoException(core.getLastError());
        }
    }

    /** A digest of data with the named JCA algorithm (e.g. "SHA-256"). */
    public final byte[] hash(String algorithm, byte[] data) throws java.security.NoSuchAlgorithmException {
        return java.security.MessageDigest.getInstance(algorithm).digest(data);
    }

    /** The public key (SubjectPublicKeyInfo) of an X.509 certificate. */
    public final byte[] extractPublicKey(byte[] cert) throws java.security.cert.CertificateException {
        return justoolkit.parseCertificate(cert).getPublicKey().getEncoded();
    }

    /** The subject DN (UTF-8) of an X.509 certificate; an unreadable certificate is a CryptoException. */
    public final byte[] getSubject(byte[] cert) throws errors.CryptoException {
        try {
            return justoolkit.parseCertificate(cert).getSubjectX500Principal().getName().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.security.cert.CertificateException e) {
            throw new errors.CryptoException(e.toString());
        }
    }

    /** Checks an SHA256withECDSA signature with a SubjectPublicKeyInfo EC key. */
    public final boolean verifySignature(byte[] publicKey, byte[] data, byte[] signature) {
        try {
            java.security.PublicKey key = java.security.KeyFactory.getInstance("EC").generatePublic(new java.security.spec.X509EncodedKeySpec(publicKey));
            java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** A new key pair of the toolkit key type, as a toolkit key handle. */
    public final long generateKey(int keyType) throws Exception {
        return core.generateKeyPair(keyType);
    }

    /** A digest of data with the named algorithm; an unknown algorithm is a CryptoException. */
    public final byte[] digest(String algorithm, byte[] data) throws CryptoException {
        try {
            return java.security.MessageDigest.getInstance(algorithm).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CryptoException(e.toString());
        }
    }
}
