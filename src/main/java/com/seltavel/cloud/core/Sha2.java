package com.seltavel.cloud.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 digest. */
public class Sha2 {
    public byte[] digest(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
