package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.androidustk;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.Fido;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.LogUtil;
import com.fendetra.pattern.util.PatternUtil;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The class is annotated with SuppressLint("NewApi"), so lint does not flag calls above the
 * minimum API level. Methods that need API 23 carry their own TargetApi marker.
 */
@SuppressLint("NewApi")
public class FidoUtil {

    public int errorCount = 0;

    private KeyStore keyStore;
    private FingerUtil fingerUtil;
    private PatternUtil patternUtil;
    private KeyPairProvider keyManager;
    private Context context;
    private FidoUtil instance;

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor preferencesEditor = null;

    /**
     * Entry i holds 2 to the power i, for i from 0 to 10. For example, index 3 holds 0x0008, which
     * is 8, and index 10 holds 0x0400, which is 1024.
     */
    private final Short[] powersOfTwo = {
            0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400
    };

    /**
     * The constructor is private, so instances come only from inside this class.
     */
    private FidoUtil() {
    }

    /**
     * Reports whether the Fido instance currently has user info. A non-empty userId first replaces
     * the global user name in Constants, so the lookup is made for that user. A null or empty
     * userId keeps whichever name was set before.
     */
    private boolean hasUserInfo(String userId) {
        // 해당 메소드를 통해 사용자 정보 존재 체크 가능
        boolean isExist = false;
        // context must be an Activity here, or the cast throws ClassCastException.
        Fido fido = Fido.getInstance((Activity) context);
        if(userId != null && !userId.isEmpty()) {
            Constants.setUserName(userId);
        }
        if (fido.getUserInfo() != null)
            isExist = true;
        return isExist;
    }


    /**
     * Writes keyId and reads it back. It returns true whenever the read yields non-null, which
     * confirms that the preference exists, not that it equals keyId.
     */
    private boolean saveKeyId(String keyId) {
        setSharedPreferenceData("Key_Id", keyId);
        String value = getSharedPreferenceData("Key_Id");
        return value != null ? true : false;
    }


    private void storeSignedData(String signedData) {
        Constants.setSignedDataP7(signedData);
    }



    private void storeVidr(String vidr) {
        Constants.setVIDR(vidr);
    }


    /**
     * Gives keyId a freshly generated key. An existing entry is removed first so createKey never
     * works against an old key under the same alias. It returns false if the keystore cannot be
     * opened.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean recreateKey(String keyId)
    {
        try {
            // The AndroidKeyStore is opened lazily and kept in the field. load(null) must run once
            // before any entry lookup, or the KeyStore calls throw.
            if (keyStore == null)
            {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }

            if (keyStore.isKeyEntry(keyId)) {
                keyStore.deleteEntry(keyId);
                return createKey(keyId);
            }
            else {
                return createKey(keyId);
            }

        } catch (KeyStoreException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "KeyStoreException occurred (" + e.getMessage() + ")");
        }catch (CertificateException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "CertificateException occurred (" + e.getMessage() + ")");
        }catch (NoSuchAlgorithmException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        }catch (IOException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "KeyStoreException occurred (" + e.getMessage() + ")");
        }

        return false;

    }


    /**
     * Re-encrypts a private key under newPassword using the toolkit keyed by
     * Constants.getFidoUnisignKey(). It returns null if the toolkit throws at any step, so callers
     * must check for null before storing the result.
     */
    private byte[] changePrivateKeyPassword(byte[] prikey, byte[] newPassword) {
        byte[] result = null;

        try {
            androidustk toolKit;

            toolKit = new androidustk();
            toolKit.init(Constants.getFidoUnisignKey());
            result = toolKit.CERT_ChangePrikeyPassword(prikey, "PRIKEY_PASSWORD_PLACEHOLDER".getBytes(), newPassword);
            toolKit.finish();

        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }

        return result;
    }


    /**
     * Returns true when an entry under alias existed. It still returns true if deleteEntry then
     * throws, because that exception is only logged. It returns false for an absent alias or when
     * the keystore cannot be opened.
     */
    private boolean deleteKey2(String alias){
        try {
            if (keyStore == null)
            {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }

            if (keyStore.isKeyEntry(alias)) {
                try {
                    keyStore.deleteEntry(alias);
                } catch (KeyStoreException e) {
                    LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
                }
                return true;
            }
            else
                return false;
        } catch (KeyStoreException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "KeyStoreException occurred (" + e.getMessage() + ")");
        }catch (CertificateException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "CertificateException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (IOException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "IOException occurred (" + e.getMessage() + ")");
        }

