package com.fendetra.fidota.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;

/**
 * RSA key pairs in the AndroidKeyStore for "RSA/ECB/PKCS1Padding": one per user (alias = user
 * name), made on first use, and one for the device (alias = package name + ".device").
 */
public class KeyPairProvider {

    public KeyPair getKeyPair(Context context, String alias)
            throws PackageManager.NameNotFoundException, CertificateException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(alias)) {
                generate(alias);
            }
            return read(keyStore, alias);
        } catch (IOException | GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    public KeyPair getDeviceKeyPair(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore.containsAlias(deviceAlias(context)) ? read(keyStore, deviceAlias(context)) : null;
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    public void generateKeyPair(Context context) throws CertificateException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(deviceAlias(context))) {
            generate(deviceAlias(context));
        }
    }

    private static String deviceAlias(Context context) {
        return context.getPackageName() + ".device";
    }

    private static void generate(String alias)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(2048)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build());
        generator.generateKeyPair();
    }

    private static KeyPair read(KeyStore keyStore, String alias) throws GeneralSecurityException {
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
        return new KeyPair(keyStore.getCertificate(alias).getPublicKey(), privateKey);
    }
}
