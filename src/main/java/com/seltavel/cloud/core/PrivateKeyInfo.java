package com.seltavel.cloud.core;

/**
 * A decrypted PKCS#8 PrivateKeyInfo: the key without its attributes (DER PrivateKeyInfo) and the randomNum attribute
 * (1.2.410.200004.10.1.1.3, used for the identity check), kept so that a re-encrypted key carries it on.
 */
public class PrivateKeyInfo {
    private final byte[] derPrivateKey;
    private final byte[] random;

    public PrivateKeyInfo(byte[] derPrivateKey, byte[] random) {
        this.derPrivateKey = derPrivateKey;
        this.random = random;
    }

    public byte[] getDerPrivateKey() {
        return derPrivateKey;
    }

    public byte[] getRandom() {
        return random;
    }
}