        return false;
    }

    /**
     * Reads the stored fingerprint failure count. The stored value is Base64 of an RSA-encrypted
     * decimal string, so the key pair under keyAlias must be the one that encrypted it. It returns
     * 0 when the database holds no value and also when any step fails, so a caller cannot tell
     * "never failed" from "unreadable".
     */
    private int loadPureErrorCount(String keyAlias) {
        int count = 0;

        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(context);

            String encErrorCount = dbHelper.getFingerprintPureErrorCount();
            if (encErrorCount != null)
            {
                KeyPair keyPair = keyManager.getKeyPair(context, keyAlias);
                byte[] enc = CertToolkitMgr.getInstance().utilBase64Decode(encErrorCount);
                Cipher cf = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cf.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

                byte[] decBase64 = cf.doFinal(enc);
                // The plaintext is expected to be only ASCII digits, so the platform default
                // charset gives the same text. A NumberFormatException from parseInt falls into
                // the generic catch and leaves count at 0.
                String decCount = new String(decBase64);
                count = Integer.parseInt(decCount);
            }
        } catch (USToolkitException e) {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        } finally {
            if (dbHelper != null)
                dbHelper.close();
        }

        return count;
    }


    /**
     * Same layout as loadPureErrorCount, but reads the certificate failure count. It returns 0
     * when the value is absent or unreadable.
     */
    private int loadCertErrorCount(String keyAlias) {
        int count = 0;

        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(context);

            String encCount = dbHelper.getFingerprintCertErrorCount();
            if (encCount != null)
            {
                KeyPair keyPair = keyManager.getKeyPair(context, keyAlias);
                byte[] enc = CertToolkitMgr.getInstance().utilBase64Decode(encCount);
                Cipher cf = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cf.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

                byte[] decBase64 = cf.doFinal(enc);
                String decCount = new String(decBase64);
                count = Integer.parseInt(decCount);
            }
        } catch (USToolkitException e) {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } finally {
            if (dbHelper != null)
                dbHelper.close();
        }

        return count;
    }

    /**
     * Returns the maximum number of fingerprint authentication failures allowed. The limit is
     * stored as Base64 text of an RSA/ECB/PKCS1 ciphertext of a decimal string, and it is
     * decrypted with the private key of the pair under keyAlias. It returns 5 whenever any step
     * throws, including a missing preference, a key that cannot be read, or text that does not
     * parse as an int.
     */
    private int getMaxAuthErrorCount(String keyAlias) {
        int maxCount = 5;
        try {
            KeyPair keyPair = keyManager.getKeyPair(context, keyAlias);
            String encCount = getSharedPreferenceData("MAX_FINGERPRINT_AUTH_ERROR_COUNT");
            byte[] enc = CertToolkitMgr.getInstance().utilBase64Decode(encCount);
            Cipher cf = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cf.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

            byte[] decBase64 = cf.doFinal(enc);
            String decCount = new String(decBase64);
            maxCount = Integer.parseInt(decCount);
        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        }

        return maxCount;
    }

    /**
     * Same as getMaxAuthErrorCount, but reads the certificate-authentication limit. It also falls
     * back to 5 on any failure, so the two limits can differ only when both preferences decrypt.
     */
    private int getMaxCertAuthErrorCount(String keyAlias) {
        int maxCount = 5;
        try {
            KeyPair keyPair = keyManager.getKeyPair(context, keyAlias);
            String encCount = getSharedPreferenceData("MAX_FINGERPRINT_CERT_AUTH_ERROR_COUNT");
            byte[] enc = CertToolkitMgr.getInstance().utilBase64Decode(encCount);
            Cipher cf = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cf.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

            byte[] decBase64 = cf.doFinal(enc);
            String decCount = new String(decBase64);
            maxCount = Integer.parseInt(decCount);
        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        }

        return maxCount;
    }



}
