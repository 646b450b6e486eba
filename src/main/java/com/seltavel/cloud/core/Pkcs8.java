package com.seltavel.cloud.core;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

/**
 * PKCS#8 EncryptedPrivateKeyInfo. Writes pbeWithSHA1AndSEED-CBC (1.2.410.200004.1.15: PBKDF1 SHA-1, key = DK[0..16],
 * IV = SHA-1(DK[16..20])[0..16]); reads that and, through BouncyCastle, PBES2 and the PKCS#5/#12 schemes.
 */
public class Pkcs8 {
    static final ASN1ObjectIdentifier PBE_SHA1_SEED = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
    static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
    private static final int ITERATIONS = 2048;

    /** Decrypts with the password; null or an exception when it does not match. */
    public PrivateKeyInfo dEncryptedPrivateKeyInfo(byte[] encryptedPrivateKeyInfo, byte[] pwd) throws Exception {
        EncryptedPrivateKeyInfo epki = EncryptedPrivateKeyInfo.getInstance(encryptedPrivateKeyInfo);
        AlgorithmIdentifier alg = epki.getEncryptionAlgorithm();
        org.bouncycastle.asn1.pkcs.PrivateKeyInfo pki;
        if (PBE_SHA1_SEED.equals(alg.getAlgorithm())) {
            PBEParameter param = PBEParameter.getInstance(alg.getParameters());
            byte[][] keyIv = seedKeyIv(pwd, param.getSalt(), param.getIterationCount().intValue());
            byte[] plain = new Seed().decrypt(epki.getEncryptedData(), keyIv[0], keyIv[1]);
            if (plain == null) return null;
            pki = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(plain);
        } else {
            char[] password = new String(pwd, "UTF-8").toCharArray();
            pki = new PKCS8EncryptedPrivateKeyInfo(epki).decryptPrivateKeyInfo(
                    new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password));
        }
        byte[] random = null;
        ASN1Set attributes = pki.getAttributes();
        if (attributes != null) {
            for (ASN1Encodable a : attributes) {
                Attribute attribute = Attribute.getInstance(a);
                if (RANDOM_NUM.equals(attribute.getAttrType())) {
                    random = DERBitString.getInstance(attribute.getAttrValues().getObjectAt(0)).getBytes();
                }
            }
        }
        org.bouncycastle.asn1.pkcs.PrivateKeyInfo bare =
                new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(pki.getPrivateKeyAlgorithm(), pki.parsePrivateKey());
        return new PrivateKeyInfo(bare.getEncoded("DER"), random);
    }

    /** Encrypts a DER PrivateKeyInfo under the password, adding the randomNum attribute when given. */
    public byte[] EncryptedPrivateKeyInfo(byte[] derPrivateKey, byte[] pwd, byte[] random) throws Exception {
        org.bouncycastle.asn1.pkcs.PrivateKeyInfo bare = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(derPrivateKey);
        ASN1Set attributes = null;
        if (random != null) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new Attribute(RANDOM_NUM, new DERSet(new DERBitString(random))));
            attributes = new DERSet(v);
        }
        org.bouncycastle.asn1.pkcs.PrivateKeyInfo pki =
                new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(bare.getPrivateKeyAlgorithm(), bare.parsePrivateKey(), attributes);
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        byte[][] keyIv = seedKeyIv(pwd, salt, ITERATIONS);
        byte[] enc = new Seed().encrypt(pki.getEncoded("DER"), keyIv[0], keyIv[1]);
        if (enc == null) throw new CryptoException(CryptoException.CRYPTO_GEN_KEY_FAILED);
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PBE_SHA1_SEED, new PBEParameter(salt, ITERATIONS));
        return new EncryptedPrivateKeyInfo(alg, enc).getEncoded("DER");
    }

    static byte[][] seedKeyIv(byte[] pwd, byte[] salt, int iterations) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(pwd);
        sha1.update(salt);
        byte[] dk = sha1.digest();
        for (int i = 1; i < iterations; i++) dk = sha1.digest(dk);
        byte[] key = Arrays.copyOf(dk, 16);
        byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
        return new byte[][]{key, iv};
    }
}
