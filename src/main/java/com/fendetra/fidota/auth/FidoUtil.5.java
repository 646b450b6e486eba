package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.LogUtil;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Three private methods share one pattern: each reset value is the string "0" encrypted with the
 * user's RSA public key and Base64-encoded, so the stored count can only be read back with that
 * user's private key.
 */
@SuppressLint("NewApi")
public class FidoUtil {
    private Context context;
    private FidoUtil instance;
    private KeyPairProvider keyManager;

    /**
     * Fingerprint 등록 인증서 체크 오류인 경우에 대해서
     * 등록정보에 대한 오류 Clear 처리
     */
    private boolean initFingerprintCertErrors(String userId) {
        // Defaults to false so any exception path reports failure.
        boolean result = false;
        DBHelper dbHelper = null;

        try {
            // RSA 로 암호화
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, userId);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE, so only the public half of the pair is used here.
            // PKCS#1 v1.5 padding is randomized, so each reset stores a different ciphertext for
            // the same "0".
            cipher.init(1, keyPair.getPublic());
            // Uses the platform default charset; the single ASCII digit encodes to one byte in any
            // common charset, well under the PKCS#1 limit of key size minus 11 bytes.
            byte[] encrCount = cipher.doFinal("0".getBytes());
            String count = CertToolkitMgr.getInstance().utilBase64Encode(encrCount);
            dbHelper = new DBHelper(this.context);
            // The DB layer receives the already encrypted, Base64-encoded value, never the plain
            // count.
            result = dbHelper.initFingerprintCertErrorCount(userId, count);
        } catch (USToolkitException e) {
            LogUtil.error(this.getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(this.getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(this.getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(this.getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(this.getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(this.getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            // Every failure is logged and swallowed, so callers see only a false return and must
            // treat false as "count not cleared".
            LogUtil.error(this.getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        } finally {
            // dbHelper stays null when a failure happens before line 41, so the null check keeps
            // close() from throwing inside finally.
            if(dbHelper != null) {
                dbHelper.close();
            }

        }

        // True only when the key, cipher, encoding and DB update all succeeded.
        return result;
    }

    /**
     * Passcode(Pure) 등록 인증서 체크 오류인 경우에 대해서
     * 등록정보에 대한 오류 Clear 처리
     */
    private boolean initPasscodePureErrors(String userId) {
        boolean result = false;
        DBHelper dbHelper = null;

        try {
            // RSA 로 암호화
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, userId);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Same encrypt-mode setup as the Fingerprint reset; the stored ciphertext must be
            // decrypted with the same user's private key.
            cipher.init(1, keyPair.getPublic());
            byte[] encrCount = cipher.doFinal("0".getBytes());
            String count = CertToolkitMgr.getInstance().utilBase64Encode(encrCount);
            dbHelper = new DBHelper(this.context);
            // Writes the encrypted zero to the Passcode(Pure) error counter for this user only.
            result = dbHelper.initPasscodePureErrorCount(userId, count);
        } catch (USToolkitException e) {
            LogUtil.error(this.getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(this.getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(this.getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(this.getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(this.getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(this.getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(this.getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        } finally {
            if(dbHelper != null) {
                dbHelper.close();
            }

        }

        return result;
    }

    /**
     * Passcode(Sync/Async) 등록 인증서 체크 오류인 경우에 대해서
     * 등록정보에 대한 오류 Clear 처리
     */
    private boolean initPasscodeCertErrors(String userId) {
        // Stays false unless the DB update reports success.
        boolean result = false;
        DBHelper dbHelper = null;

        try {
            // RSA 로 암호화
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, userId);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Same encrypt-mode setup as the other two resets, keyed per user.
            cipher.init(1, keyPair.getPublic());
            byte[] encrCount = cipher.doFinal("0".getBytes());
            String count = CertToolkitMgr.getInstance().utilBase64Encode(encrCount);
            dbHelper = new DBHelper(this.context);
            // Writes the encrypted zero to the Passcode(Sync/Async) error counter for this user
            // only.
            result = dbHelper.initPasscodeCertErrorCount(userId, count);
        } catch (USToolkitException e) {
            LogUtil.error(this.getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(this.getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(this.getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(this.getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(this.getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(this.getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
        } catch (Exception e) {
            LogUtil.error(this.getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        } finally {
            if(dbHelper != null) {
                dbHelper.close();
            }

        }

        return result;
    }
}
