package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.FileUtil;
import com.fendetra.fidota.util.LogUtil;
import com.fendetra.pattern.util.PatternUtil;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class FidoUtil {
    private Context context;
    private SharedPreferences.Editor preferencesEditor = null;
    private FidoUtil instance;

    private FingerUtil fingerUtil;
    private PatternUtil patternUtil;
    private KeyPairProvider keyManager;

    /**
     * Holds the single-bit values from 1 through 0x400, eleven flags in all; entries from 0x80 up
     * need a cast because they are wider than a byte literal.
     */
    private final Short[] powersOfTwo = new Short[] {
            0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40,
            (short) 0x80, (short) 0x100, (short) 0x200, (short) 0x400
    };

    /**
     * Encrypts the voice pure error count with the public key of the pair for vidr and stores the
     * Base64 result through DBHelper. Returns the update result, or false when any step throws;
     * every failure is logged and swallowed, so callers see only false.
     */
    private boolean recordVoicePureError(String vidr, int errorCount) {
        String originErrorCount = String.valueOf(errorCount);
        DBHelper dbHelper = null;

        try {
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, vidr);
            // The count is at most eleven ASCII digits, well inside the PKCS#1 v1.5 limit of the
            // key size minus 11 bytes, so doFinal takes a single block.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            // The count is encoded with the platform default charset, which matches ASCII for
            // digits and a leading minus sign.
            byte[] encrypted = cipher.doFinal(originErrorCount.getBytes());
            String encryptedErrorCount = CertToolkitMgr.getInstance().utilBase64Encode(encrypted);
            // The helper is opened only after encryption succeeds, so a crypto failure leaves it
            // null and the finally block skips close.
            dbHelper = new DBHelper(this.context);

            return dbHelper.updateVoicePureErrorCount(vidr, encryptedErrorCount);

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
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        // Reached only after an exception has been caught and logged.
        return false;
    }

    /**
     * Same steps as recordVoicePureError, but the encrypted count goes to the voice cert error
     * column for vidr.
     */
    private boolean recordVoiceCertError(String vidr, int errorCount) {
        String originErrorCount = String.valueOf(errorCount);
        DBHelper dbHelper = null;

        try {
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, vidr);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            byte[] encrypted = cipher.doFinal(originErrorCount.getBytes());
            String encryptedErrorCount = CertToolkitMgr.getInstance().utilBase64Encode(encrypted);
            dbHelper = new DBHelper(this.context);
            return dbHelper.updateVoiceCertErrorCount(vidr, encryptedErrorCount);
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
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return false;
    }

    /**
     * Same steps as recordVoicePureError, but the encrypted count goes to the passcode cert error
     * column for vidr.
     */
    private boolean recordPasscodeCertError(String vidr, int errorCount) {
        String originErrorCount = String.valueOf(errorCount);
        DBHelper dbHelper = null;

        try {
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, vidr);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            byte[] encrypted = cipher.doFinal(originErrorCount.getBytes());
            String encryptedErrorCount = CertToolkitMgr.getInstance().utilBase64Encode(encrypted);
            dbHelper = new DBHelper(this.context);
            return dbHelper.updatePasscodeCertErrorCount(vidr, encryptedErrorCount);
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
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return false;
    }

    private String getVidr() {
        return Constants.getVIDR();
    }

    /**
     * If passcode has already been saved for that method, true is returned.
     */
    private boolean hasStoredPasscode(int method) {
        // Methods 10011 and 10012 count as stored when the permanent passcode file holds a
        // non-empty value; a null or empty read counts as not stored.
        if (method == 10011 || method == 10012) {
            String temporaryPasscode = FileUtil.readFile(Constants.PASSCODE_PERMANENT_PATH, "ccia");
            return temporaryPasscode != null && temporaryPasscode.length() != 0;
        } else if (method != 10001 && method != 10002) {
            return false;
        } else {
            // Methods 10001 and 10002 rely only on the presence of the SECURE_PASSCODE preference;
            // an empty stored string still counts as stored here, unlike the file branch.
            return this.getSharedPreferenceData("SECURE_PASSCODE") != null;
        }
    }
}
