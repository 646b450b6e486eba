package com.fendetra.android.core;

import com.fendetra.TestCA;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

/**
 * Test fixture: a root CA, a CA and user certificates in the NPKI layout (NPKI/RootCA/*.der,
 * NPKI/FendeTra/*.der, NPKI/FendeTra/USER/&lt;dn&gt;/signCert.der + signPri.key). The user's
 * private key is PKCS#8 with the identity random R (1.2.410.200004.10.1.1.3), encrypted with SEED
 * as 1.2.410.200004.1.15; the certificate holds the VID h(h(idn, R)) in subjectAltName.
 */
public final class TestCerts {
    static final String POLICY = "1.2.410.200004.5.4.1.1";
    private static final SecureRandom RANDOM = new SecureRandom();

    final KeyPair rootKey = keyPair();
    final KeyPair caKey = keyPair();
    final X509CertificateHolder root;
    final X509CertificateHolder ca;

    TestCerts() throws Exception {
        X500Name rootName = new X500Name("C=KR,O=Test Root,CN=Test RootCA");
        root = build(rootName, rootName, rootKey.getPublic(), rootKey, -1, true, null, null);
        X500Name caName = new X500Name("C=KR,O=FendeTra,CN=Test CA");
        ca = build(rootName, caName, caKey.getPublic(), rootKey, 1, true, null, null);
    }

    static KeyPair keyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static X509CertificateHolder build(X500Name issuer, X500Name subject, java.security.PublicKey key, KeyPair signer,
                                               int pathLen, boolean isCa, ASN1Encodable san, Date notAfter) throws Exception {
        Date now = new Date();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM), new Date(now.getTime() - 86400000L),
                notAfter != null ? notAfter : new Date(now.getTime() + 365L * 86400000L), subject, key);
        JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
        b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(key));
        b.addExtension(Extension.authorityKeyIdentifier, false, u.createAuthorityKeyIdentifier(signer.getPublic()));
        if (isCa) {
            b.addExtension(Extension.basicConstraints, true, pathLen < 0 ? new BasicConstraints(true) : new BasicConstraints(pathLen));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
            b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
            b.addExtension(Extension.subjectAlternativeName, false, san);
        }
        return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()));
    }

    /** A user: its certificate and encrypted private key. */
    static final class User {
        final String name;
        final byte[] signCert;
        final byte[] signPri;

        User(String name, byte[] signCert, byte[] signPri) {
            this.name = name;
            this.signCert = signCert;
            this.signPri = signPri;
        }
    }

    User user(String name, String idn, String password, Date notAfter) throws Exception {
        KeyPair kp = keyPair();
        byte[] r = new byte[20];
        RANDOM.nextBytes(r);
        byte[] content = new DERSequence(new ASN1Encodable[]{new DERPrintableString(idn), new DERBitString(r)}).getEncoded();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] vid = md.digest(md.digest(content));
        ASN1Encodable vidSeq = new DERSequence(new ASN1Encodable[]{new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new DEROctetString(vid)});
        ASN1Encodable identify = new DERSequence(new ASN1Encodable[]{new DERUTF8String(name),
                new DERSequence(new DERSequence(vidSeq))});
        GeneralNames san = new GeneralNames(new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[]{
                new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERTaggedObject(true, 0, identify)})));
        X509CertificateHolder cert = build(ca.getSubject(), new X500Name("C=KR,O=FendeTra,OU=personal,CN=" + name),
                kp.getPublic(), caKey, 0, false, san, notAfter);
        PrivateKeyInfo plain = PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded());
        PrivateKeyInfo withR = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(),
                new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(r)))));
        return new User(name, cert.getEncoded(), encrypt(withR.getEncoded(), password.getBytes()));
    }

    /** NPKI signPri.key: SEED-CBC, PBKDF1-SHA1 key, IV = SHA1(DK[16..20])[0..16]. */
    static byte[] encrypt(byte[] pkcs8, byte[] password) throws Exception {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        int iterations = 2048;
        PKCS5S1ParametersGenerator gen = new PKCS5S1ParametersGenerator(new SHA1Digest());
        gen.init(password, salt, iterations);
        byte[] dk = ((KeyParameter) gen.generateDerivedParameters(160)).getKey();
        byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(dk, 16, 20)), 16);
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
        c.init(true, new ParametersWithIV(new KeyParameter(Arrays.copyOf(dk, 16)), iv));
        byte[] out = new byte[c.getOutputSize(pkcs8.length)];
        int n = c.processBytes(pkcs8, 0, pkcs8.length, out, 0);
        n += c.doFinal(out, n);
        AlgorithmIdentifier alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.410.200004.1.15"),
                new DERSequence(new ASN1Encodable[]{new DEROctetString(salt), new ASN1Integer(iterations)}));
        return new EncryptedPrivateKeyInfo(alg, Arrays.copyOf(out, n)).getEncoded();
    }

    /** Writes the root and CA certificates and the users into media/NPKI. */
    void install(File media, User... users) throws Exception {
        File npki = new File(media, "NPKI");
        write(new File(npki, "RootCA/root.der"), root.getEncoded());
        write(new File(npki, "FendeTra/ca.der"), ca.getEncoded());
        for (User u : users) {
            File dir = new File(npki, "FendeTra/USER/cn=" + u.name + ",ou=personal,o=FendeTra,c=KR");
            write(new File(dir, "signCert.der"), u.signCert);
            write(new File(dir, "signPri.key"), u.signPri);
        }
    }

    /** The test CA's root and CA certificates where the toolkit looks for them under media. */
    public static void caCerts(File media) throws Exception {
        write(new File(media, "NPKI/RootCA/test-root.der"), TestCA.get().rootCert());
        write(new File(media, "NPKI/FendeTra/test-ca.der"), TestCA.get().caCert());
    }

    static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }
}
