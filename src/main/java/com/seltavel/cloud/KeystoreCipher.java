/*
 * Encrypts and decrypts byte arrays with an AES key held in the Android keystore under a fixed
 * alias. The key is created on first construction and loaded on every construction. An instance
 * must be placed in instance before getInstance is used. Encrypt and decrypt use AES/GCM with a
 * 128-bit tag and identical parameters, so output from encrypt is readable only by decrypt with
 * this key.
 */
package com.seltavel.cloud;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import lombok.SneakyThrows;

public class KeystoreCipher {

  public static final byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  public static KeystoreCipher instance;

  public final SecretKey secretKey;

  public static KeystoreCipher getInstance() {
    assert instance != null;
    return instance;
  }

  @SneakyThrows
  public KeystoreCipher() {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);

    // The key is created only when the alias is missing, so later constructions reuse it and
    // previously stored values stay readable.
    if (!keyStore.containsAlias("Cloud NPKI")) {
      // Turning off randomized encryption lets encrypt supply its own IV instead of one chosen by
      // the keystore.
      KeyGenParameterSpec keySpec = (new KeyGenParameterSpec.Builder("Cloud NPKI", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT))
        .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).setRandomizedEncryptionRequired(false).build();
      KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
      generator.init(keySpec);
      generator.generateKey();
    }

    this.secretKey = ((KeyStore.SecretKeyEntry) keyStore.getEntry("Cloud NPKI", null)).getSecretKey();
  }

  @SneakyThrows
  public byte[] encrypt(byte[] data) {
    GCMParameterSpec spec = new GCMParameterSpec(128, iv);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
    // The output is the ciphertext followed by the 16-byte tag, so it is 16 bytes longer than
    // data; for example, 10 input bytes return 26.
    return cipher.doFinal(data);
  }

  public byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    GCMParameterSpec spec = new GCMParameterSpec(128, iv);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
    // A changed or foreign ciphertext fails the tag check and throws AEADBadTagException, which is
    // a BadPaddingException.
    return cipher.doFinal(data);
  }
}
