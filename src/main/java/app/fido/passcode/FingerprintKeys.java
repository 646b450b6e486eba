package app.fido.passcode;

import app.crypto.CertStore;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.fido.log.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

public final class FingerprintKeys
{
    public Object tag;

    public Object editor;
    public Object context;

    public int registrationStatus;

    public Object tokenCreationEpochInSecs;

    public Object instance;
    public Serializable knownModels;

    public FingerprintKeys()
    {
        this.tag = FingerprintKeys.class.getSimpleName();
        this.editor = null;
        this.registrationStatus = -1;
        this.knownModels = new String[]{"SM-G900", "SM-G901", "SM-G906", "SM-N910", "SM-N916", "SM-N915", "SM-G850", "SM-T805", "SM-T807", "SM-T705", "SM-T707"};
    }

    public FingerprintKeys(int ignored) {}

    public boolean ensureKey(String keyName)
    {
        String logTag = (String) tag;
        Context cxt = (Context) context;
        KeyGenerator keyGenerator = null;

        boolean bResult = false;

        try{
            tokenCreationEpochInSecs = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        try {
            KeyStore keyStore = (KeyStore) tokenCreationEpochInSecs;
            keyStore.load(null);

            if (!keyStore.containsAlias(keyName)) {
                KeyguardManager manager = cxt.getSystemService(KeyguardManager.class);
                if ((manager != null) && (manager.isKeyguardSecure())){
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setUserAuthenticationRequired(true);

                    keyGenerator.init(builder.build());
                    keyGenerator.generateKey();

                    builder.setInvalidatedByBiometricEnrollment(false);
                }

                String CheckFingerText = countEnrolledFingerprints(cxt);
                putPref("FINGERPRINT_INFO", CertStore.getInstance().encode(CheckFingerText.getBytes()));

                bResult = true;
            }
        } catch (NoSuchAlgorithmException  | KeyStoreException | InvalidAlgorithmParameterException | IOException e) {
            Logger.log(logTag, e.toString());
        } catch(Exception exp){
            Logger.log(logTag, exp.toString());
        }

        return bResult;
    }

    public String countEnrolledFingerprints(Context context)
    {
        String logTag = (String) tag;
        int count = 0;
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            Method managerMethod = FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints");
            Object fingerprints = managerMethod.invoke(fingerprintManager);
            if (fingerprints != null) {
                List<Object> list = (List<Object>) fingerprints;
                count = list.size();
            }
        } catch(NullPointerException npe){
            Logger.log(logTag, npe.toString());
        } catch(Exception e){
            Logger.log(logTag, e.toString());
        }

        return String.valueOf(count);
    }

    public void putPref(String target, String info){
        SharedPreferences prefs = ((Context) context).getSharedPreferences("FingerInfo", 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        editor = prefsEditor;
        prefsEditor.putString(target,info);
        ((SharedPreferences.Editor) editor).apply();
    }

}
