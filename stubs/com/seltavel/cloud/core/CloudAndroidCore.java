package com.seltavel.cloud.core;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * STAND-IN for the cloud client's native core library libCloud_Android_Core.so (the .so can't be had), i.e. the
 * four JNI entry points of com.seltavel.cloud.core.Native, done in Java on JCA:
 * generateKeyPair makes an RSA device key pair (the size asked for, 256, is read as the modulus length in bytes:
 * RSA-2048, since PKCS#1 signing needs a modulus longer than its DigestInfo); getPubKey writes it as X.509
 * SubjectPublicKeyInfo DER, getPriKey as PKCS#8 DER; PKCS1Sign signs the given bytes with SHA256withRSA
 * (PKCS#1 v1.5). Each returns the number of bytes written, or -1.
 */
public final class CloudAndroidCore {
    private static KeyPair keyPair;

    private CloudAndroidCore() {
    }

    public static synchronized int generateKeyPair(int bit) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bit * 8);
            keyPair = generator.generateKeyPair();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static synchronized int getPubKey(byte[] output) {
        return keyPair == null ? -1 : copy(keyPair.getPublic().getEncoded(), output);
    }

    public static synchronized int getPriKey(byte[] output) {
        return keyPair == null ? -1 : copy(keyPair.getPrivate().getEncoded(), output);
    }

    public static int PKCS1Sign(byte[] dest, byte[] digest, byte[] priKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(priKey)));
            signature.update(digest);
            return copy(signature.sign(), dest);
        } catch (Exception e) {
            return -1;
        }
    }

    private static int copy(byte[] value, byte[] output) {
        if (value.length > output.length) return -1;
        System.arraycopy(value, 0, output, 0, value.length);
        return value.length;
    }
}
