package com.fendetra;

/*
 * STAND-IN for the certificate authority behind the toolkit's CMP calls (issue, renew, revoke; the real
 * CA server cannot be reached): a local test CA used by the androidustk stand-in. Its root CA
 * ("o=Test Root") and CA ("o=FendeTra") were made once by main() below and are fixed here (keys and
 * certificates, base64), so that the app's bundled src/main/assets/NPKI/RootCA/TestRootCA.der and
 * NPKI/FendeTra/FendeTraTestCA.der are theirs and chain the certificates issued here. A user is registered with a reference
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
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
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
    // The fixed root CA and CA (from main()): PKCS#8 private keys and DER certificates, base64.
    private static final String ROOT_KEY = "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQDhxwfnSsVCH5OMa4OBc1gc2pbMMxLAva9neQTBquEsCde8iwJvShJwKdSbOb21DjRa84H5IpPzH+CQOjk5yjbBXXGnMxfR+npSAUOhqDrPORl0w3I8wwlp+ROqCH9Kf+eowPd7qa6WhXdjFabcYdcAlxDhjvs25QohEEOiTXZt5Omgen4zx23+n3m4Maz1fWGzc/swvx5OHArmnQWQ4cPYNu0j1OHZs/GXyqf/EXuIEz9MZXOU4Gt0+8LAr9yL9YV5Gv7C6OWzHHEhm8jHrITb/dhPbTnOKNSV01Cyw4icugTciLatGWuVUaej2r63sU+rX/Nl+c5877Fy0SvHyg0rAgMBAAECggEAQcgCAv8TewEFNc/raE+JeBqt/f/Rcmuxy9WEL8MQSQrzGuFri65KsfhWFAXeQn7JfUhecY6ECb2baZo1KyPCEVOe9gaaZZjzg6oPoO2JeO/bfVwmkBKJTyF9e7hvEe8zOUVDtfmJvxxS3QEldSdig68AAZ/tjKBt85UwB31HSJvx5y7VQoswtGm9bS0Y25JktJ81yooJyQrtAd8nT5d3NLzXF77gpQjxQpnhJAAA2WC9KahPdozB/mNYnFVJKvhCUJKtwP4pDp8sc/z40AqIfjtYuSMiSzhvFKOGtQBSt3KU1N1obTKI1FPl2lJdJBYixhnzblvXE57Ptd8XNNQaWQKBgQDx1GmJVCTpl7GdmxCIESJtcxj2EutW4d28LHJbNr5ljQq6LCn4ECA9o3XM7CggoCs2VgvicYpx+lukenlGVK4x+ucJnGDqHfmwi2HH5+hFNUMVO3LMGQxbnUzxbsq2nLtaPpvfvG5cVmIg0iVaAZ6zFP/FFwKyyAmQKLvP/OdJAwKBgQDvAdM8+KxOxBajrZpeqRfNKb7qrmdpnOooZjkn7O1+uPLVMp5dobyk24iJWK39rNjsvfC1i+8utaUt7mYUwSaHX6YDaBREKFdvIWKz+mGuDezl6pYGQRjt1rKVcxVw+7h9kDoIgR9Z/eG/nyeRZAZcCvyevETXx9TFLksbL21uuQKBgQCLMXIVg4NDmPa4+roHN6WTTf5+FOG0voj8eLDR466vkQEtq6H0kIOeNunlK8DlFowI2Ho6upOviyUYhQ4s9yzUw9Ab7hCycNJ5VaDQiaFdxIx6Oh+Xbot4aBATn2u6tHf6N7NMko8LQwV0UsEBD5GjDmExtk7tTMqEWY3Q54bQtQKBgQDLk9RnpLCvzpoyBJbudj0NxbcWkkMHVF6m1ptshISuYb6FFj6KJk9WZJ/hzSU2Y9nJnOfA21Z5hMMTYnKUzwiQWko/sJFClNIUmG1IO8ajyLy2AaCT5zLisvMeFQ54VBCK8yRbRhB8SKHW5CuBzZ8VG06drmM9ILr80TesCjO+EQKBgQCrmR8J5g1qmz/HT2BsG6U4wyf0Fiisjx3qKGgSDoL8/wVEAMqoakj0ZgdCacm9c/eU3i4I2TwqEQrTcOr2pK94adC6THW0LqPjHMa8fag6bP3di2zxgpd3nMgGBYdr1xNSE0NbzaUh6PiF1+kihU772/zrV6U5BZydYyxim7LPXA==";
    private static final String ROOT_CERT = "MIIDUzCCAjugAwIBAgIILBCf0viRgFwwDQYJKoZIhvcNAQELBQAwNzELMAkGA1UEBhMCS1IxEjAQBgNVBAoMCVRlc3QgUm9vdDEUMBIGA1UEAwwLVGVzdCBSb290Q0EwHhcNMjYxMjE3MTUwMTQyWhcNNDYxMjEzMTUwMTQyWjA3MQswCQYDVQQGEwJLUjESMBAGA1UECgwJVGVzdCBSb290MRQwEgYDVQQDDAtUZXN0IFJvb3RDQTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOHHB+dKxUIfk4xrg4FzWBzalswzEsC9r2d5BMGq4SwJ17yLAm9KEnAp1Js5vbUONFrzgfkik/Mf4JA6OTnKNsFdcaczF9H6elIBQ6GoOs85GXTDcjzDCWn5E6oIf0p/56jA93uprpaFd2MVptxh1wCXEOGO+zblCiEQQ6JNdm3k6aB6fjPHbf6febgxrPV9YbNz+zC/Hk4cCuadBZDhw9g27SPU4dmz8ZfKp/8Re4gTP0xlc5Tga3T7wsCv3Iv1hXka/sLo5bMccSGbyMeshNv92E9tOc4o1JXTULLDiJy6BNyItq0Za5VRp6PavrexT6tf82X5znzvsXLRK8fKDSsCAwEAAaNjMGEwHQYDVR0OBBYEFMmEHMBFHGw9JbI1iEBeZRJRfg/9MB8GA1UdIwQYMBaAFMmEHMBFHGw9JbI1iEBeZRJRfg/9MA8GA1UdEwEB/wQFMAMBAf8wDgYDVR0PAQH/BAQDAgEGMA0GCSqGSIb3DQEBCwUAA4IBAQDUWIMf40QpMJF6zkunRMLMmGZomBLcCzcYQTTcQoPV+FAY5OE7MairjW1EQtsNvMxxCB1bpboqX9f+PmYDhTn6lxxZ4PdQHTiPmLvbIJKigMaQ+xqBHGw8MivTwEEXLAN++jufY8K0hdw7t1r+kOJcEwoUT0d1HIW8l/kHEkwYd29KiB2sJFIBJ8J0koUzRcapNEiOQom7IN8ocyxZPOPIzAgjH9WsKLWm8qblJ5RxQ5iu/Md2EHxrmx/1QqfmUjsGOKYhiwyl4x5GI7rHVqvF2vFm196LhtBJ72NocFlIEUEUUvLl5kdJVsk0FSH6Ory6qxcl7D+9WBtZYCLfnsSH";
    private static final String CA_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDIS2hxw6AsvrNjZJWX8ozlCyAx2I5DV105W4FHeQzzmrSPitG3jA7NQXeKX07q0nS3Suh+D561SX+GSTSrCnPxjUtYPpb0ziq72SaybH1dSh6U1PcjelZFvVMb7cPsCufFDRTWWJ9g1cq6dzI9QGwQuGhC0R2lhIS2Jq9DtnuoLv0xr5D3YuFd3wX/HrikSTcdQmm29PRTvD/LvLx/aUb9PVwzLFgVlVrZKUHT9yKJP6z9HMazGAGl6FdOVUjdagBPufbg/aR/BzmT0dARFh+nDQTdpVkdgrQij69JClHFQsKeF+j5ritLYceTr9pWZpxMY1B90X21f1KMsU1nqRzRAgMBAAECggEAARcoAmm/1xgffrMIsKl8l69v0jwNMKCqvHbORWCLVk6WHRHyzyUCdgU20v7VClvXw6FMxe+5bxM8KbPMVAIPXFYaMU8yuZjfWRZ3KqscigPiFr1YexqRAOAyMgmHv4k8dpfG1t2Bc9PpWD2943quTyKYSFGkvHn0OJzaGp94g0au8ZmG9/h7UeKOQWTflIqPun6riZ32ebcH2j+VxpJ5AwtPMCv8dq8LXUuJSRslMM45Lq9pdUbpGCNsLr9av6Ls52hvZHYuXHRuBufsFomQPKN3uyR6jPcdGeqEXAS8ZSUdB9QRmtBEUxSSLFj7/GKICTO9Niqih7tqx95x8aWugQKBgQDyDElA645BDyqAZJZdyphQqNrcrfSRnd4FwISBSl7hee4yfT+ay7iZ5+ws14rYKaHfITFt38h+GFZswfCHdrJZzgiySBg4FUcGMSvyQGHqq7OnA05gmTAV9WZBNoPnZ87bVSZTOzpm/Ky8GD33Wa+RscI7ZAZ4MSXWDJW7YF3/dQKBgQDT1v+8B6IM0M2tPr7CTT+hZFVybPKLHvnNNz8aFwPOnOiJ8H2A02YwoIVGdl+8ogu7ade6e8yqHms6f4YfHJ6Uwr2bxkKuQLeIPRaEOtr4R+bgknC7ySfOzQFXA/ae+H74ZyaDB7ppgt8x2sIBkwQ6b73Fq7Jp/TZkVMC6JEL4bQKBgFLHKuI97NeJJULlo5sN50tmg/sGruaB8+VJssc4tPwto+22ceMxmr9f1qB7UmucyVQy2OG3r6yYDC6DoQvi5xnZYZX/G/FKLZELjfj6VcJY2Ebc1Zgpq41G8KKKz097a/4Mv9+lGNMRxM1LCR4nmOidv0xqZ+ABBuyOP0LmsR7lAoGAHkSV/bPJf7NF7/8LGpAXC2ReoR7X+PDQGHZQWdX4AUmCIFNwWzvZWhFVeZ/oRfeRXZHd9RNDRvtZrt4Rt9hLAE5i8SL+3A77KkgwM2yFZPxBDM1ftjUjrvSzwE8cqdIvsiZq5kXwaKr+YQ00syziaccVgmzp7SL05pkFgJM1znECgYAqKIke2CwG896SgVvLb31yw7bvFjVvfTRzF70K55bY7Tufe0r/J5A5bfIuMVUopskdTnXf5ia4i3f9OfitdV4KHfSRqyqWclShxh+jP+bf7/yUnov3A1AbUP8+M8uQIHVnTVrQA3gdNydozJFmC8BkSsCXqxFk+t7NR0zUjWLlSw==";
    private static final String CA_CERT = "MIIDWDCCAkCgAwIBAgIJAJqyZUUls+dFMA0GCSqGSIb3DQEBCwUAMDcxCzAJBgNVBAYTAktSMRIwEAYDVQQKDAlUZXN0IFJvb3QxFDASBgNVBAMMC1Rlc3QgUm9vdENBMB4XDTI2MTIxNzE1MDE0M1oXDTQ2MTIxMzE1MDE0M1owOzELMAkGA1UEBhMCS1IxETAPBgNVBAoMCEZlbmRlVHJhMRkwFwYDVQQDDBBGZW5kZVRyYSBUZXN0IENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyEtoccOgLL6zY2SVl/KM5QsgMdiOQ1ddOVuBR3kM85q0j4rRt4wOzUF3il9O6tJ0t0rofg+etUl/hkk0qwpz8Y1LWD6W9M4qu9kmsmx9XUoelNT3I3pWRb1TG+3D7ArnxQ0U1lifYNXKuncyPUBsELhoQtEdpYSEtiavQ7Z7qC79Ma+Q92LhXd8F/x64pEk3HUJptvT0U7w/y7y8f2lG/T1cMyxYFZVa2SlB0/ciiT+s/RzGsxgBpehXTlVI3WoAT7n24P2kfwc5k9HQERYfpw0E3aVZHYK0Io+vSQpRxULCnhfo+a4rS2HHk6/aVmacTGNQfdF9tX9SjLFNZ6kc0QIDAQABo2MwYTAdBgNVHQ4EFgQU4Z5NVn9qz41dxVSWQtaUnKr8hw4wHwYDVR0jBBgwFoAUyYQcwEUcbD0lsjWIQF5lElF+D/0wDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAQYwDQYJKoZIhvcNAQELBQADggEBALJFttp6uXv/qWFHMFvIfwZB64SmGm/BfI7BiyHMxIz5kbPCTngLcP5sPWozz/UzifAvire9aL5s7VV2swAdqYhHfQg4H0ImH272wQCyWNOpFil0KQv64M4SO9ip8WamGCikofU36KLU45vYtph/E9EIpKPtxM2SCK7XePo6FvuJRZ1J8x5UiWySUtAQrJccbvp7TPdirj/X8vkG4aSbbddQvFLj+JkqqmGjCCMbmzuSGXo/5PESzlwF5Cj4YSVS+UpzKYKOdJRk/EshVSm83Sz3jw6w7KbuxDkJnsIKaL7X7IAkgZFIyuHjy5TL9xVn82hdtxqrJXkam8lWxBezvHA=";
    private static TestCA instance;

    private final KeyPair rootKey = keyPair(ROOT_KEY, ROOT_CERT);
    private final KeyPair caKey = keyPair(CA_KEY, CA_CERT);
    private final X509CertificateHolder root = holder(ROOT_CERT);
    private final X509CertificateHolder ca = holder(CA_CERT);
    private final Map<String, String[]> registrations = new HashMap<>();
    private final Set<BigInteger> revoked = new HashSet<>();

    private TestCA() {
    }

    /** Makes a new root CA and CA (valid 20 years) and prints their keys and certificates for the fields below. */
    public static void main(String[] args) throws Exception {
        KeyPair rootKey = keyPair();
        KeyPair caKey = keyPair();
        X500Name rootName = new X500Name("C=KR,O=Test Root,CN=Test RootCA");
        X509CertificateHolder root = sign(new JcaX509v3CertificateBuilder(rootName, serial(), new Date(System.currentTimeMillis() - DAY),
                new Date(System.currentTimeMillis() + 7300 * DAY), rootName, rootKey.getPublic()), rootKey.getPublic(), rootKey, true);
        X500Name caName = new X500Name("C=KR,O=FendeTra,CN=FendeTra Test CA");
        X509CertificateHolder ca = sign(new JcaX509v3CertificateBuilder(rootName, serial(), new Date(System.currentTimeMillis() - DAY),
                new Date(System.currentTimeMillis() + 7300 * DAY), caName, caKey.getPublic()), caKey.getPublic(), rootKey, true);
        Base64.Encoder b64 = Base64.getEncoder();
        System.out.println("ROOT_KEY=" + b64.encodeToString(rootKey.getPrivate().getEncoded()));
        System.out.println("ROOT_CERT=" + b64.encodeToString(root.getEncoded()));
        System.out.println("CA_KEY=" + b64.encodeToString(caKey.getPrivate().getEncoded()));
        System.out.println("CA_CERT=" + b64.encodeToString(ca.getEncoded()));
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

    private static X509CertificateHolder holder(String cert) {
        try {
            return new X509CertificateHolder(Base64.getDecoder().decode(cert));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair keyPair(String key, String cert) {
        try {
            return new KeyPair(new JcaX509CertificateConverter().getCertificate(holder(cert)).getPublicKey(),
                    KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
