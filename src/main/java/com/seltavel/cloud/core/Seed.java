package com.seltavel.cloud.core;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/** SEED block cipher (KISA, 128-bit) in CBC mode, on BouncyCastle's SEEDEngine. */
public class Seed {
    /** CBC with PKCS#7 padding; null on failure. */
    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            return run(new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding()), true, data, key, iv);
        } catch (Exception e) {
            return null;
        }
    }

    /** CBC with PKCS#7 padding; null on a bad key or padding. */
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            return run(new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding()), false, data, key, iv);
        } catch (Exception e) {
            return null;
        }
    }

    /** CBC without padding: data must be whole blocks. */
    public byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return CBC(true, data, key, iv);
    }

    public byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return CBC(false, data, key, iv);
    }

    private byte[] CBC(boolean encrypt, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        if (data == null) throw new CryptoException(CryptoException.CRYPTO_INPUT_IS_NULL);
        if (key == null) throw new CryptoException(CryptoException.CRYPTO_KEY_IS_NULL);
        if (iv == null) throw new CryptoException(CryptoException.CRYPTO_IV_IS_NULL);
        if (data.length % 16 != 0) throw new CryptoException(CryptoException.CRYPTO_BLOCKSIZE_IS_INVALID);
        try {
            return run(new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine())), encrypt, data, key, iv);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    private static byte[] run(BufferedBlockCipher cipher, boolean encrypt, byte[] data, byte[] key, byte[] iv) throws Exception {
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        n += cipher.doFinal(out, n);
        if (n == out.length) return out;
        byte[] r = new byte[n];
        System.arraycopy(out, 0, r, 0, n);
        return r;
    }
}
