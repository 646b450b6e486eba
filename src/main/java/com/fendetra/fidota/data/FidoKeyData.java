package com.fendetra.fidota.data;

/**
 * Keys given by the authenticator: an EC key with its certificate or public key, and an RSA key
 * with its certificate (cert mode).
 */
public class FidoKeyData {

    public byte[] eccKey;
    public byte[] eccCert;
    public byte[] rsaKey;
    public byte[] rsaCert;
}
