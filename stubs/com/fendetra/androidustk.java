package com.fendetra;

/*
 * STAND-IN for the native certificate toolkit binding com.fendetra.androidustk (its .so cannot be had).
 * Only the members the program calls (through com.fendetra.android.core.CertToolkitMgr and fidota) are
 * here; the work is done with BouncyCastle: X.509 parsing, NPKI private keys (SEED with
 * 1.2.410.200004.1.15, or PBES2 with SEED/AES), password change, PKCS#7/CMS sign, verify and envelope,
 * chain checks, VID checks with the R value kept in the private key, hashes, random, Base64 and hex.
 * Its licence step (init, checkLicense, checkMovementLicense, GetLicenseInfo) refuses every key: a
 * stand-in cannot verify the vendor's licence. CMP (issue, renew, revoke) goes to the local test CA
 * (TestCA) instead of a CA server; the certificate check reports the certificates it revoked.
 */

import android.content.Context;

import com.fendetra.exception.CertPathValidateException;
import com.fendetra.exception.InitializeException;
import com.fendetra.exception.USToolkitException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Hex;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class androidustk {

    // error codes (those the app maps to messages in CertUtil.errorMessages, plus the stand-in's own)
    static final int ERR_LICENSE = 101;
    static final int ERR_INPUT = 1001;
    static final int ERR_ALGORITHM = 1002;
    static final int ERR_CERT = 3001;
    static final int ERR_EXPIRED = 3005;
    static final int ERR_CA_CERT = 3062;
    static final int ERR_ROOT_CA = 3063;
    static final int ERR_PASSWORD = 3101;
    static final int ERR_NO_RANDOM = 3102;
    static final int ERR_VID = 3103;
    static final int ERR_SIGNATURE = 3201;
    static final int ERR_CA_SERVER = 3601;
    static final int ERR_REVOKED = 3900;

    // key and signature algorithm codes of this stand-in (221 = SHA-256 and 1123 = SHA256withRSA as the callers use them)
    static final int KEY_RSA = 512;
    static final int KEY_EC = 513;
    private static final String[] HASH_NAMES = {"SHA-1", "SHA-256", "SHA-384", "SHA-512"}; // 220..223
    private static final String[] SIGN_HASHES = {"SHA1", "SHA224", "SHA256", "SHA384", "SHA512"}; // 1121..1125 RSA, 1131..1135 ECDSA

    static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
    static final ASN1ObjectIdentifier SEED_CBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
    static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
    static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

    static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String appPackage;

    private final Map<Long, Object> handles = new HashMap<>();
    private long nextHandle = 1;
    private final List<X509CertificateHolder> caCerts = new ArrayList<>();
    private final List<X509CertificateHolder> rootCerts = new ArrayList<>();
    private int lastErrorCode;
    private String lastError = "";

    public androidustk() {
    }

    // ---- licence: refuses every key ----

    public static boolean SetAppInfo(Context context) {
        appPackage = context.getPackageName();
        return true;
    }

    public void init(String licenseKey) {
        fail(ERR_LICENSE, "licence key not accepted");
        throw new InitializeException(ERR_LICENSE, "licence key not accepted");
    }

    public void finish() {
        handles.clear();
        caCerts.clear();
        rootCerts.clear();
    }

    public boolean checkLicense(String appId, String licenseKey) {
        fail(ERR_LICENSE, "licence key not accepted");
        return false;
    }

    public boolean checkMovementLicense(String appId, String licenseKey) {
        fail(ERR_LICENSE, "licence key not accepted");
        return false;
    }

    public static String GetLicenseInfo() {
        throw new InitializeException(ERR_LICENSE, "no licence for " + appPackage);
    }

    public static String getLicenseInfo(String packageName) {
        throw new InitializeException(ERR_LICENSE, "no licence for " + packageName);
    }

    public static String GetAppId() {
        return appPackage;
    }

    public static String GetVersion() {
        return "1.0.0";
    }

    // ---- errors ----

    public int API_GetLastErrorCode() {
        return lastErrorCode;
    }

    public String API_GetLastError() {
        return lastError;
    }

    private void fail(int code, String message) {
        lastErrorCode = code;
        lastError = message + " (" + code + ")";
    }

    private USToolkitException error(int code, String message) {
        fail(code, message);
        return new USToolkitException(code, lastError);
    }

    // ---- certificates ----

    public long CERT_Init(byte[] cert) {
        X509CertificateHolder holder = parse(cert);
        if (holder == null) throw error(ERR_CERT, "invalid certificate");
        long handle = nextHandle++;
        handles.put(handle, holder);
        return handle;
    }

    public boolean CERT_Finalize(long handle) {
        return handles.remove(handle) != null;
    }

    private X509CertificateHolder cert(long handle) {
        Object o = handles.get(handle);
        if (!(o instanceof X509CertificateHolder)) throw error(ERR_INPUT, "invalid certificate handle");
        return (X509CertificateHolder) o;
    }

    static X509CertificateHolder parse(byte[] cert) {
        try {
            return cert == null ? null : new X509CertificateHolder(cert);
        } catch (Exception e) {
            return null;
        }
    }

    public String CERT_GetVersion(long handle) {
        return "V" + cert(handle).getVersionNumber();
    }

    public String CERT_GetSerial(long handle) {
        return Hex.toHexString(cert(handle).getSerialNumber().toByteArray());
    }

    public String CERT_GetSignatureAlgorithm(long handle) {
        return signatureName(cert(handle).getSignatureAlgorithm().getAlgorithm());
    }

    public int CERT_GetSignatureAlgorithmType(long handle) {
        String name = signatureName(cert(handle).getSignatureAlgorithm().getAlgorithm());
        for (int i = 0; i < SIGN_HASHES.length; i++) {
            if (name.equalsIgnoreCase(SIGN_HASHES[i] + "withRSA")) return 1121 + i;
            if (name.equalsIgnoreCase(SIGN_HASHES[i] + "withECDSA")) return 1131 + i;
        }
        throw error(ERR_ALGORITHM, "unsupported signature algorithm " + name);
    }

    private static String signatureName(ASN1ObjectIdentifier oid) {
        for (int i = 0; i < SIGN_HASHES.length; i++) {
            if (oid.equals(rsaOids()[i])) return SIGN_HASHES[i] + "withRSA";
            if (oid.equals(ecOids()[i])) return SIGN_HASHES[i] + "withECDSA";
        }
        return oid.getId();
    }

    private static ASN1ObjectIdentifier[] rsaOids() {
        return new ASN1ObjectIdentifier[]{PKCSObjectIdentifiers.sha1WithRSAEncryption, PKCSObjectIdentifiers.sha224WithRSAEncryption,
                PKCSObjectIdentifiers.sha256WithRSAEncryption, PKCSObjectIdentifiers.sha384WithRSAEncryption, PKCSObjectIdentifiers.sha512WithRSAEncryption};
    }

    private static ASN1ObjectIdentifier[] ecOids() {
        return new ASN1ObjectIdentifier[]{X9ObjectIdentifiers.ecdsa_with_SHA1, X9ObjectIdentifiers.ecdsa_with_SHA224,
                X9ObjectIdentifiers.ecdsa_with_SHA256, X9ObjectIdentifiers.ecdsa_with_SHA384, X9ObjectIdentifiers.ecdsa_with_SHA512};
    }

    public String CERT_GetIssuerDN(long handle) {
        return dn(cert(handle).getIssuer());
    }

    public String CERT_GetSubjectDN(long handle) {
        return dn(cert(handle).getSubject());
    }

    /** DN as "cn=..,ou=..,o=..,c=.." (most specific first, lower-case keys). */
    static String dn(X500Name name) {
        StringBuilder sb = new StringBuilder();
        RDN[] rdns = name.getRDNs();
        for (int i = rdns.length - 1; i >= 0; i--) {
            for (AttributeTypeAndValue atv : rdns[i].getTypesAndValues()) {
                String key = BCStyle.INSTANCE.oidToDisplayName(atv.getType());
                if (sb.length() > 0) sb.append(',');
                sb.append(key == null ? atv.getType().getId() : key.toLowerCase(Locale.ROOT)).append('=')
                        .append(IETFUtils.valueToString(atv.getValue()));
            }
        }
        return sb.toString();
    }

    public String CERT_GetCertValidityNotBefore(long handle) {
        return date(cert(handle).getNotBefore());
    }

    public String CERT_GetCertValidityNotAfter(long handle) {
        return date(cert(handle).getNotAfter());
    }

    private static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(d);
    }

    public String CERT_GetPublicKeyAlgorithm(long handle) {
        return CERT_GetPublicKeyAlgorithmType(handle) == KEY_RSA ? "RSA" : "EC";
    }

    public int CERT_GetPublicKeyAlgorithmType(long handle) {
        ASN1ObjectIdentifier oid = cert(handle).getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm();
        if (oid.equals(PKCSObjectIdentifiers.rsaEncryption)) return KEY_RSA;
        if (oid.equals(X9ObjectIdentifiers.id_ecPublicKey)) return KEY_EC;
        throw error(ERR_ALGORITHM, "unsupported public key algorithm " + oid.getId());
    }

    public byte[] CERT_GetPublicKey(long handle) {
        return cert(handle).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
    }

    public String CERT_GetPublicKeyInfo(long handle) {
        return Hex.toHexString(CERT_GetPublicKey(handle));
    }

    private Extension ext(long handle, ASN1ObjectIdentifier oid) {
        return cert(handle).getExtension(oid);
    }

    public String CERT_GetSubjectAltName(long handle) {
        Extension e = ext(handle, Extension.subjectAlternativeName);
        if (e == null) return null;
        StringBuilder sb = new StringBuilder();
        for (GeneralName gn : GeneralNames.getInstance(e.getParsedValue()).getNames()) {
            if (sb.length() > 0) sb.append(", ");
            ASN1Sequence identify = identifyData(gn);
            if (identify != null) {
                sb.append(((ASN1String) identify.getObjectAt(0)).getString());
            } else {
                sb.append(gn.getName().toString());
            }
        }
        return sb.toString();
    }

    /** The value of an otherName npkiIdentifyData (SEQUENCE { realName, userInfos }), or null. */
    private static ASN1Sequence identifyData(GeneralName gn) {
        if (gn.getTagNo() != GeneralName.otherName) return null;
        ASN1Sequence other = ASN1Sequence.getInstance(gn.getName());
        if (!IDENTIFY_DATA.equals(other.getObjectAt(0))) return null;
        return ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(other.getObjectAt(1)).getExplicitBaseObject());
    }

    public String CERT_GetAuthorityKeyIdentifier(long handle) {
        Extension e = ext(handle, Extension.authorityKeyIdentifier);
        if (e == null) return null;
        byte[] id = AuthorityKeyIdentifier.getInstance(e.getParsedValue()).getKeyIdentifier();
        return id == null ? null : Hex.toHexString(id);
    }

    public String CERT_GetAuthorityKeyIdentifierInfo(long handle) {
        Extension e = ext(handle, Extension.authorityKeyIdentifier);
        if (e == null) return null;
        AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(e.getParsedValue());
        StringBuilder sb = new StringBuilder();
        if (aki.getAuthorityCertIssuer() != null) {
            for (GeneralName gn : aki.getAuthorityCertIssuer().getNames()) {
                sb.append(gn.getTagNo() == GeneralName.directoryName ? dn(X500Name.getInstance(gn.getName())) : gn.getName().toString());
            }
        }
        if (aki.getAuthorityCertSerialNumber() != null) {
            sb.append(sb.length() > 0 ? ", " : "").append(Hex.toHexString(aki.getAuthorityCertSerialNumber().toByteArray()));
        }
        return sb.toString();
    }

    public String CERT_GetSubjectKeyIdentifier(long handle) {
        Extension e = ext(handle, Extension.subjectKeyIdentifier);
        return e == null ? null : Hex.toHexString(SubjectKeyIdentifier.getInstance(e.getParsedValue()).getKeyIdentifier());
    }

    public String CERT_GetKeyUsage(long handle) {
        Extension e = ext(handle, Extension.keyUsage);
        if (e == null) return null;
        KeyUsage ku = KeyUsage.getInstance(e.getParsedValue());
        String[] names = {"digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment", "keyAgreement",
                "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};
        int[] bits = {KeyUsage.digitalSignature, KeyUsage.nonRepudiation, KeyUsage.keyEncipherment, KeyUsage.dataEncipherment,
                KeyUsage.keyAgreement, KeyUsage.keyCertSign, KeyUsage.cRLSign, KeyUsage.encipherOnly, KeyUsage.decipherOnly};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (ku.hasUsages(bits[i])) sb.append(sb.length() > 0 ? ", " : "").append(names[i]);
        }
        return sb.toString();
    }

    private PolicyInformation[] policies(long handle) {
        Extension e = ext(handle, Extension.certificatePolicies);
        return e == null ? new PolicyInformation[0] : CertificatePolicies.getInstance(e.getParsedValue()).getPolicyInformation();
    }

    public String CERT_GetCertPolicy(long handle) {
        PolicyInformation[] p = policies(handle);
        return p.length == 0 ? null : p[0].getPolicyIdentifier().getId();
    }

    private String qualifier(long handle, ASN1ObjectIdentifier id) {
        for (PolicyInformation p : policies(handle)) {
            if (p.getPolicyQualifiers() == null) continue;
            for (int i = 0; i < p.getPolicyQualifiers().size(); i++) {
                PolicyQualifierInfo q = PolicyQualifierInfo.getInstance(p.getPolicyQualifiers().getObjectAt(i));
                if (!q.getPolicyQualifierId().equals(id)) continue;
                if (id.equals(PolicyQualifierId.id_qt_cps)) return ((ASN1String) q.getQualifier()).getString();
                UserNotice notice = UserNotice.getInstance(q.getQualifier());
                return notice.getExplicitText() == null ? null : notice.getExplicitText().getString();
            }
        }
        return null;
    }

    public String CERT_GetCertCPS(long handle) {
        return qualifier(handle, PolicyQualifierId.id_qt_cps);
    }

    public String CERT_GetCertUserNotice(long handle) {
        return qualifier(handle, PolicyQualifierId.id_qt_unotice);
    }

    public String CERT_GetOCSPAddr(long handle) {
        return access(handle, X509ObjectIdentifiers.id_ad_ocsp);
    }

    public String CERT_GetAuthorityInformationAccess(long handle) {
        return access(handle, null);
    }

    private String access(long handle, ASN1ObjectIdentifier method) {
        Extension e = ext(handle, Extension.authorityInfoAccess);
        if (e == null) return null;
        StringBuilder sb = new StringBuilder();
        for (AccessDescription ad : AuthorityInformationAccess.getInstance(e.getParsedValue()).getAccessDescriptions()) {
            if (method != null && !method.equals(ad.getAccessMethod())) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(ad.getAccessLocation().getName().toString());
        }
        return sb.toString();
    }

    public String CERT_GetCRLDP(long handle) {
        Extension e = ext(handle, Extension.cRLDistributionPoints);
        if (e == null) return null;
        StringBuilder sb = new StringBuilder();
        for (DistributionPoint dp : CRLDistPoint.getInstance(e.getParsedValue()).getDistributionPoints()) {
            if (dp.getDistributionPoint() == null || dp.getDistributionPoint().getType() != 0) continue;
            for (GeneralName gn : GeneralNames.getInstance(dp.getDistributionPoint().getName()).getNames()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(gn.getName().toString());
            }
        }
        return sb.toString();
    }

    // ---- chain ----

    public boolean CERT_SetCACert(byte[] cacert) {
        X509CertificateHolder h = parse(cacert);
        if (h == null) throw new InitializeException(ERR_CA_CERT, "invalid CA certificate");
        caCerts.add(h);
        return true;
    }

    public boolean CERT_SetTrustRootCACert(byte[] root) {
        X509CertificateHolder h = parse(root);
        if (h == null) throw new InitializeException(ERR_ROOT_CA, "invalid root CA certificate");
        rootCerts.add(h);
        return true;
    }

    /**
     * Walks from the certificate to a trusted root through the CA certificates given before. Each
     * link's signature and validity are checked; revocation only against the local test CA (no CRL or
     * OCSP server here). Returns false with the error set (3900 revoked, 3005 expired, 3062 no issuing
     * CA, 3063 root not trusted).
     */
    public boolean CERT_VerifyCertificate(int flag, byte[] cert) throws CertPathValidateException {
        X509CertificateHolder c = parse(cert);
        if (c == null) throw error(ERR_CERT, "invalid certificate");
        Date now = new Date();
        if (TestCA.isRevoked(c)) {
            fail(ERR_REVOKED, "certificate revoked");
            return false;
        }
        for (int depth = 0; depth < 8; depth++) {
            if (!c.isValidOn(now)) {
                fail(ERR_EXPIRED, "certificate expired: " + dn(c.getSubject()));
                return false;
            }
            for (X509CertificateHolder root : rootCerts) {
                if (root.equals(c)) return true;
            }
            X509CertificateHolder issuer = null;
            List<X509CertificateHolder> all = new ArrayList<>(caCerts);
            all.addAll(rootCerts);
            for (X509CertificateHolder cand : all) {
                if (cand.getSubject().equals(c.getIssuer()) && signedBy(c, cand)) {
                    issuer = cand;
                    break;
                }
            }
            if (issuer == null) {
                boolean self = c.getSubject().equals(c.getIssuer());
                fail(self ? ERR_ROOT_CA : ERR_CA_CERT, self ? "root CA not trusted" : "issuing CA certificate not found");
                return false;
            }
            c = issuer;
        }
        fail(ERR_ROOT_CA, "certificate path too long");
        return false;
    }

    private static boolean signedBy(X509CertificateHolder c, X509CertificateHolder issuer) {
        try {
            return c.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(issuer));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- private keys (NPKI signPri.key / kmPri.key) ----

    public byte[] CERT_DecryptPrikey(byte[] encPrikey, byte[] password) {
        try {
            return decryptKey(encPrikey, password).getEncoded();
        } catch (USToolkitException e) {
            return null;
        } catch (Exception e) {
            fail(ERR_PASSWORD, "private key password mismatch");
            return null;
        }
    }

    /** Re-encrypts the private key under the new password, with the scheme it had and fresh salt and IV. */
    public byte[] CERT_ChangePrikeyPassword(byte[] encPrikey, byte[] oldPassword, byte[] newPassword) {
        try {
            PrivateKeyInfo pki = decryptKey(encPrikey, oldPassword);
            AlgorithmIdentifier alg = EncryptedPrivateKeyInfo.getInstance(encPrikey).getEncryptionAlgorithm();
            return encryptKey(pki.getEncoded(ASN1Encoding.DER), newPassword, freshParameters(alg));
        } catch (USToolkitException e) {
            return null;
        } catch (Exception e) {
            fail(ERR_PASSWORD, "private key password mismatch");
            return null;
        }
    }

    PrivateKeyInfo decryptKey(byte[] encPrikey, byte[] password) throws Exception {
        if (encPrikey == null || password == null) throw error(ERR_INPUT, "no private key or password");
        EncryptedPrivateKeyInfo epki;
        try {
            epki = EncryptedPrivateKeyInfo.getInstance(encPrikey);
        } catch (Exception e) {
            throw error(ERR_INPUT, "invalid private key file");
        }
        byte[] plain;
        try {
            plain = crypt(false, epki.getEncryptionAlgorithm(), password, epki.getEncryptedData());
            return PrivateKeyInfo.getInstance(plain);
        } catch (USToolkitException e) {
            throw e;
        } catch (Exception e) {
            throw error(ERR_PASSWORD, "private key password mismatch");
        }
    }

    static byte[] encryptKey(byte[] privateKeyInfo, byte[] password, AlgorithmIdentifier alg) throws Exception {
        return new EncryptedPrivateKeyInfo(alg, crypt(true, alg, password, privateKeyInfo)).getEncoded(ASN1Encoding.DER);
    }

    private static AlgorithmIdentifier freshParameters(AlgorithmIdentifier alg) {
        if (alg.getAlgorithm().equals(SEED_CBC_WITH_SHA1)) {
            ASN1Sequence p = ASN1Sequence.getInstance(alg.getParameters());
            int iterations = ASN1Integer.getInstance(p.getObjectAt(1)).intValueExact();
            return new AlgorithmIdentifier(SEED_CBC_WITH_SHA1, new DERSequence(new ASN1Encodable[]{
                    new DEROctetString(random(8)), new ASN1Integer(iterations)}));
        }
        PBES2Parameters p = PBES2Parameters.getInstance(alg.getParameters());
        PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
        PBKDF2Params newKdf = kdf.getKeyLength() == null
                ? new PBKDF2Params(random(kdf.getSalt().length), kdf.getIterationCount().intValue(), kdf.getPrf())
                : new PBKDF2Params(random(kdf.getSalt().length), kdf.getIterationCount().intValue(), kdf.getKeyLength().intValue(), kdf.getPrf());
        return new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, new PBES2Parameters(
                new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, newKdf),
                new EncryptionScheme(p.getEncryptionScheme().getAlgorithm(), new DEROctetString(random(16)))));
    }

    /**
     * SEED-CBC with the NPKI key derivation (1.2.410.200004.1.15: PBKDF1-SHA1, key = DK[0..16],
     * IV = SHA1(DK[16..20])[0..16]), or PBES2 (PBKDF2 with HMAC-SHA1/SHA256, SEED-CBC or AES-CBC).
     */
    static byte[] crypt(boolean encrypt, AlgorithmIdentifier alg, byte[] password, byte[] data) throws Exception {
        byte[] key;
        byte[] iv;
        BlockCipher engine;
        if (alg.getAlgorithm().equals(SEED_CBC_WITH_SHA1)) {
            ASN1Sequence p = ASN1Sequence.getInstance(alg.getParameters());
            byte[] salt = ASN1OctetString.getInstance(p.getObjectAt(0)).getOctets();
            int iterations = ASN1Integer.getInstance(p.getObjectAt(1)).intValueExact();
            PKCS5S1ParametersGenerator gen = new PKCS5S1ParametersGenerator(new SHA1Digest());
            gen.init(password, salt, iterations);
            byte[] dk = ((KeyParameter) gen.generateDerivedParameters(160)).getKey();
            key = Arrays.copyOf(dk, 16);
            iv = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(dk, 16, 20)), 16);
            engine = new SEEDEngine();
        } else if (alg.getAlgorithm().equals(PKCSObjectIdentifiers.id_PBES2)) {
            PBES2Parameters p = PBES2Parameters.getInstance(alg.getParameters());
            PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
            ASN1ObjectIdentifier enc = p.getEncryptionScheme().getAlgorithm();
            int keyLength;
            if (enc.equals(SEED_CBC) || enc.equals(NISTObjectIdentifiers.id_aes128_CBC)) keyLength = 16;
            else if (enc.equals(NISTObjectIdentifiers.id_aes192_CBC)) keyLength = 24;
            else if (enc.equals(NISTObjectIdentifiers.id_aes256_CBC)) keyLength = 32;
            else throw new USToolkitException(ERR_ALGORITHM, "unsupported key encryption " + enc.getId());
            engine = enc.equals(SEED_CBC) ? new SEEDEngine() : AESEngine.newInstance();
            Digest prf = kdf.getPrf().getAlgorithm().equals(PKCSObjectIdentifiers.id_hmacWithSHA256) ? new SHA256Digest() : new SHA1Digest();
            PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(prf);
            gen.init(password, kdf.getSalt(), kdf.getIterationCount().intValue());
            key = ((KeyParameter) gen.generateDerivedParameters(keyLength * 8)).getKey();
            iv = ASN1OctetString.getInstance(p.getEncryptionScheme().getParameters()).getOctets();
        } else {
            throw new USToolkitException(ERR_ALGORITHM, "unsupported key encryption " + alg.getAlgorithm().getId());
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    private PrivateKey privateKey(byte[] encPrikey, byte[] password) throws Exception {
        return BouncyCastleProvider.getPrivateKey(decryptKey(encPrikey, password));
    }

    // ---- VID (identity check with the R value kept in the private key) ----

    /** The R value (randomNum attribute, 1.2.410.200004.10.1.1.3) of the private key. */
    public byte[] CERT_GetVIDRandomWithPrikey(byte[] password, byte[] encPrikey) {
        try {
            PrivateKeyInfo pki = decryptKey(encPrikey, password);
            if (pki.getAttributes() != null) {
                for (int i = 0; i < pki.getAttributes().size(); i++) {
                    Attribute a = Attribute.getInstance(pki.getAttributes().getObjectAt(i));
                    if (RANDOM_NUM.equals(a.getAttrType())) {
                        return DERBitString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets();
                    }
                }
            }
            fail(ERR_NO_RANDOM, "no identity random in the private key");
        } catch (USToolkitException e) {
            // error already set
        } catch (Exception e) {
            fail(ERR_PASSWORD, "private key password mismatch");
        }
        return null;
    }

    /**
     * True when the certificate's VID (in subjectAltName, otherName npkiIdentifyData) equals
     * h(h(SEQUENCE { PrintableString idn, BIT STRING random })).
     */
    public boolean CERT_VerifyVID(byte[] cert, byte[] random, String idn) {
        X509CertificateHolder c = parse(cert);
        if (c == null || random == null || idn == null) throw error(ERR_INPUT, "no certificate, random or identity number");
        Extension e = c.getExtension(Extension.subjectAlternativeName);
        try {
            byte[] content = new DERSequence(new ASN1Encodable[]{new DERPrintableString(idn), new DERBitString(random)}).getEncoded(ASN1Encoding.DER);
            if (e != null) {
                for (GeneralName gn : GeneralNames.getInstance(e.getParsedValue()).getNames()) {
                    ASN1Sequence identify = identifyData(gn);
                    if (identify == null) continue;
                    List<ASN1Sequence> vids = new ArrayList<>();
                    findVids(identify, vids);
                    for (ASN1Sequence vid : vids) {
                        AlgorithmIdentifier hashAlg = AlgorithmIdentifier.getInstance(vid.getObjectAt(0));
                        MessageDigest md = MessageDigest.getInstance(hashAlg.getAlgorithm().getId(), BC);
                        byte[] expected = md.digest(md.digest(content));
                        if (MessageDigest.isEqual(expected, ASN1OctetString.getInstance(vid.getObjectAt(1)).getOctets())) return true;
                    }
                }
            }
        } catch (Exception ex) {
            throw error(ERR_VID, "identity check failed: " + ex.getMessage());
        }
        fail(ERR_VID, "identity number does not match the certificate");
        return false;
    }

    /** VID ::= SEQUENCE { hashAlg AlgorithmIdentifier, virtualID OCTET STRING }, found at any depth. */
    private static void findVids(ASN1Sequence seq, List<ASN1Sequence> out) {
        if (seq.size() == 2 && seq.getObjectAt(1) instanceof ASN1OctetString && seq.getObjectAt(0) instanceof ASN1Sequence
                && ((ASN1Sequence) seq.getObjectAt(0)).getObjectAt(0) instanceof ASN1ObjectIdentifier) {
            out.add(seq);
            return;
        }
        for (ASN1Encodable e : seq) {
            ASN1Encodable inner = e instanceof ASN1TaggedObject ? ((ASN1TaggedObject) e).getBaseObject() : e;
            if (inner instanceof ASN1Sequence) findVids((ASN1Sequence) inner, out);
        }
    }

    // ---- CMS ----

    /** PKCS#7 SignedData with the content, the signer certificate, and signed attributes. */
    public byte[] CMS_SignedData(byte[] signCert, byte[] encPrikey, byte[] password, byte[] data) {
        return signedData(signCert, encPrikey, password, new CMSProcessableByteArray(data), true, 221, null);
    }

    /** SignedData without content over a given hash (its messageDigest attribute is the hash). */
    public byte[] CMS_SignedDataNoConWithHash(byte[] signCert, byte[] encPrikey, byte[] password, byte[] hash, int hashAlg) {
        return signedData(signCert, encPrikey, password, new CMSAbsentContent(), false, hashAlg, hash);
    }

    private byte[] signedData(byte[] signCert, byte[] encPrikey, byte[] password, CMSTypedData content, boolean encapsulate,
                              int hashAlg, final byte[] hash) {
        X509CertificateHolder holder = parse(signCert);
        if (holder == null || (content instanceof CMSProcessableByteArray && ((CMSProcessableByteArray) content).getContent() == null)
                || (!encapsulate && hash == null)) {
            fail(ERR_INPUT, "no certificate or data");
            return null;
        }
        try {
            PrivateKey key = privateKey(encPrikey, password);
            if (hashAlg < 220 || hashAlg > 223) throw error(ERR_ALGORITHM, "unsupported hash algorithm " + hashAlg);
            String digest = HASH_NAMES[hashAlg - 220].replace("-", "");
            ContentSigner signer = new JcaContentSignerBuilder(digest + "with" + (key.getAlgorithm().equals("RSA") ? "RSA" : "ECDSA"))
                    .setProvider(BC).build(key);
            final DigestCalculatorProvider real = new JcaDigestCalculatorProviderBuilder().setProvider(BC).build();
            DigestCalculatorProvider digests = hash == null ? real : alg -> new DigestCalculator() {
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return alg;
                }

                public OutputStream getOutputStream() {
                    return OutputStream.nullOutputStream();
                }

                public byte[] getDigest() {
                    return hash;
                }
            };
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(digests).build(signer, holder));
            gen.addCertificate(holder);
            return gen.generate(content, encapsulate).getEncoded();
        } catch (USToolkitException e) {
            return null;
        } catch (Exception e) {
            fail(ERR_SIGNATURE, "signing failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Verifies every signer with the certificate carried in the SignedData and returns the content;
     * throws USToolkitException when a signature does not verify or there is no content.
     */
    public byte[] CMS_VerifySignedData(byte[] signedData) {
        try {
            CMSSignedData sd = new CMSSignedData(signedData);
            Store<X509CertificateHolder> certs = sd.getCertificates();
            Collection<SignerInformation> signers = sd.getSignerInfos().getSigners();
            if (signers.isEmpty() || sd.getSignedContent() == null) {
                throw error(ERR_SIGNATURE, "no signer or no content");
            }
            for (SignerInformation si : signers) {
                @SuppressWarnings("unchecked")
                Collection<X509CertificateHolder> match = certs.getMatches(si.getSID());
                if (match.isEmpty() || !si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(match.iterator().next()))) {
                    throw error(ERR_SIGNATURE, "signature verification failed");
                }
            }
            return (byte[]) sd.getSignedContent().getContent();
        } catch (USToolkitException e) {
            throw e;
        } catch (Exception e) {
            throw error(ERR_SIGNATURE, "signature verification failed: " + e.getMessage());
        }
    }

    /** EnvelopedData for the KM certificate's key (SEED-CBC content encryption). */
    public byte[] CMS_EnvelopedData(int encAlgType, byte[] kmCert, byte[] data) {
        try {
            X509Certificate x509 = new JcaX509CertificateConverter().setProvider(BC).getCertificate(new X509CertificateHolder(kmCert));
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509).setProvider(BC));
            return gen.generate(new CMSProcessableByteArray(data),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.SEED_CBC).setProvider(BC).build()).getEncoded();
        } catch (Exception e) {
            fail(ERR_INPUT, "enveloping failed: " + e.getMessage());
            return null;
        }
    }

    public byte[] CMS_DecEnvelopedData(byte[] envelopedData, byte[] kmCert, byte[] kmPrikey, byte[] password) {
        try {
            X509Certificate x509 = new JcaX509CertificateConverter().setProvider(BC).getCertificate(new X509CertificateHolder(kmCert));
            RecipientInformation ri = new CMSEnvelopedData(envelopedData).getRecipientInfos().get(new JceKeyTransRecipientId(x509));
            if (ri == null) {
                fail(ERR_INPUT, "not enveloped for this certificate");
                return null;
            }
            return ri.getContent(new JceKeyTransEnvelopedRecipient(privateKey(kmPrikey, password)).setProvider(BC));
        } catch (USToolkitException e) {
            return null;
        } catch (Exception e) {
            fail(ERR_INPUT, "opening the envelope failed: " + e.getMessage());
            return null;
        }
    }

    // ---- keys and signatures ----

    /** A public key (password null: PKCS#1 RSA, SubjectPublicKeyInfo, or an uncompressed P-256 point) or an encrypted private key. */
    public long CRYPT_SetAsymmetricKey(int keyType, byte[] key, byte[] password) {
        try {
            Object k;
            if (password != null) {
                k = privateKey(key, password);
            } else if (keyType == KEY_EC && key.length == 65 && key[0] == 4) {
                AlgorithmIdentifier ec = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, org.bouncycastle.asn1.sec.SECObjectIdentifiers.secp256r1);
                k = BouncyCastleProvider.getPublicKey(new SubjectPublicKeyInfo(ec, key));
            } else {
                SubjectPublicKeyInfo spki;
                try {
                    spki = SubjectPublicKeyInfo.getInstance(key);
                } catch (Exception notSpki) {
                    spki = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, org.bouncycastle.asn1.DERNull.INSTANCE),
                            RSAPublicKey.getInstance(key));
                }
                k = BouncyCastleProvider.getPublicKey(spki);
            }
            if (k == null) throw error(ERR_ALGORITHM, "unsupported key");
            long handle = nextHandle++;
            handles.put(handle, k);
            return handle;
        } catch (USToolkitException e) {
            throw e;
        } catch (Exception e) {
            throw error(ERR_INPUT, "invalid key: " + e.getMessage());
        }
    }

    public boolean CRYPT_VerifySign(long keyHandle, int signAlgorithm, byte[] data, byte[] signature) {
        Object k = handles.get(keyHandle);
        if (!(k instanceof PublicKey)) throw error(ERR_INPUT, "invalid key handle");
        int i = signAlgorithm % 10 - 1;
        if (i < 0 || i >= SIGN_HASHES.length || (signAlgorithm / 10 != 112 && signAlgorithm / 10 != 113)) {
            throw error(ERR_ALGORITHM, "unsupported signature algorithm " + signAlgorithm);
        }
        try {
            Signature s = Signature.getInstance(SIGN_HASHES[i] + (signAlgorithm / 10 == 112 ? "withRSA" : "withECDSA"), BC);
            s.initVerify((PublicKey) k);
            s.update(data);
            if (s.verify(signature)) return true;
        } catch (Exception e) {
            // a malformed signature counts as a failed one
        }
        fail(ERR_SIGNATURE, "signature verification failed");
        return false;
    }

    // ---- hash, random, encodings ----

    public byte[] CRYPT_GenerateHASH(int hashAlgorithm, byte[] data) {
        if (hashAlgorithm < 220 || hashAlgorithm > 223 || data == null) throw error(ERR_ALGORITHM, "unsupported hash algorithm " + hashAlgorithm);
        try {
            return MessageDigest.getInstance(HASH_NAMES[hashAlgorithm - 220]).digest(data);
        } catch (Exception e) {
            throw error(ERR_ALGORITHM, e.getMessage());
        }
    }

    public byte[] CRYPT_SEEDEncrypt(byte[] input, byte[] key, byte[] iv) {
        return seed(true, input, key, iv);
    }

    public byte[] CRYPT_SEEDDecrypt(byte[] input, byte[] key, byte[] iv) {
        return seed(false, input, key, iv);
    }

    private byte[] seed(boolean encrypt, byte[] input, byte[] key, byte[] iv) {
        if (input == null || key == null || key.length != 16 || iv == null || iv.length != 16) throw error(ERR_INPUT, "SEED needs 16-byte key and IV");
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[cipher.getOutputSize(input.length)];
            int n = cipher.processBytes(input, 0, input.length, out, 0);
            n += cipher.doFinal(out, n);
            return Arrays.copyOf(out, n);
        } catch (Exception e) {
            throw error(ERR_INPUT, "SEED " + (encrypt ? "encryption" : "decryption") + " failed");
        }
    }

    public byte[] CRYPT_GenerateRandom(int length) {
        return random(length);
    }

    static byte[] random(int length) {
        byte[] b = new byte[length];
        RANDOM.nextBytes(b);
        return b;
    }

    public String UTIL_Base64Encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    public byte[] UTIL_Base64Decode(String data) {
        try {
            return data == null ? null : Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw error(ERR_INPUT, "invalid Base64 text");
        }
    }

    public String UTIL_BinToHexString(byte[] data) {
        return data == null ? null : Hex.toHexString(data).toUpperCase(Locale.ROOT);
    }

    public byte[] UTIL_HexStringToBin(String data) {
        try {
            return data == null ? null : Hex.decode(data);
        } catch (Exception e) {
            throw error(ERR_INPUT, "invalid hex text");
        }
    }

    // ---- CMP: issue, renew and revoke at the local test CA (TestCA) ----

    private byte[] issuedSignCert;
    private byte[] issuedSignPrikey;
    private byte[] issuedKmCert;
    private byte[] issuedKmPrikey;

    /** The CA server is TestCA (host and port are not used); the password protects the new private key. */
    public boolean CMP_IssueCertificate(String host, int port, String referenceNumber, String authCode, int algorithm, byte[] password) {
        try {
            if (password == null || password.length == 0) throw error(ERR_INPUT, "no password for the new private key");
            return issued(TestCA.get().issue(referenceNumber, authCode, password));
        } catch (Exception e) {
            return caFailed(e);
        }
    }

    public boolean CMP_UpdateCertificate(String host, int port, byte[] password, byte[] signCert, byte[] signPrikey) {
        try {
            return issued(TestCA.get().renew(signCert, decryptKey(signPrikey, password), password));
        } catch (Exception e) {
            return caFailed(e);
        }
    }

    /** The password proves the holder (it must open the private key). */
    public boolean CMP_RevokeCertificate(String host, int port, byte[] password, byte[] signCert, byte[] signPrikey, byte[] kmCert, int reason) {
        try {
            decryptKey(signPrikey, password);
            TestCA.get().revoke(signCert);
            return true;
        } catch (Exception e) {
            return caFailed(e);
        }
    }

    private boolean issued(byte[][] certAndKey) {
        issuedSignCert = certAndKey[0];
        issuedSignPrikey = certAndKey[1];
        issuedKmCert = null;
        issuedKmPrikey = null;
        return true;
    }

    private boolean caFailed(Exception e) {
        if (e instanceof USToolkitException) {
            USToolkitException u = (USToolkitException) e;
            if (u.getErrorCode() == TestCA.ERR_CA) {
                lastErrorCode = TestCA.ERR_CA;
                lastError = u.getMessage();
            } else if (u.getErrorCode() != lastErrorCode) {
                fail(u.getErrorCode(), u.getMessage());
            }
        } else {
            fail(ERR_CA_SERVER, "CA request failed: " + e.getMessage());
        }
        return false;
    }

    public byte[] GetSignCert() {
        return issuedSignCert;
    }

    public byte[] GetSignPrikey() {
        return issuedSignPrikey;
    }

    public byte[] GetKMCert() {
        return issuedKmCert;
    }

    public byte[] GetKMPrikey() {
        return issuedKmPrikey;
    }
}
