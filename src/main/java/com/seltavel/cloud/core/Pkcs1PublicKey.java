package com.seltavel.cloud.core;

/** An RSAPublicKey (PKCS#1) read from a subjectPublicKey: modulus and public exponent. */
public class Pkcs1PublicKey {
    public byte[] modulus;
    public byte[] publicExponent;

    public Pkcs1PublicKey(byte[] der) throws Exception {
        int index = Der.dSEQUENCE(der, 0).ret;
        DerType n = Der.dINTEGER(der, index);
        modulus = n.dest;
        publicExponent = Der.dINTEGER(der, index + n.ret).dest;
    }
}
