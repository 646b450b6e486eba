/*
 * STAND-IN for the secure keypad's native library liblikey (behind com.garrador.likey.LIKEYJNI), on JCA. Its own
 * scheme, not the vendor's:
 * - initializeJNI(deviceId) opens a keypad session for the device: a fresh random AES-128 session key.
 * - getInputTextToOTKPJNI(text) encodes one typed key as a one-time block: AES/ECB of
 *   [length][the key's UTF-16BE bytes][random fill] under the session key, 32 hex digits; the same key gives a
 *   new block each time.
 * - getDataJNI(data, type, deviceId), for the device that opened the session:
 *   type 0 (KEY_WRAP): data is the keypad server's RSA public key (X.509); returns the session key encrypted to
 *   it (RSA/OAEP), which the keypad sends with the encoded keys so that the server can decode them.
 *   type 1 (OPEN_REPLY): data is SHA-256 of the sent data (32 bytes) followed by the server's reply
 *   (12-byte nonce, AES-GCM ciphertext under the session key with that hash as associated data); returns the
 *   plain bytes (the typed text, UTF-16BE), or null when the reply does not open.
 * likeyserver.LikeyServer is the server side of the same scheme.
 */
package com.garrador.likey;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LikeyNative {
    public static final int KEY_WRAP = 0;
    public static final int OPEN_REPLY = 1;
    public static final String RSA_MODE = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    private static final SecureRandom random = new SecureRandom();
    private static String deviceId;
    private static byte[] sessionKey;

    private LikeyNative() {
    }

    public static synchronized int initializeJNI(String id) {
        if (id == null || id.isEmpty()) {
            return -1;
        }
        byte[] key = new byte[16];
        random.nextBytes(key);
        deviceId = id;
        sessionKey = key;
        return 0;
    }

    public static synchronized String getInputTextToOTKPJNI(String text) {
        if (sessionKey == null || text == null) {
            return null;
        }
        byte[] chars = text.getBytes(StandardCharsets.UTF_16BE);
        if (chars.length == 0 || chars.length > 15) {
            return null;
        }
        byte[] block = new byte[16];
        random.nextBytes(block);
        block[0] = (byte) chars.length;
        System.arraycopy(chars, 0, block, 1, chars.length);
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
            return toHex(aes.doFinal(block));
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized byte[] getDataJNI(byte[] data, int dataType, String id) {
        if (sessionKey == null || data == null || id == null || !id.equals(deviceId)) {
            return null;
        }
        try {
            switch (dataType) {
                case KEY_WRAP: {
                    PublicKey serverKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(data));
                    Cipher rsa = Cipher.getInstance(RSA_MODE);
                    rsa.init(Cipher.ENCRYPT_MODE, serverKey);
                    return rsa.doFinal(sessionKey);
                }
                case OPEN_REPLY: {
                    if (data.length < 32 + 12 + 16) {
                        return null;
                    }
                    Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
                    gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(128, data, 32, 12));
                    gcm.updateAAD(Arrays.copyOfRange(data, 0, 32));
                    return gcm.doFinal(data, 44, data.length - 44);
                }
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** Null when text is not an even number of hex digits. */
    public static byte[] fromHex(String text) {
        if (text == null || text.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
