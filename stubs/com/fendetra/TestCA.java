package com.fendetra;

/*
 * STAND-IN for the certificate authority behind the toolkit's CMP calls (issue, renew, revoke; the real
 * CA server cannot be reached): a local test CA used by the androidustk stand-in. It makes a root CA
 * ("o=Test Root") and a CA ("o=FendeTra") once per process. A user is registered with a reference
 * number and an authorization code (as a CA's registration desk would hand them out); issue checks both,
 * makes the user's RSA key with an identity random R, puts the VID h(h(idn, R)) in subjectAltName and
 * returns the certificate and the key encrypted under the user's password (SEED, 1.2.410.200004.1.15).
 * Renew keeps subject, VID and R with a new key; revoke records the serial, which the toolkit's
 * certificate check then reports. Errors are code 3604 with the CA's message.
 */

import com.fendetra.exception.USToolkitException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TestCA {
    static final int ERR_CA = 3604;
    /** The policy of the certificates issued here (general purpose, personal). */
    public static final String POLICY = "1.2.410.200004.5.4.1.1";
    private static final long DAY = 86400000L;
    private static TestCA instance;

    private final KeyPair rootKey = keyPair();
    private final KeyPair caKey = keyPair();
    private final X509CertificateHolder root;
    private final X509CertificateHolder ca;
    private final Map<String, String[]> registrations = new HashMap<>();
    private final Set<BigInteger> revoked = new HashSet<>();

    private TestCA() {
        X500Name rootName = new X500Name("C=KR,O=Test Root,CN=Test RootCA");
        root = sign(new JcaX509v3CertificateBuilder(rootName, serial(), new Date(System.currentTimeMillis() - DAY),
                new Date(System.currentTimeMillis() + 3650 * DAY), rootName, rootKey.getPublic()), rootKey.getPublic(), rootKey, true);
        X500Name caName = new X500Name("C=KR,O=FendeTra,CN=FendeTra Test CA");
        ca = sign(new JcaX509v3CertificateBuilder(rootName, serial(), new Date(System.currentTimeMillis() - DAY),
                new Date(System.currentTimeMillis() + 1825 * DAY), caName, caKey.getPublic()), caKey.getPublic(), rootKey, true);
    }

    public static synchronized TestCA get() {
        if (instance == null) instance = new TestCA();
        return instance;
    }

    /** The root CA certificate (for NPKI/RootCA). */
    public byte[] rootCert() {
        return encoded(root);
    }

    /** The CA certificate (for NPKI/FendeTra). */
    public byte[] caCert() {
        return encoded(ca);
    }

    /** The registration desk: a user to be issued a certificate with this reference number and code. */
    public synchronized void register(String referenceNumber, String authCode, String name, String idn) {
        registrations.put(referenceNumber, new String[]{authCode, name, idn});
    }

    /** Issues once per registration: {certificate, encrypted private key}. */
    synchronized byte[][] issue(String referenceNumber, String authCode, byte[] password) throws Exception {
        String[] reg = registrations.get(referenceNumber);
        if (reg == null || !reg[0].equals(authCode)) throw new USToolkitException(ERR_CA, "참조번호 또는 인가코드가 올바르지 않습니다.");
        registrations.remove(referenceNumber);
        byte[] r = androidustk.random(20);
        byte[] content = new DERSequence(new ASN1Encodable[]{new DERPrintableString(reg[2]), new DERBitString(r)}).getEncoded();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        ASN1Encodable vid = new DERSequence(new ASN1Encodable[]{new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
                new DEROctetString(md.digest(md.digest(content)))});
        ASN1Encodable identify = new DERSequence(new ASN1Encodable[]{new DERUTF8String(reg[1]), new DERSequence(new DERSequence(vid))});
        GeneralNames san = new GeneralNames(new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[]{
                androidustk.IDENTIFY_DATA, new DERTaggedObject(true, 0, identify)})));
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "KR").addRDN(BCStyle.O, "FendeTra")
                .addRDN(BCStyle.OU, "personal").addRDN(BCStyle.CN, reg[1] + "()" + referenceNumber).build();
        DERSet attributes = new DERSet(new Attribute(androidustk.RANDOM_NUM, new DERSet(new DERBitString(r))));
        return user(subject, san, attributes, password);
    }

    /** A new key and certificate for the same subject, VID and R. */
    synchronized byte[][] renew(byte[] signCert, PrivateKeyInfo oldKey, byte[] password) throws Exception {
        X509CertificateHolder old = issuedHere(signCert);
        Extension san = old.getExtension(Extension.subjectAlternativeName);
        return user(old.getSubject(), san == null ? null : san.getParsedValue(), oldKey.getAttributes(), password);
    }

    synchronized void revoke(byte[] signCert) throws Exception {
        X509CertificateHolder cert = issuedHere(signCert);
        if (!revoked.add(cert.getSerialNumber())) throw new USToolkitException(ERR_CA, "이미 폐지된 인증서입니다.");
    }

    /** True when this CA has revoked the certificate. */
    static synchronized boolean isRevoked(X509CertificateHolder cert) {
        return instance != null && instance.ca.getSubject().equals(cert.getIssuer()) && instance.revoked.contains(cert.getSerialNumber());
    }

    private X509CertificateHolder issuedHere(byte[] signCert) throws Exception {
        X509CertificateHolder cert = androidustk.parse(signCert);
        if (cert == null || !cert.getIssuer().equals(ca.getSubject())
                || !cert.isSignatureValid(new org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder().build(ca))) {
            throw new USToolkitException(ERR_CA, "이 CA에서 발급한 인증서가 아닙니다.");
        }
        return cert;
    }

    private byte[][] user(X500Name subject, ASN1Encodable san, ASN1Set attributes, byte[] password) throws Exception {
        KeyPair kp = keyPair();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca.getSubject(), serial(), new Date(System.currentTimeMillis() - DAY),
                new Date(System.currentTimeMillis() + 365 * DAY), subject, kp.getPublic());
        b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
        if (san != null) b.addExtension(Extension.subjectAlternativeName, false, san);
        X509CertificateHolder cert = sign(b, kp.getPublic(), caKey, false);
        PrivateKeyInfo plain = PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded());
        PrivateKeyInfo key = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(), attributes);
        AlgorithmIdentifier alg = new AlgorithmIdentifier(androidustk.SEED_CBC_WITH_SHA1,
                new DERSequence(new ASN1Encodable[]{new DEROctetString(androidustk.random(8)), new ASN1Integer(2048)}));
        return new byte[][]{cert.getEncoded(), androidustk.encryptKey(key.getEncoded(), password, alg)};
    }

    private static X509CertificateHolder sign(X509v3CertificateBuilder b, PublicKey subjectKey, KeyPair issuer, boolean isCa) {
        try {
            JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
            b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(subjectKey));
            b.addExtension(Extension.authorityKeyIdentifier, false, u.createAuthorityKeyIdentifier(issuer.getPublic()));
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(isCa ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                    : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
            return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] encoded(X509CertificateHolder cert) {
        try {
            return cert.getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BigInteger serial() {
        return new BigInteger(1, androidustk.random(8));
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
