package com.fendetra.fidota.data;

/**
 * The parts of a key handle that the authenticator opened: the user's private key and vidR.
 */
public class RawKeyHandle {

    private final byte[] privateKey;
    private final byte[] vidR;

    public RawKeyHandle(byte[] privateKey, byte[] vidR) {
        this.privateKey = privateKey;
        this.vidR = vidR;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public byte[] getVidR() {
        return vidR;
    }
}
