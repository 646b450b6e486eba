/*
 * Provides a FIDO client's device-side helpers behind one facade. Each public method hands off to
 * a private worker that uses FingerUtil, KeyPairProvider, the Android keystore, a
 * SharedPreferences file named FingerInfo, a DBHelper database or process-wide values in
 * Constants. Error counts for fingerprint, passcode, pattern and voice, in pure and cert variants,
 * sit in the database as Base64 text of RSA/ECB/PKCS1Padding ciphertext. Writers encrypt the
 * decimal count with the public key of keyManager.getKeyPair(context, alias), and readers decrypt
 * it with the matching private key, so reads work only with the alias used for writing. Maximum
 * counts fall back to 5 and current counts to 0. Build the object through FidoUtil(Context), which
 * sets the fields the workers need; nearly every worker logs its exceptions and returns false,
 * null, 0 or 5 rather than throwing.
 */
package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.androidustk;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.Fido;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.FileUtil;
import com.fendetra.fidota.util.LogUtil;
import com.fendetra.pattern.util.Pattern;
import com.fendetra.pattern.util.PatternUtil;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class FidoUtil {
    /**
     * Preference key that readFidoPublicKey looks up in the FingerInfo file; this class only reads
     * the entry and never writes it.
     */
    private static final String FIDO_PUBLIC_KEY = "FIDO_PUBLIC_KEY";
    /**
     * Holds the same text that saveKeyId passes as a literal, so setKeyId and getKeyId read and
     * write one preference entry.
     */
    private static final String Key_Id = "Key_Id";

    public int errorCount = 0;

    /**
     * AndroidKeyStore handle shared by recreateKey and deleteStoredKey. Whichever of them runs
     * first loads it, and later calls reuse the loaded instance.
     */
    private KeyStore keyStore;
    /**
     * Set only by the public constructor, and only on API 21 or newer. While it is null, the
     * fingerprint facades return 0, false or null instead of calling it.
     */
    private FingerUtil fingerUtil;
    /**
     * Filled by initPattern. readPatternMaxNode, readPatternMinNode, setMinPattern and
     * setMaxPattern call initPattern first whenever it is still null.
     */
    private PatternUtil patternUtil;
    /**
     * Supplies the per-alias RSA key pairs and the device key pair. Every encrypted counter,
     * passcode and pattern operation goes through it, and only the public constructor assigns it.
     */
    private KeyPairProvider keyManager;
    /**
     * Used for preferences, DBHelper, package lookups and the helper objects. hasUserInfo and
     * deleteFidoAuthInfoByUserName cast it to Activity, so those two paths need an Activity to
     * have been passed in.
     */
    private Context context;
    /**
     * This is an instance field, not a static one, so every new FidoUtil starts with it null. The
     * constructor fills it with an object from the private constructor, whose context, keyManager
     * and fingerUtil are all null.
     */
    private FidoUtil instance;

    /**
     * Reassigned to the FingerInfo file on every readFingerInfo and storeFingerInfo call. It only
     * caches the last handle fetched and carries no state between calls.
     */
    private SharedPreferences preferences = null;
    /**
     * Editor from the most recent storeFingerInfo call. Each write fetches a fresh editor, so this
     * is never reused.
     */
    private SharedPreferences.Editor preferencesEditor = null;

    /**
     * Eleven single-bit values from 1 to 1024, walked in order by getSupportedVerifications. Only
     * the entries 2, 4, 8 and 128 can add anything to its result.
     */
    private final Short[] powersOfTwo = {
            0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400
    };

    /**
     * Used only inside the public constructor to fill instance. An object made this way has a null
     * context, keyManager and fingerUtil.
     */
    private FidoUtil() {
    }

    /**
     * Stores a non-empty userId as the process-wide user name in Constants, then asks the Fido
     * instance for user info. A null or empty userId leaves the previous name in place, so the
     * check then applies to whichever user was last set. Returns true only when getUserInfo is
     * non-null.
     */
    private boolean hasUserInfo(String userId) {
        // 해당 메소드를 통해 사용자 정보 존재 체크 가능
        boolean isExist = false;
        // The cast throws ClassCastException unless context is an Activity.
        Fido fido = Fido.getInstance((Activity) context);
        // This side effect changes the user name for every later reader of Constants, not just for
        // this check.
        if(userId != null && !userId.isEmpty()) {
            Constants.setUserName(userId);
        }
        if (fido.getUserInfo() != null)
            isExist = true;
        return isExist;
    }


    /**
     * Writes the id under "Key_Id" and reads it straight back. SharedPreferences apply updates the
     * in-memory map at once, so the read-back sees the new value before the disk write finishes. A
     * null keyId makes putString remove the entry, so the read-back is null and the method returns
     * false.
     */
    private boolean saveKeyId(String keyId) {
        setSharedPreferenceData("Key_Id", keyId);
        String value = getSharedPreferenceData("Key_Id");
        // Only a null read-back counts as failure, so an empty keyId is stored and reported as
        // saved.
        return value != null ? true : false;
    }


    /**
     * Kept only in Constants, not in preferences or the database. getSignedDataP7 reads it back
     * from the same place.
     */
    private void storeSignedData(String signedData) {
        Constants.setSignedDataP7(signedData);
    }



    /**
     * Also held in Constants rather than persisted here. getVIDR returns it through getVidr.
     */
    private void storeVidr(String vidr) {
        Constants.setVIDR(vidr);
    }


    /**
     * Opens the keystore on first use and deletes any key entry under keyId. It then calls the
     * public createKey(keyId), which returns fingerUtil.checkFingerprintStatus for that setting,
     * or false when there is no fingerUtil. Any keystore or loading exception is logged and the
     * method returns false. updateKey is the public entry point.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean recreateKey(String keyId)
    {
        try {
            if (keyStore == null)
            {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore has to be loaded before it can be queried. Without load(null),
                // isKeyEntry throws KeyStoreException for an uninitialized keystore.
                keyStore.load(null);
            }

            // Both branches end in createKey, so a missing alias is not an error. If deleteEntry
            // throws, control goes to the outer catch and the method returns false without
            // recreating the key.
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
     * Creates an androidustk instance, initializes it with Constants.getFidoUnisignKey() and calls
     * CERT_ChangePrikeyPassword. On success it returns the key bytes that call produced; any
     * exception is logged and the method returns null. changeCertPassword and storeSignKeyPair
     * reach it.
     */
    private byte[] changePrivateKeyPassword(byte[] prikey, byte[] newPassword) {
        byte[] result = null;

        try {
            androidustk toolKit;

            toolKit = new androidustk();
            toolKit.init(Constants.getFidoUnisignKey());
            // The old password is always the byte form of a fixed string, so callers supply only
            // the key bytes and the new password.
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
     * Returns true when an entry under alias existed and was deleted. It returns false if
     * deleteEntry throws, for an absent alias, or when the keystore cannot be opened.
     */
    private boolean deleteStoredKey(String alias){
        // Keystore opening is the same lazy step as in recreateKey, and it shares the same field.
        try {
            if (keyStore == null)
            {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // load(null) must run before isKeyEntry, as in recreateKey.
                keyStore.load(null);
            }

            if (keyStore.isKeyEntry(alias)) {
                // The inner try means a failing deleteEntry gets its own log and returns false at
                // once, instead of falling through to the outer catch blocks.
                try {
                    keyStore.deleteEntry(alias);
                } catch (KeyStoreException e) {
                    LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
                    return false;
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
     * Reads the fingerprint pure error count from the database and decrypts it with the private
     * key of keyAlias. For example, a stored Base64 ciphertext of "2" decrypts to the bytes of "2"
     * and parses to 2. When no value is stored it returns 0 without touching the key. Any
     * exception, including a NumberFormatException through the final catch, also gives 0.
     * getAuthenticationFailedCount calls it.
     */
    private int loadPureErrorCount(String keyAlias) {
        int count = 0;

        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(context);

            // DBHelper chooses which row is read on its own. keyAlias plays no part in the lookup
            // and only picks the decryption key.
            String encErrorCount = dbHelper.getFingerprintPureErrorCount();
            if (encErrorCount != null)
            {
                // The key pair is fetched only after a stored value is found, so a missing value
                // never needs a working key provider.
                KeyPair keyPair = keyManager.getKeyPair(context, keyAlias);
                byte[] enc = CertToolkitMgr.getInstance().utilBase64Decode(encErrorCount);
                Cipher cf = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cf.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

                // Decrypting with a key other than the one used for writing normally fails with
                // BadPaddingException, which is logged and leaves 0.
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
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        } finally {
            // The finally block closes the helper on every path, including failures after the
            // database was opened.
            if (dbHelper != null)
                dbHelper.close();
        }

        return count;
    }


    /**
     * Follows the same decode, decrypt and parse steps as loadPureErrorCount, but reads the
     * fingerprint cert error count. Returns 0 when the value is absent or unreadable.
     * getCertAuthenticationFailedCount calls it.
     */
    private int loadCertErrorCount(String keyAlias) {
        int count = 0;

        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(context);

            // As in the pure variant, DBHelper picks the row, and keyAlias only chooses the
            // private key.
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
     * Starts from 5, then reads MAX_FINGERPRINT_AUTH_ERROR_COUNT from the FingerInfo preferences.
     * It Base64-decodes the value, RSA-decrypts it with the private key of keyAlias and parses the
     * decimal text. It does not use the database. getMaxAuthenticationFailedCount exposes it.
     */
    private int getMaxAuthErrorCount(String keyAlias) {
        int maxCount = 5;
        try {
            // The key pair is fetched before the preference is read, so a failure in the key
            // provider also leaves the default of 5.
            KeyPair keyPair = keyManager.getKeyPair(context, keyAlias);
            String encCount = getSharedPreferenceData("MAX_FINGERPRINT_AUTH_ERROR_COUNT");
            // The preference value goes to utilBase64Decode without a null check. If any later
            // step throws, the caught exception leaves maxCount at 5.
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
     * Follows the same steps as getMaxAuthErrorCount for the MAX_FINGERPRINT_CERT_AUTH_ERROR_COUNT
     * preference. Any failure leaves the default of 5.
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

	/**
	 * 패스코드 인증 최대 실패 횟수를 리턴한다. 읽지 못하면 5를 리턴한다.
	 */

	private int getPasscodeAuthErrorCount(String signedData) {

		int maxAuthErrorCount = 5;
		try {

			// Despite its name, signedData is used purely as the key alias. The public wrapper
			// passes its authtype string here.
			KeyPair keyPair = keyManager.getKeyPair(context, signedData);

			// The encrypted maximum is kept in the FingerInfo preferences, not in the database.
			String maxAuthErrorCountKeySetting = getSharedPreferenceData("MAX_PASSCODE_AUTH_ERROR_COUNT");

			CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();

			byte[] decodeMaxKey = certToolkitMgr.utilBase64Decode(maxAuthErrorCountKeySetting);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

			byte[] decrypted = cipher.doFinal(decodeMaxKey);
			String errorCount = new String(decrypted);

			// Returns straight from the try block. For example, decrypted text "10" gives 10, and
			// the default of 5 is reached only through one of the catches.
			return Integer.parseInt(errorCount);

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

		return maxAuthErrorCount;

	}

	/**
	 * 패스코드 인증서 인증 최대 실패 횟수를 리턴한다. 읽지 못하면 5를 리턴한다.
	 */

	private int getPasscodeCertAuthErrorCount(String signedData) {

		int maxAuthErrorCount = 5;
		try {
			// As in getPasscodeAuthErrorCount, signedData is the key alias whose private key
			// decrypts the preference value.
			KeyPair keyPair = keyManager.getKeyPair(context, signedData);

			// Reads the cert-variant preference key, so the pure and cert limits can hold
			// different values.
			String maxAuthErrorCountKeySetting = getSharedPreferenceData("MAX_PASSCODE_CERT_AUTH_ERROR_COUNT");

			CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();

			byte[] decodeMaxKey = certToolkitMgr.utilBase64Decode(maxAuthErrorCountKeySetting);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

			byte[] decrypted = cipher.doFinal(decodeMaxKey);
			String errorCount = new String(decrypted);

			// Bytes that are not decimal text throw NumberFormatException. The final catch then
			// leaves the default of 5.
			return Integer.parseInt(errorCount);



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

		return maxAuthErrorCount;

	}

	/**
	 * 음성 인증 최대 실패 횟수를 리턴한다. 읽지 못하면 5를 리턴한다.
	 */

	private int getVoiceAuthErrorCount(String signedData) {

		int maxAuthErrorCount = 5;
		try {

			// The alias passed from getMaxVoiceAuthenticationFailedCount selects the private key
			// used to decrypt MAX_VOICE_AUTH_ERROR_COUNT.
			KeyPair keyPair = keyManager.getKeyPair(context, signedData);

			String maxAuthErrorCountKeySetting = getSharedPreferenceData("MAX_VOICE_AUTH_ERROR_COUNT");

			CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();
			byte[] decodeMaxKey = certToolkitMgr.utilBase64Decode(maxAuthErrorCountKeySetting);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

			byte[] decrypted = cipher.doFinal(decodeMaxKey);
			String errorCount = new String(decrypted);

			// The decrypted text must be a decimal integer, and anything else falls back to 5
			// through the catches.
			return Integer.parseInt(errorCount);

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

		return maxAuthErrorCount;

	}

	/**
	 * 음성 인증서 인증 최대 실패 횟수를 리턴한다. 읽지 못하면 5를 리턴한다.
	 */

	private int getVoiceCertAuthErrorCount(String signedData) {

		int maxAuthErrorCount = 5;
		try {

			// Follows the same key-alias lookup as the other maximum readers, with
			// MAX_VOICE_CERT_AUTH_ERROR_COUNT read on the next line.
			KeyPair keyPair = keyManager.getKeyPair(context, signedData);
			String maxAuthErrorCountKeySetting = getSharedPreferenceData("MAX_VOICE_CERT_AUTH_ERROR_COUNT");
			CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();

			byte[] decodeMaxKey = certToolkitMgr.utilBase64Decode(maxAuthErrorCountKeySetting);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

			byte[] decrypted = cipher.doFinal(decodeMaxKey);
			String errorCount = new String(decrypted);

			// On success the parsed value is returned; every exception path ends at the default of
			// 5.
			return Integer.parseInt(errorCount);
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

		return maxAuthErrorCount;

	}

	/**
	 * DB 에 저장된 패스코드 인증 실패 횟수를 복호화해 리턴한다. 값이 없거나 읽지 못하면 0 을 리턴한다.
	 */

	private int getPasscodePureErrorCount(String signedData) {

		// Starts at 0, which is what callers see when no count is stored or it cannot be
		// decrypted.
		int maxAuthErrorCount = 0;

		// A null alias returns 0 at once, without opening the database.
		if (signedData != null) {

			DBHelper dbHelper = null;
			try {
				dbHelper = new DBHelper(context);
				// DBHelper picks the passcode pure row itself, and the alias is used only for the
				// key pair.
				String errorCount = dbHelper.getPasscodePureErrorCount();

				if (errorCount != null) {

					// 반환된 byte 를 decode (Base64)
					CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();

					// The stored text is Base64, so it is decoded back to raw RSA ciphertext
					// before decryption.
					byte[] decodeStgmqer = certToolkitMgr.utilBase64Decode(errorCount);

					KeyPair keyPair = keyManager.getKeyPair(context, signedData);

					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

					byte[] decrypted = cipher.doFinal(decodeStgmqer);

					maxAuthErrorCount = Integer.parseInt(new String(decrypted));

				}

			} catch (NoSuchAlgorithmException e) {
				LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.error(getClass().getSimpleName(), "NameNotFoundException occurred (" + e.getMessage() + ")");
			} catch (CertificateEncodingException e) {
				LogUtil.error(getClass().getSimpleName(), "CertificateEncodingException occurred (" + e.getMessage() + ")");
			} catch (CertificateException e) {
				LogUtil.error(getClass().getSimpleName(), "CertificateException occurred (" + e.getMessage() + ")");
			} catch (USToolkitException e) {
				LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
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
				// The helper is closed whether decryption succeeded or not.
				if (dbHelper != null) {
					dbHelper.close();
				}
			}

		}

		return maxAuthErrorCount;
	}


	/***********************************************************************************
	**
	** 이하 private 전용 메소드 섹션
	**
	***********************************************************************************/

	private String readFingerInfo(String key) {
		// getSharedPreferences hands back the same instance for the same name within a process, so
		// reads see values that storeFingerInfo has just applied.
		preferences = context.getSharedPreferences("FingerInfo", Context.MODE_PRIVATE);
		// Returns null when the key is absent. That includes keys written with a null value,
		// because such a write removes the entry.
		return preferences.getString(key, null);
	}

	/**
	 * Reads a preference and parses it as an int. For example, "3" gives 3, while a missing key or
	 * text such as "abc" gives 0. getUserVerification uses it with the user name as the key.
	 */
	private int readSharedPreferenceInt(String key) {
		int respInt = 0;

		try {
			String respStr = getSharedPreferenceData(key);
			if (respStr != null) {
				respInt = Integer.parseInt(respStr);
			}
		} catch (NumberFormatException e) {
			// A stored value that is not a number is logged and treated as 0 rather than passed
			// up.
			LogUtil.error(FidoUtil.class.getSimpleName(), "NumberFormatException occurred (" + e.getMessage() + ")");
			respInt = 0;
		}
		return respInt;
	}

	/**
	 * Reads the encrypted pattern (pure) error count from the DB and decrypts it
	 * with the private key of the given alias.
	 */
	private int decryptPatternPureErrorCount(String alias)  {
		DBHelper dbHelper = null;
		int errCount = 0;
		// A null alias returns 0 before any database or key work starts.
		if (alias == null) {
			return errCount;
		}
		try {
			dbHelper = new DBHelper(context);
			// DBHelper picks the pattern pure row, and the alias only selects the decryption key.
			String errorCount = dbHelper.getPatternPureErrorCount();
			if (errorCount != null) {
				KeyPair keyPair = keyManager.getKeyPair(context, alias);
				byte[] decryptedData = CertToolkitMgr.getInstance().utilBase64Decode(errorCount);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
				// The buffer is reused: it holds the Base64-decoded ciphertext going in and the
				// plaintext digits coming out.
				decryptedData = cipher.doFinal(decryptedData);
				errCount = Integer.parseInt(new String(decryptedData));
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
			// The finally block closes the helper whether decryption worked or not.
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return errCount;
	}

	/**
	 * Reads the encrypted pattern (cert) error count from the DB and decrypts it
	 * with the private key of the given alias.
	 */
	private int decryptPatternCertErrorCount(String alias)  {
		DBHelper dbHelper = null;
		int errCount = 0;
		// Unlike the pure variant, a null alias is not rejected up front. It reaches
		// keyManager.getKeyPair only when the database holds a value, and any resulting exception
		// leaves 0.
		try {
			dbHelper = new DBHelper(context);
			String errorCount = dbHelper.getPatternCertErrorCount();
			if (errorCount != null) {
				KeyPair keyPair = keyManager.getKeyPair(context, alias);
				byte[] decryptedData = CertToolkitMgr.getInstance().utilBase64Decode(errorCount);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
				// Decryption fails when the alias differs from the one updatePatternCertError used
				// to write, and errCount then stays 0.
				decryptedData = cipher.doFinal(decryptedData);
				errCount = Integer.parseInt(new String(decryptedData));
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
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return errCount;
	}

	/**
	 * Reads the encrypted passcode (cert) error count from the DB and decrypts it
	 * with the private key of the given alias.
	 */
	private int decryptPasscodeCertErrorCount(String alias)  {
		DBHelper dbHelper = null;
		int errCount = 0;
		// Follows the same decrypt and parse steps for the passcode cert count. Returns 0 when no
		// value is stored or decryption fails; getPasscodeCertAuthenticationFailedCount calls it.
		try {
			dbHelper = new DBHelper(context);
			String errorCount = dbHelper.getPasscodeCertErrorCount();
			if (errorCount != null) {
				KeyPair keyPair = keyManager.getKeyPair(context, alias);
				byte[] decryptedData = CertToolkitMgr.getInstance().utilBase64Decode(errorCount);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
				decryptedData = cipher.doFinal(decryptedData);
				// The plaintext is the decimal string written by recordPasscodeCertError, so "4"
				// gives 4.
				errCount = Integer.parseInt(new String(decryptedData));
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
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return errCount;
	}

	// Error counters are stored RSA-encrypted and Base64-encoded; they are decrypted with the user's private key.
	private int getVoicePureErrorCount(String username){
		// Returns 0 when no voice pure count is stored or it cannot be decrypted.
		// getVoiceAuthenticationFailedCount calls it.
		int voicePureErrCnt = 0;
		DBHelper db = null;
		try{
			db = new DBHelper(context);
			String voicePureErrCntForDecrypt = db.getVoicePureErrorCount();
			if(voicePureErrCntForDecrypt != null){
				// username only chooses the key pair, and DBHelper decides which row was read.
				KeyPair keyPair = keyManager.getKeyPair(context, username);
				byte[] encryptedPureErrCnt = CertToolkitMgr.getInstance().utilBase64Decode(voicePureErrCntForDecrypt);

				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

				byte[] decryptedPureErrCnt = cipher.doFinal(encryptedPureErrCnt);
				// Parses the decrypted digits written by recordVoicePureError or
				// initVoicePureErrorCount.
				voicePureErrCnt = Integer.parseInt(new String(decryptedPureErrCnt));
			}
		}catch (USToolkitException e) {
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
		}finally{
			if(db != null)
				db.close();
		}

		return voicePureErrCnt;
	}

	/**
	 * Mirrors getVoicePureErrorCount for the voice cert count that recordVoiceCertError writes.
	 * Returns 0 on absence or failure.
	 */
	private int getVoiceCertErrorCount(String username){
		int voiceCertErrCnt = 0;
		DBHelper db = null;
		try{
			db = new DBHelper(context);
			String voiceCertErrCntForDecrypt = db.getVoiceCertErrorCount();
			if(voiceCertErrCntForDecrypt != null){
				KeyPair keyPair = keyManager.getKeyPair(context, username);
				byte[] encryptedPureErrCnt = CertToolkitMgr.getInstance().utilBase64Decode(voiceCertErrCntForDecrypt);

				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

				byte[] decryptedPureErrCnt = cipher.doFinal(encryptedPureErrCnt);
				// The result is the decimal count, for example "1" gives 1.
				voiceCertErrCnt = Integer.parseInt(new String(decryptedPureErrCnt));
			}
		}catch (USToolkitException e) {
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
		}catch (Exception e) {
			LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
		}finally{
			if(db != null)
				db.close();
		}

		return voiceCertErrCnt;
	}

	/**
	 * Resets the fingerprint pure count by encrypting the text "0" with the public key of username
	 * and storing its Base64 form through DBHelper. PKCS#1 v1.5 encryption pads with random bytes,
	 * so two resets store different text and stored values can only be compared after decryption.
	 * Returns the DBHelper result, or false on any exception.
	 */
	private boolean initFingerprintPureErrorCount(String username){
		boolean isSuccess = false;
		DBHelper db = null;
		try{
			KeyPair keyPair = keyManager.getKeyPair(context, username);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());

			// Writing the digit "0" means the reader later decrypts and parses it back to 0.
			byte[] encryptedPureErrCnt = cipher.doFinal("0".getBytes());
			String encodedData = CertToolkitMgr.getInstance().utilBase64Encode(encryptedPureErrCnt);

			db = new DBHelper(context);

			// username is passed to the database along with the ciphertext, which ties the row to
			// the same name whose key pair encrypted it.
			isSuccess = db.initFingerprintPureErrorCount(username, encodedData);
		}catch (USToolkitException e) {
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
		}finally{
			if(db != null)
				db.close();
		}

		return isSuccess;
	}

    /**
     * Fingerprint 등록 인증서 체크 오류인 경우에 대해서
     * 등록정보에 대한 오류 Clear 처리
     */
    private boolean initFingerprintCertErrors(String userId) {
        boolean result = false;
        DBHelper dbHelper = null;

        try {
            // RSA 로 암호화
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, userId);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is the value of Cipher.ENCRYPT_MODE, so this encrypts with the public key.
            cipher.init(1, keyPair.getPublic());
            byte[] encrCount = cipher.doFinal("0".getBytes());
            String count = CertToolkitMgr.getInstance().utilBase64Encode(encrCount);
            dbHelper = new DBHelper(this.context);
            // Stores the encrypted zero as the fingerprint cert count for userId, which
            // loadCertErrorCount later decrypts.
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
            LogUtil.error(this.getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        } finally {
            if(dbHelper != null) {
                dbHelper.close();
            }

        }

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
            // Mode 1 means encryption with the public key, matching the other reset methods.
            cipher.init(1, keyPair.getPublic());
            byte[] encrCount = cipher.doFinal("0".getBytes());
            String count = CertToolkitMgr.getInstance().utilBase64Encode(encrCount);
            dbHelper = new DBHelper(this.context);
            // The encrypted zero becomes the passcode pure count, which getPasscodePureErrorCount
            // decrypts.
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
        boolean result = false;
        DBHelper dbHelper = null;

        try {
            // RSA 로 암호화
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, userId);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 means encryption, as in initPasscodePureErrors.
            cipher.init(1, keyPair.getPublic());
            byte[] encrCount = cipher.doFinal("0".getBytes());
            String count = CertToolkitMgr.getInstance().utilBase64Encode(encrCount);
            dbHelper = new DBHelper(this.context);
            // Writes the passcode cert count, which decryptPasscodeCertErrorCount reads back.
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

    /**
     * Resets the pattern pure error count to 0, stored RSA-encrypted with the
     * user's public key
     */

    private boolean initPatternPureErrorCount(String userId)
    {
        DBHelper pureErrorDBHelper = null;
        try
        {

            KeyPair keyPair = keyManager.getKeyPair(context, userId);

            // 인증수단 정보를 초기화 시킴
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Cipher.PUBLIC_KEY is a key-type constant whose value is 1, the same as ENCRYPT_MODE,
            // so the cipher is set up to encrypt.
            cipher.init(Cipher.PUBLIC_KEY, keyPair.getPublic());

            byte[] encrtyptedBytes = cipher.doFinal("0".getBytes());
            String base64echo = CertToolkitMgr.getInstance().utilBase64Encode(encrtyptedBytes);

            pureErrorDBHelper = new DBHelper(context);

            // The flag is computed before the finally block closes the helper, so closing does not
            // affect the returned value.
            boolean flag = pureErrorDBHelper.initPatternPureErrorCount(userId, base64echo);
            return flag;

        }
        catch (USToolkitException e)
        {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchAlgorithmException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (InvalidKeyException e)
        {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (BadPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (IllegalBlockSizeException e)
        {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (Exception e)
        {
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
            return false;
        }
        finally
        {
            // This runs after the return in the try or any catch, so the helper is closed on every
            // path.
            if (pureErrorDBHelper != null)
                pureErrorDBHelper.close();
        }

    }

    /**
     * Resets the pattern certificate error count to 0, stored RSA-encrypted
     * with the user's public key
     */
    private boolean initPatternCertErrorCount(String userId)
    {
        DBHelper certErrorDBHelper = null;

        try
        {

            KeyPair keyPair = keyManager.getKeyPair(context, userId);

            // 인증수단 정보를 초기화 시킴
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The constant evaluates to 1, which means encryption mode, as in
            // initPatternPureErrorCount.
            cipher.init(Cipher.PUBLIC_KEY, keyPair.getPublic());

            byte[] encrtyptedBytes = cipher.doFinal("0".getBytes());
            String base64echo = CertToolkitMgr.getInstance().utilBase64Encode(encrtyptedBytes);
            certErrorDBHelper = new DBHelper(context);

            // Writes the encrypted zero as the pattern cert count, which
            // decryptPatternCertErrorCount reads.
            boolean flag = certErrorDBHelper.initPatternCertErrorCount(userId, base64echo);
            return flag;

        }
        catch (USToolkitException e)
        {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchAlgorithmException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (InvalidKeyException e)
        {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (BadPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (IllegalBlockSizeException e)
        {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (Exception e)
        {
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
            return false;
        }
        finally
        {
            if (certErrorDBHelper != null)
                certErrorDBHelper.close();
        }
    }

    /**
     * Resets the voice pure error count to 0, stored RSA-encrypted with the
     * user's public key
     */
    private boolean initVoicePureErrorCount(String userId)
    {
        DBHelper pureErrorDBHelper = null;
        try
        {

            KeyPair keyPair = keyManager.getKeyPair(context, userId);

            // 인증수단 정보를 초기화 시킴
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Value 1 selects encryption, as in the other pattern and voice resets.
            cipher.init(Cipher.PUBLIC_KEY, keyPair.getPublic());

            byte[] encrtyptedBytes = cipher.doFinal("0".getBytes());
            String base64echo = CertToolkitMgr.getInstance().utilBase64Encode(encrtyptedBytes);

            pureErrorDBHelper = new DBHelper(context);

            // Stores the encrypted zero as the voice pure count, which getVoicePureErrorCount
            // decrypts.
            boolean flag = pureErrorDBHelper.initVoicePureErrorCount(userId, base64echo);
            return flag;

        }
        catch (USToolkitException e)
        {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchAlgorithmException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (InvalidKeyException e)
        {
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (NoSuchPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (BadPaddingException e)
        {
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (IllegalBlockSizeException e)
        {
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred (" + e.getMessage() + ")");
            return false;
        }
        catch (Exception e)
        {
            LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
            return false;
        }
        finally
        {
            if (pureErrorDBHelper != null)
                pureErrorDBHelper.close();
        }

    }

	
	/**
	 * Sets context first, because FingerUtil receives it. Since instance is per object and starts
	 * null, the guarded block runs for every new FidoUtil. It fills instance, creates fingerUtil
	 * on API 21 or newer and always creates keyManager. The lock is taken on the class object.
	 */
	public FidoUtil(Context context) {
		this.context = context;
		if( instance == null ){
			synchronized (FidoUtil.class) {
				if( instance == null ){
					instance = new FidoUtil();
				}	
			}
			// Below API 21, fingerUtil stays null. The fingerprint facades check for this and
			// return defaults, except setCheckFingerprintChanged.
			if( Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP ){
				fingerUtil = new FingerUtil(this.context);
			}
			// keyManager is created inside the same block, so each object built through this
			// constructor gets its own provider.
			keyManager = new KeyPairProvider();
		}
	}
	
	
	
	
	/**
	 * Returns 0 when there is no fingerUtil, otherwise whatever the helper reports.
	 */
	public int getDeviceModel(){
		int model = 0;
		if (fingerUtil != null){
			model = fingerUtil.getDeviceModel();
		}
		
		return model;
	}
	
	/**
	 * Does nothing when fingerUtil is null.
	 */
	public void checkDeviceModel(final String pPermissionSetting){
		if (fingerUtil != null){
			fingerUtil.checkDeviceModel(pPermissionSetting);
		}				
	}
	
	/**
	 * Returns 0 without fingerUtil.
	 */
	public int getEnableSwipeFingerprint(){
		int result = 0;
		if (fingerUtil != null){
			result = fingerUtil.getEnableSwipeFingerprint();
		}
		return result;
	}

	/**
	 * Needs API 23 or newer and a fingerUtil, and returns false otherwise.
	 */
	public boolean checkSamsungFingerprint(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if( fingerUtil != null)	return fingerUtil.checkSamsungFingerprint();
		}		
		return false;
	}

    /**
     * The first argument becomes the private key bytes handed to changePrivateKeyPassword, and the
     * second becomes the new password. The result is the returned key bytes, or null on failure.
     */
    public byte[] changeCertPassword(byte[] bOldCertPass, byte[] bNewCertPass) {
        return changePrivateKeyPassword(bOldCertPass, bNewCertPass);
    }

    /**
     * The list is built fresh on each call by getSupportedVerifications.
     */
    public List<Short> getAvailableVerification(){
        return getSupportedVerifications();
    }

    /**
	 * Load saved fingerprint data
	 * 
	 * @return YES : registered data NO : no data
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean isRegisteredFingerprint() {
		// Returns false below API 21 or when fingerUtil is missing.
		boolean isRegisteredFingerprint = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {			
			if( fingerUtil != null)	isRegisteredFingerprint = fingerUtil.isRegisteredFingerprint(); 
		}		
		return isRegisteredFingerprint;
	}

	/**
	 * Check the fingerprint key status for the given permission setting
	 *
	 * @param pPermissionSetting
	 *            permission setting of the key
	 * @return fingerprint key status, false if fingerprint is not supported
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean createKey(String pPermissionSetting) {
		// Returns fingerUtil's status check for the given setting. recreateKey calls this after
		// deleting the old keystore entry.
		if( fingerUtil != null) return  fingerUtil.checkFingerprintStatus(pPermissionSetting);
		else return false;
	}

	/**
	 * Init Android fingerprint Cipher
	 * 
	 * @param mode
	 *            cipher mode
	 * @return cipher, null if fingerprint is not supported
	 */
	public Cipher initCipher(String mode) {
		// Callers must handle null, which is returned whenever fingerUtil is absent.
		if (fingerUtil != null)
			return fingerUtil.initCipher(mode);
		else
			return null;
	}

    /**
     * Returns null when decryption through decryptPrivateKeyBytes fails.
     */
    public byte[] decryptPriKey(byte[] bKeyData, byte[] bCertPass) {
        return decryptPrivateKeyBytes(bKeyData, bCertPass);
    }

    /**
     * Returns true only when an existing key entry was removed.
     */
    public boolean deleteKey(String key_name) {
        return deleteStoredKey(key_name);
    }

    /**
     * Returns the "Key_Id" preference, or null if it was never saved.
     */
    public String getKeyId(){
		return readKeyId();
	}


    /**
     * Returns null unless the FIDO_PUBLIC_KEY preference holds a value.
     */
    public String getFidoPublicKey() {
        return readFidoPublicKey();
    }

    /**
     * Returns null if the license query throws.
     */
    public String getLicenseInfo() {
        return readLicenseInfo();
    }

    /**
	 * Return fingerprint authentication count
	 * 
	 * @param authType
	 *            certification type
	 * @return certification count
	 */
	public int getAuthenticationFailedCount(String authType) {
		// authType serves as the key alias for decryption, and the result is 0 when nothing is
		// stored.
		return loadPureErrorCount(authType);
	}

	/**
	 * Falls back to 5 when the encrypted preference cannot be read.
	 */
	public int getMaxAuthenticationFailedCount(String authType) {
		return getMaxAuthErrorCount(authType);
	}

	/**
	 * Returns the app package's versionName. The literal "1.1.0" is returned only when the package
	 * lookup throws NameNotFoundException.
	 */
	public String getLicenseVersion() {
		String versionName = "1.1.0";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "NameNotFoundException occurred (" + e.getMessage() + ")");
		}
		return versionName;
	}

	// 인증서 트라이 최대 회수
	public int getMaxCertAuthenticationFailedCount(String authType) {
		// Falls back to 5 on any read or decrypt failure.
		int count = getMaxCertAuthErrorCount(authType);
		return count;
	}

	/**
	 * Return fingerprint certification certification count
	 * 
	 * @param mode
	 *            string the certification type
	 * @return fingerprint certification count
	 */
	public int getCertAuthenticationFailedCount(String mode) {
		// Returns 0 when the fingerprint cert count is missing or unreadable.
		return loadCertErrorCount(mode);

	}

	/**
	 * Reads the in-memory value set by setSignedDataP7.
	 */
	public String getSignedDataP7() {
		return readSignedDataP7();
	}

	/**
	 * Return stored VID
	 * 
	 * @return stored VID
	 */
	public String getVIDR() {
		// Returns the value last passed to setVIDR, held in Constants.
		return getVidr();
	}

	/**
	 * Return whether the fingerprint changed for the given permission setting
	 * 
	 * @return false if fingerprint is not supported
	 */
	public boolean getCheckFingerprintChanged(String pPermissionSetting) {
		// Returns false when fingerUtil is absent.
		if (fingerUtil != null)
			return fingerUtil.getCheckFingerprintChanged(pPermissionSetting);
		else
			return false;
	}

	/**
	 * Delete all stored FIDO authentication data
	 * 
	 * @return YES: deleted NO: not deleted
	 */
	public boolean deleteAllData() {
		// Returns true only when the delete succeeds and the table reads back empty.
		return deleteAllFidoAuthInfo();
	}

	/**
	 * Get facet ID for authentication
	 * 
	 * @return facet ID
	 */
	public String getFacetID() {
		// The facet ID is built from the app's signing certificate, and null is returned on
		// failure.
		return getApkKeyHash();
	}

	/**
	 * Get user stored info by user name
	 * 
	 * @param userName
	 *            user name
	 * @return userName exist YES, no data NO
	 */
	public boolean isFidoRegistered(String userName) {
		// Besides answering, this may overwrite the Constants user name with userName.
		return hasUserInfo(userName);
	}

	/**
	 * Delete data(by username)
	 * 
	 * @param mode
	 *            user name
	 * @return ok YES, failed NO
	 */
	public boolean deleteByUserName(String mode) {
		// mode is treated as the user name, and the delete is scoped to the current company code.
		return deleteFidoAuthInfoByUserName(mode);
	}

	/**
	 * Update android 6.0 fingerprint changed information
	 * 
	 * @param mode
	 *            string the certification type
	 * @return YES success, NO false
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean updateKey(final String mode) {
		// Deletes and recreates the keystore entry named by mode.
		return recreateKey(mode);
	}

	/**
	 * Update fingerprint certification count
	 * 
	 * @param mode
	 *            string the certification type
	 * @param count
	 *            certification count
	 * @return YES success, NO false
	 */
	public boolean setAuthenticationFailedCount(String mode, final int count) {
		// mode is both the key alias and the database user; count is stored encrypted.
		return updateFingerprintPureError(mode,count);
	}

	// 인증서 트라이 회수 설정
	public boolean setCertAuthenticationFailedCount(String mode, final int count) {
		// Writes the fingerprint cert count through updateFingerprintErrorCount.
		return updateFingerprintErrorCount(mode,count);
	}

	/**
	 * Intiailize pure fingerprint signature try count
	 * 
	 * @param mode
	 *            string the certification type
	 * @return YES success, NO false
	 */
	public boolean initAuthenticationFailedCount(String mode) {
		// Stores an encrypted zero as the fingerprint pure count.
		return initFingerprintPureErrorCount(mode);
	}

	public boolean initCertAuthenticationFailedCount(String mode) {
		// Stores an encrypted zero as the fingerprint cert count.
		return initFingerprintCertErrors(mode);
	}

	/**
	 * Delete passcode
	 * 
	 * @param authtype
	 *            certification type
	 * @return YES: success NO: failed
	 */
	public boolean passcodeDeletion(int authtype) {
		// Codes 10001/10002 remove the SECURE_PASSCODE preference, and 10011/10012 delete the
		// passcode file. Any other code returns false.
		return handlePasscodeError(authtype);
	}

	/**
	 * Check whether a passcode is stored
	 * 
	 * @param authtype
	 *            certificaiton type
	 * @return false not exist passcode
	 */
	public boolean isRegisteredPasscode(int authtype) {
		// Uses the same code groups as passcodeDeletion.
		return hasStoredPasscode(authtype);
	}

	public int getPasscodeAuthenticationFailedCount(String authtype) {
		// Returns 0 for a null alias or when nothing is stored.
		return getPasscodePureErrorCount(authtype);
	}

	public int getMaxPasscodeAuthenticationFailedCount(String authtype) {
		// Returns 5 unless the encrypted maximum decrypts to a number.
		return getPasscodeAuthErrorCount(authtype);
	}

	/**
	 * Set pure passcode certification count
	 * 
	 * @param authtype
	 * 
	 * @param count
	 *            the certification count
	 * @return YES OK NO false
	 */
	public boolean setPasscodeAuthenticationFailedCount(String authtype,
			int count) {
		// Encrypts count with the public key of authtype and updates the passcode pure row.
		return updatePasscodeErrorCount(authtype, count);
	}

	/**
	 * Intialize pure passcode certification count
	 * 
	 * @param authtype
	 *            the certification type
	 * @return YES OK, NO false
	 */
	public boolean initPasscodeAuthenticationFailedCount(String authtype) {
		// Resets the passcode pure count to an encrypted zero.
		return initPasscodePureErrors(authtype);
	}

	/**
	 * Return passcode certification count
	 * 
	 * @param authtype
	 *            the certificaiton type
	 * @return passcode certification count
	 */
	public int getMaxPasscodeCertAuthenticationFailedCount(String authtype) {
		// Defaults to 5 when the cert maximum cannot be read.
		return getPasscodeCertAuthErrorCount(authtype);
	}

	/**
	 * Return passcode certification certification count
	 * 
	 * @param authtype
	 *            string the certification type
	 * @return passcode certification certification count
	 */
	public int getPasscodeCertAuthenticationFailedCount(String authtype) {
		// Returns 0 when the passcode cert count is absent or cannot be decrypted.
		return decryptPasscodeCertErrorCount(authtype);
	}

	/**
	 * Set passcode certification count
	 * 
	 * @param authtype
	 *            string the certification type
	 * @param count
	 *            the certification count
	 * @return YES OK NO false
	 */
	public boolean setPasscodeCertAuthenticationFailedCount(String authtype,
			int count) {
		// Stores count encrypted under authtype through recordPasscodeCertError.
		return recordPasscodeCertError(authtype, count);
	}

	/**
	 * Initalize passcode certification certification count
	 * 
	 * @param authtype
	 *            string the certification type
	 * @return YES: success NO : failed
	 */
	public boolean initPasscodeCertAuthenticationFailedCount(String authtype) {
		// Resets the passcode cert count to an encrypted zero.
		return initPasscodeCertErrors(authtype);
	}

	/**
	 * Prepare the pattern key pair and the pattern helper
	 */
	public void initPattern() {
		// Calls keyManager.generateKeyPair on every invocation, including the lazy calls from the
		// pattern node methods. Any key-generation failure is logged, not thrown.
		try {
			keyManager.generateKeyPair(context);
		} catch (CertificateException e) {
			LogUtil.error(FidoUtil.class.getSimpleName(), "CertificateException occurred (" + e.getMessage() + ")");
		} catch (KeyStoreException e) {
			LogUtil.error(FidoUtil.class.getSimpleName(), "KeyStoreException occurred (" + e.getMessage() + ")");
		} catch (NoSuchAlgorithmException e) {
			LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
		} catch (NoSuchProviderException e) {
			LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchProviderException occurred (" + e.getMessage() + ")");
		} catch (InvalidAlgorithmParameterException e) {
			LogUtil.error(FidoUtil.class.getSimpleName(),
					"InvalidAlgorithmParameterException occurred (" + e.getMessage() + ")");
		} catch (IOException e) {
			LogUtil.error(FidoUtil.class.getSimpleName(), "IOException occurred (" + e.getMessage() + ")");
		}
		// Created after the catch blocks, so patternUtil is non-null after this method even if key
		// generation failed.
		patternUtil = new PatternUtil(context);
	}

	/**
	 * Get pattern pure certification count
	 * 
	 * @param authtype
	 *            certification type
	 * @return certification count
	 */
	public int getPatternAuthenticationFailedCount(String authtype) {
		// Returns 0 for a null alias or a missing value.
		return decryptPatternPureErrorCount(authtype);
	}

	/**
	 * Set pattern pure certification count
	 * 
	 * @param authtype
	 * @param count
	 * @return
	 */
	public boolean setPatternAuthenticationFailedCount(String authtype,
			int count) {
		// Encrypts count and updates the pattern pure row through updatePatternPureError.
		return updatePatternPureError(authtype,count);
	}

	/**
	 * Intialize pattern pure certification errors
	 * 
	 * @param authtype
	 *            string the certification type
	 * @return YES: success NO: failed
	 */
	public boolean initPatternAuthenticationFailedCount(String authtype) {
		// Resets the pattern pure count to an encrypted zero.
		return initPatternPureErrorCount(authtype);
	}

	/**
	 * Delete pattern
	 * 
	 * @param authtype
	 *            certification type
	 * @return OK: YES, failed: false
	 */
	public boolean patternDeletion(int authtype) {
		// Codes 10001/10002 remove SECURE_PATTERN, codes 10011/10012 delete the pattern file, and
		// other codes return false.
		return deletePatternByCode(authtype);
	}

	/**
	 * Return pattern cerification count
	 * 
	 * @param authtype
	 *            certification type
	 * @return pattern certification count
	 */
	public int getPatternCertAuthenticationFailedCount(String authtype) {
		// Returns 0 when the pattern cert count is missing or unreadable.
		return decryptPatternCertErrorCount(authtype);
	}

	/***
	 * Set pattern certification count
	 * 
	 * @param authtype
	 *            certification type
	 * @param count
	 *            certification count
	 * @return success true
	 */
	public boolean setPatternCertAuthenticationFailedCount(String authtype,
			int count) {
		// Writes the encrypted pattern cert count for authtype.
		return updatePatternCertError(authtype, count);
	}

	/**
	 * Pattern certification encryption
	 * 
	 * @param bOriginData
	 *            data
	 * @return
	 */
	public byte[] setPatternEncrypt(byte[] bOriginData) {
		// Uses the device key pair, not a per-user one, and returns null when that pair or its
		// public key is missing.
		return encryptWithDevicePublicKey(bOriginData);
	}

	/**
	 * Pattern certification decryption
	 * 
	 * @param bOriginData
	 *            data
	 * @return
	 */
	public byte[] setPatternDecrypt(byte[] bOriginData) {
		// Decrypts with the device private key, reversing setPatternEncrypt, and returns null on
		// failure.
		return decryptWithDevicePrivateKey(bOriginData);
	}

	/**
	 * Intialize pattern certification count
	 * 
	 * @param authtype
	 *            string the certification type
	 * @return YES: success NO: failed
	 */
	public boolean initPatternCertAuthenticationFailedCount(String authtype) {
		// Stores an encrypted zero as the pattern cert count.
		return initPatternCertErrorCount(authtype);
	}

	/**
	 * Save user verification value
	 * 
	 * @param name
	 * @param vid
	 * @return YES: success NO: failed
	 */
	public boolean setUserVerification(String name, int vid) {
		// Stores vid as decimal text under the key name. getUserVerification reads it back with
		// the same key.
		return storeAndVerifyData(name, vid);
	}

	/***
	 * Return stored user verification value
	 * 
	 * @param userName
	 *            user name
	 * @return user verification value
	 */
	public int getUserVerification(String userName) {
		// The user name itself is the preference key. Missing or non-numeric values give 0.
		return readSharedPreferenceInt(userName);
	}

	public boolean isRegisteredPattern(int authtype) {
		// Uses the same code groups as patternDeletion.
		return isPatternAvailable(authtype);
	}

	/**
	 * Save voice print pure certification count
	 * 
	 * @param authType
	 * @param count
	 * @return YES: success NO: failed
	 */
	public boolean setVoiceAuthenticationFailedCount(String authType, int count) {
		// Encrypts count and updates the voice pure row.
		return recordVoicePureError(authType, count);
	}

	/**
	 * Intialize voice print pure certification count
	 * 
	 * @param authType
	 *            string the certification type
	 * @return YES: success NO: failed
	 */
	public boolean initVoiceAuthenticationFailedCount(String authType) {
		// Resets the voice pure count to an encrypted zero.
		return initVoicePureErrorCount(authType);
	}

	/**
	 * Return voice print pure certification count
	 * 
	 * @param authType
	 * @return
	 */
	public int getVoiceAuthenticationFailedCount(String authType) {
		// Returns 0 when nothing is stored or decryption fails.
		return getVoicePureErrorCount(authType);
	}

	/***
	 * Return voice print maximum certification count
	 * 
	 * @param authType
	 * @return
	 */
	public int getMaxVoiceAuthenticationFailedCount(String authType) {
		// Defaults to 5 when MAX_VOICE_AUTH_ERROR_COUNT cannot be read.
		return getVoiceAuthErrorCount(authType);
	}

	/**
	 * Save voice print certification count
	 * 
	 * @param authType
	 * @param count
	 * @return YES: success NO: failed
	 */
	public boolean setVoiceCertAuthenticationFailedCount(String authType,
			int count) {
		// Encrypts count and updates the voice cert row.
		return recordVoiceCertError(authType, count);
	}

	/**
	 * Intialize voice print certification count
	 * 
	 * @param authType
	 * @return YES: success NO: failed
	 */
	public boolean initVoiceCertAuthenticationFailedCount(String authType) {
		// Stores an encrypted zero as the voice cert count.
		return initEncryptedVoiceCertFailedCount(authType);
	}

	/**
	 * Return voice print certification certification count
	 * 
	 * @param authType
	 * @return
	 */
	public int getVoiceCertAuthenticationFailedCount(String authType) {
		// Returns 0 when the voice cert count is absent or unreadable.
		return getVoiceCertErrorCount(authType);
	}

	/**
	 * Return voice print maximum
	 * 
	 * @param authType
	 * @return
	 */
	public int getMaxVoiceCertAuthenticationFailedCount(String authType) {
		// Defaults to 5 when MAX_VOICE_CERT_AUTH_ERROR_COUNT cannot be read.
		return getVoiceCertAuthErrorCount(authType);
	}

	/**
	 * Save Key id
	 * 
	 * @param keyId
	 * @return
	 */
	public boolean setKeyId(String keyId) {
		// A null keyId removes the entry and returns false.
		return saveKeyId(keyId);
	}

	/**
	 * Save VIDR
	 */
	public void setVIDR(String vIDR) {
		// The value is held in Constants and is not persisted by this class.
		storeVidr(vIDR);
	}

	public void setSignedDataP7(String data) {
		// Like the VIDR, kept only in Constants.
		storeSignedData(data);
	}

	public boolean setCertificate(byte[] bPublicKey, byte[] bEncryptedPrivateKey, byte[] bCertificate){
		// Argument order decides storage: the first argument is saved as SIGN_CERT, the second is
		// the private key, and the third is the password that storeSignKeyPair compares and may
		// apply.
		return storeSignKeyPair(bPublicKey, bEncryptedPrivateKey, bCertificate);
	}
	
	public String changeSignAlgorithmName(int algorithmId) {
		// Returns null for any code not listed in getAlgorithmName.
		return getAlgorithmName(algorithmId);
	}
	
	public void setCheckFingerprintChanged(boolean value) {
		// Unlike the other fingerprint facades, this does not check fingerUtil for null, so
		// callers need API 21 or newer, where the constructor creates it.
		fingerUtil.setCheckFingerprintChanged(value);
	}
	
	public String getSharedPreferenceData(String String_Key){
		// Returns null when the key is absent from FingerInfo.
		return readFingerInfo(String_Key);
	}
	
	public void setSharedPreferenceData(String String_Key, String String_Value){
		// Passing a null value removes the key rather than storing an empty string.
		storeFingerInfo(String_Key, String_Value);
	}
	
	public int getPatternMaxNode(){
		// Returns 0 only if patternUtil is still null after the lazy initPattern call.
		return  readPatternMaxNode();		
	}
	
	public boolean setPatternMaxNode(Pattern pPattern){
		// Creates patternUtil first if needed.
		return setMaxPattern(pPattern);
	}
	
	
	public int getPatternMinxNode(){
		// Reads the minimum node value, creating patternUtil first if needed.
		return readPatternMinNode();
	}
	
	public boolean setPatternMinNode(Pattern pPattern){
		// Creates patternUtil first if needed.
		return setMinPattern(pPattern);
	}
	

	public byte[] setPasscodeEncrypt(String String_Key, String String_Value){
		// Encrypts the text with the public key of alias String_Key. It returns null on failure,
		// for example when the text is longer than the key's modulus length minus 11 bytes, the
		// PKCS#1 v1.5 limit.
		return encryptTextWithKey(String_Key, String_Value);
	}
	
	public byte[] setPasscodeDecrypt(String String_Key, byte[] ByteArray_Value){	
		// Decrypts with the private key of alias String_Key and returns null on failure.
		return decryptWithPrivateKey(String_Key,ByteArray_Value);
		
	}
	
	public boolean getFacetIdCheckPass() {
		// Reads a process-wide flag from Constants.
		return isFacetIdCheckPassed();
	}
	
	public void unEnableFacetIdCheck() {
		// Sets the Constants flag to true. Nothing in this class sets it back to false.
		markFacetIdCheckPassed();
	}

	/**
	 * Store an RSA-encrypted zero as the initial voice certification error count
	 */
	private boolean initEncryptedVoiceCertFailedCount(String authType) {
		DBHelper helper = null;
		try {
			// The alias that encrypts the zero must be the one later used by
			// getVoiceCertErrorCount to decrypt it.
			KeyPair pair = keyManager.getKeyPair(context, authType);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
			byte[] encrypted = cipher.doFinal("0".getBytes());
			String encoded = CertToolkitMgr.getInstance().utilBase64Encode(encrypted);
			helper = new DBHelper(context);
			// The database result is taken before the finally block closes the helper.
			return helper.initVoiceCertErrorCount(authType, encoded);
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
			LogUtil.error(getClass().getSimpleName(),
					"IllegalBlockSizeException occurred (" + e.getMessage() + ")");
		} catch (Exception e) {
			LogUtil.error(getClass().getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
		} finally {
			if (helper != null) helper.close();
		}
		// Reached only through one of the catches.
		return false;
	}
	
	/**
	 * Counts the delete as successful only when DBHelper reports success and a fresh read of the
	 * list is empty. The helper is closed at the end, outside any finally block.
	 */
	private boolean deleteAllFidoAuthInfo () {
		boolean isDeleted = false;
		
		DBHelper helper = new DBHelper(context);
		// The list is never null (an empty table gives an empty list), so deletion always runs.
		if (helper.getFidoAuthInfoList() != null) {
			if (helper.deleteFidoAuthInfoAllData()) {
				// Reading the list again confirms that the rows are actually gone, instead of
				// trusting the delete flag alone.
				if (helper.getFidoAuthInfoList().isEmpty()) {
					isDeleted = true;
				}
			}
		} 
		helper.close();
		
		
		return isDeleted;
	}

	/**
	 * Creates an androidustk instance, initializes it with Constants.getFidoUnisignKey() and
	 * decrypts bKeyData with bCertPass. finish runs in finally, so it runs whether or not
	 * decryption succeeded. Returns null after a USToolkitException.
	 */
	private byte[] decryptPrivateKeyBytes(byte[] bKeyData, byte[] bCertPass)
	{
		byte[] result = null;
		
		androidustk obj = null;
		try {
			// Decrypt a private key
			obj = new androidustk ();
			obj.init(Constants.getFidoUnisignKey());
			result = obj.CERT_DecryptPrikey(bKeyData, bCertPass);
		} catch (USToolkitException e) {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
		} finally {
			if (obj != null) obj.finish();
		}	
		
		return result;		
	}
	
	/**
	 * Deletion is scoped by user name and the current company code from Fido. A null company code
	 * returns false before the database is opened. It succeeds only if a row existed, the delete
	 * reported success and a second lookup finds nothing.
	 */
	private boolean deleteFidoAuthInfoByUserName(String user_name){
		boolean isDeleted = false;
		
		Fido fidoMgr = Fido.getInstance((Activity)context);
		String service = fidoMgr.getCompanyCode();
		if (service == null) {
			return false;
		}
		
		DBHelper helper = new DBHelper(context);
		// A missing row means nothing is deleted and the result is false.
		if (helper.getFidoAuthInfoByUserName(user_name, service) != null) {
			if (helper.deleteFidoAuthInfoByUserName(user_name, service)) {
				// The follow-up lookup must come back null before the result is reported as true.
				if (helper.getFidoAuthInfoByUserName(user_name, service) == null) {
					isDeleted = true;
				}
			}
		}
		helper.close();
		
		return isDeleted;
	}
	
	/**
	 * Returns null until the FIDO_PUBLIC_KEY preference holds a value.
	 */
	private String readFidoPublicKey() {
		return getSharedPreferenceData(FIDO_PUBLIC_KEY);	}
	
	/**
	 * Reads the same "Key_Id" entry that saveKeyId writes.
	 */
	private String readKeyId() {
		return getSharedPreferenceData(Key_Id);
	}
	
	/**
	 * The license query is a static call, and any USToolkitException becomes null.
	 */
	private String readLicenseInfo() {
		String result = null;
        try {
            result = CertToolkitMgr.GetLicenseInfo();
        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        }
		
		return result;
	}
	
	/**
	 * Initializes patternUtil on first use. Because initPattern always creates it, the 0 branch
	 * only matters if that creation fails by throwing.
	 */
	private int readPatternMaxNode() {
		if (patternUtil == null) {
			initPattern();
			if (patternUtil != null) {
				return patternUtil.getPatternMaxNode();
			} else {
				return 0;
			}
		} else {
			return patternUtil.getPatternMaxNode();
		}
	}
	
	/**
	 * Follows the same lazy initialization as readPatternMaxNode, for the minimum node value.
	 */
	private int readPatternMinNode() {
		if (patternUtil == null) {
			initPattern();
			if (patternUtil != null) {
				return patternUtil.getPatternMinNode();
			} else {
				return 0;
			}
		} else {
			return patternUtil.getPatternMinNode();
		}
	}		

	/**
	 * Returns whatever setSignedDataP7 last stored in Constants.
	 */
	private String readSignedDataP7() {
		return Constants.getSignedDataP7();
	}
	
	
	/**
	 * Codes 10001 and 10002 remove the SECURE_PATTERN preference and report success without
	 * checking. Codes 10011 and 10012 delete the file at PATTERN_PERMANENT_PATH and pass on
	 * FileUtil's result. Any other code returns false. isPatternAvailable checks the same code
	 * groups.
	 */
	private boolean deletePatternByCode(int authtype) {
		boolean isSuccess = false;
		
		if (authtype == 10001 || authtype == 10002 ) {
			// Writing null removes the entry, so isPatternAvailable then returns false for these
			// codes.
			setSharedPreferenceData("SECURE_PATTERN", null);
			isSuccess = true;
		} else if (authtype == 10011 || authtype == 10012) {
			isSuccess = FileUtil.deleteFile(Constants.PATTERN_PERMANENT_PATH);

		}
		
		return isSuccess;
	}


    /**
     * Turns the count into decimal text, encrypts it with the public key of username,
     * Base64-encodes it and updates the pattern cert row. For example, 3 becomes "3", then
     * ciphertext, then Base64 text in the database. Returns the DBHelper result, or false on any
     * exception.
     */
    private boolean updatePatternCertError(String username, int certError) {
        String errCount = String.valueOf(certError);
        KeyPair pairKey = null;
        DBHelper dbHelper = null;
        Cipher cipher;
        Context context;
        try {
            context = this.context;
            pairKey = this.keyManager.getKeyPair(context, username);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pairKey.getPublic());
            byte[] encryptedBytes = cipher.doFinal(errCount.getBytes());
            byte[] encryptedData = encryptedBytes;
            String base64strEncrypt = CertToolkitMgr.getInstance()
                    .utilBase64Encode(encryptedData);
            dbHelper = new DBHelper(context);
            // Returns the update result; the finally block still closes the helper afterwards.
            if (dbHelper.updatePatternCertErrorCount(username, base64strEncrypt)) {
                return true;
            }
            return false;
        } catch (USToolkitException e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred " + "(" + strMessage + ")");
        } catch (NoSuchAlgorithmException e3) {
            String strMessage = e3.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred " + "(" + strMessage + ")");
        } catch (InvalidKeyException e4) {
            String strMessage = e4.getMessage();
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred " + "(" + strMessage + ")");
        } catch (NoSuchPaddingException e5) {
            String strMessage = e5.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred " + "(" + strMessage + ")");
        } catch (BadPaddingException e6) {
            String strMessage = e6.getMessage();
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred " + "(" + strMessage + ")");
        } catch (IllegalBlockSizeException e7) {
            String strMessage = e7.getMessage();
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred " + "(" + strMessage + ")");
        } catch (Exception e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "Exception occurred " + "(" + strMessage + ")");
        } finally {
            if(dbHelper != null) dbHelper.close();
        }
        return false;
    }

    /**
     * Stores the int as text, for example 7 becomes "7", and reads it back from the same
     * preference file. Because String.valueOf(int) never gives null, the entry is written rather
     * than removed, and the read-back normally finds it.
     */
    private boolean storeAndVerifyData(String key, int value) {
        String strValue = String.valueOf(value);

        setSharedPreferenceData(key, strValue);
        strValue = getSharedPreferenceData(key);

        if (strValue != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks powersOfTwo in order. On API 18 or newer, entry 2 adds 8, entry 4 adds 4 and entry 128
     * adds 128. On API 21 or newer, entry 8 adds fingerUtil's value when that value is non-null.
     * On API 28, for example, the list is 8, 4, then the fingerUtil value, then 128. Other entries
     * add nothing.
     */
    private List<Short> getSupportedVerifications() {
        int currApiVersion = Build.VERSION.SDK_INT;
        List<Short> retList = new ArrayList<>();
        for (Short verifType : powersOfTwo) {
            if ( verifType.shortValue() == 4 ) {
                if (currApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    retList.add((short) 4);
                    continue;
                }
            } else if ( verifType.shortValue() == 128 ) {
                if ( currApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    retList.add((short) 128);
                    continue;
                }
            } else if ( verifType.shortValue() == 2 ) {
                if ( currApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    retList.add((short) 8);
                    continue;
                }
            } else if ( verifType.shortValue() == 8 ) {
                if ( currApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and above, the public constructor always created fingerUtil, which
                    // is what this guard relies on.
                    Short OS_specific = fingerUtil.getAvailableVerification();
                    if (OS_specific !=null) retList.add(OS_specific);
                }
            }
        }
        return retList;
    }

    /**
     * Follows the same encrypt-and-update steps as updatePatternCertError, but writes the pattern
     * pure row. For example, 2 is stored as Base64 ciphertext of "2". Returns false on any
     * exception.
     */
    private boolean updatePatternPureError(String username, int certError) {
        String errCount = String.valueOf(certError);
        KeyPair pairKey = null;
        DBHelper dbHelper = null;
        Cipher cipher;
        Context context;
        try {
            context = this.context;
            pairKey = this.keyManager.getKeyPair(context, username);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pairKey.getPublic());
            byte[] encryptedBytes = cipher.doFinal(errCount.getBytes());
            byte[] encryptedData = encryptedBytes;
            String base64strEncrypt = CertToolkitMgr.getInstance()
                    .utilBase64Encode(encryptedData);
            dbHelper = new DBHelper(context);
            // Success depends only on the DBHelper update result.
            if (dbHelper.updatePatternPureErrorCount(username, base64strEncrypt)) {
                return true;
            }
            return false;
        } catch (USToolkitException e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred " + "(" + strMessage + ")");
        } catch (NoSuchAlgorithmException e2) {
            String strMessage = e2.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred " + "(" + strMessage + ")");
        } catch (InvalidKeyException e3) {
            String strMessage = e3.getMessage();
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred " + "(" + strMessage + ")");
        } catch (NoSuchPaddingException e4) {
            String strMessage = e4.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred " + "(" + strMessage + ")");
        } catch (BadPaddingException e5) {
            String strMessage = e5.getMessage();
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred " + "(" + strMessage + ")");
        } catch (IllegalBlockSizeException e6) {
            String strMessage = e6.getMessage();
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred " + "(" + strMessage + ")");
        } catch (Exception e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "Exception occurred " + "(" + strMessage + ")");
        } finally {
            if(dbHelper != null) dbHelper.close();
        }
        return false;
    }

    /**
     * Encrypts the decimal count with the public key of username and updates the fingerprint pure
     * row. result stays false when any step throws.
     */
    private boolean updateFingerprintPureError(String username, int certError) {
        String errCount = String.valueOf(certError);
        KeyPair pairKey = null;
        DBHelper dbHelper = null;
        Cipher cipher;
        Context context;
        boolean result = false;
        try {
            context = this.context;
            pairKey = this.keyManager.getKeyPair(context, username);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if(cipher==null)
                return result;

            cipher.init(Cipher.ENCRYPT_MODE, pairKey.getPublic());
            byte[] encryptedBytes = cipher.doFinal(errCount.getBytes());
            byte[] encryptedData = encryptedBytes;
            String base64strEncrypt = CertToolkitMgr.getInstance()
                    .utilBase64Encode(encryptedData);
            dbHelper = new DBHelper(context);
            // The update result is kept in result and returned after the finally block closes the
            // helper.
            result = dbHelper.updateFingerprintPureErrorCount(username, base64strEncrypt);
        } catch (USToolkitException e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred " + "(" + strMessage + ")");
        } catch (NoSuchAlgorithmException e2) {
            String strMessage = e2.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchAlgorithmException occurred " + "(" + strMessage + ")");
        } catch (InvalidKeyException e3) {
            String strMessage = e3.getMessage();
            LogUtil.error(getClass().getSimpleName(), "InvalidKeyException occurred " + "(" + strMessage + ")");
        } catch (NoSuchPaddingException e4) {
            String strMessage = e4.getMessage();
            LogUtil.error(getClass().getSimpleName(), "NoSuchPaddingException occurred " + "(" + strMessage + ")");
        } catch (BadPaddingException e5) {
            String strMessage = e5.getMessage();
            LogUtil.error(getClass().getSimpleName(), "BadPaddingException occurred " + "(" + strMessage + ")");
        } catch (IllegalBlockSizeException e6) {
            String strMessage = e6.getMessage();
            LogUtil.error(getClass().getSimpleName(), "IllegalBlockSizeException occurred " + "(" + strMessage + ")");
        } catch (Exception e) {
            String strMessage = e.getMessage();
            LogUtil.error(getClass().getSimpleName(), "Exception occurred " + "(" + strMessage + ")");
        } finally {
            if(dbHelper != null) dbHelper.close();
        }
        return result;
    }

    /**
     * Builds a facet ID string: the prefix "android:apk-key-hash:" followed by the unpadded,
     * unwrapped Base64 SHA-1 digest of the first signing certificate. For example, the 20-byte
     * digest becomes 27 Base64 characters, so the result is the prefix plus 27 characters. Returns
     * null if the package name is empty or an exception is caught.
     */
    private String getApkKeyHash() {
        String apkCertKeyHash = null;
        Certificate cert = null;
        try {
            String portion1 = "android:apk-key-hash:";
            // 1. 앱 서명 인증서 획득
            PackageInfo packageInfo = null;

            // The flag must match the field read below. signingInfo is filled only with
            // GET_SIGNING_CERTIFICATES, and signatures only with GET_SIGNATURES.
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            }

            String packName = context.getPackageName();
            // Checked after the package lookup. An empty package name or missing package info
            // gives null.
            if (packName == null || packName.length() <= 0 || packageInfo == null) {
                return null;
            }
            byte[] distributionCertificateArray;
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // Only the first signer is hashed, so with several signers the result depends on
                // index 0.
                distributionCertificateArray = packageInfo.signingInfo.getApkContentsSigners()[0].toByteArray();
            } else {
                distributionCertificateArray = packageInfo.signatures[0].toByteArray();
            }
            InputStream certStream = new ByteArrayInputStream(
                    distributionCertificateArray);
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X509");
            // The raw signature bytes are parsed as an X.509 certificate so they can be re-encoded
            // before hashing.
            cert = certificateFactory.generateCertificate(certStream);
            // 2. 인증서를 SHA-1 Digest한 후 byte[]에 저장
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest is taken over the certificate's encoded bytes, not over the public key
            // alone, whatever the variable name says.
            byte[] publicKey = md.digest(cert.getEncoded());
            // 3. SHA-1로 digest한 결과를 Base64 기반으로 encoding
            String portion3 = Base64.encodeToString(publicKey,
                    Base64.NO_PADDING | Base64.NO_WRAP);
            // 4. 접두어와 인코딩 결과를 조합
            StringBuilder stringBuilder = new StringBuilder();
            // The Base64 text uses NO_PADDING and NO_WRAP, so the ID contains no trailing '=' and
            // no newline.
            stringBuilder.append(portion1).append(portion3);
            apkCertKeyHash = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            String strMessage = e.getMessage();
            LogUtil.error(FidoUtil.class.getSimpleName(), "NoSuchAlgorithmException occurred " + "(" + strMessage + ")");
        } catch (PackageManager.NameNotFoundException e) {
            String strMessage = e.getMessage();
            LogUtil.error(FidoUtil.class.getSimpleName(), "NameNotFoundException occurred " + "(" + strMessage + ")");
        } catch (CertificateEncodingException e2) {
            String strMessage = e2.getMessage();
            LogUtil.error(FidoUtil.class.getSimpleName(), "CertificateEncodingException occurred " + "(" + strMessage + ")");
        } catch (CertificateException e3) {
            String strMessage = e3.getMessage();
            LogUtil.error(FidoUtil.class.getSimpleName(), "CertificateException occurred " + "(" + strMessage + ")");
        }
        return apkCertKeyHash;
    }

    /**
     * Reads the Constants flag that markFacetIdCheckPassed sets.
     */
    private boolean isFacetIdCheckPassed() {
        return Constants.isIsFacetIdCheckPass();
    }

    /**
     * Sets the process-wide flag to true, with no matching reset here.
     */
    private void markFacetIdCheckPassed() {
        Constants.setIsFacetIdCheckPass(true);
    }

    /**
     * Codes 10001 and 10002 remove SECURE_PASSCODE and return true. Codes 10011 and 10012 return
     * FileUtil's delete result for PASSCODE_PERMANENT_PATH. Other codes return false.
     */
    private boolean handlePasscodeError(int RC) {
        if (RC == 10001 || RC == 10002) {
            setSharedPreferenceData("SECURE_PASSCODE", null);
            return true;
        } else if (RC == 10011 || RC == 10012) {
            return FileUtil.deleteFile(Constants.PASSCODE_PERMANENT_PATH);
        }
        return false;
    }


    /**
     * Encrypts the decimal count with the public key of vidr, Base64-encodes it and updates the
     * voice pure row under vidr. Returns the DBHelper result, or false on any exception.
     */
    private boolean recordVoicePureError(String vidr, int errorCount) {
        String originErrorCount = String.valueOf(errorCount);
        DBHelper dbHelper = null;

        try {
            KeyPair keyPair = this.keyManager.getKeyPair(this.context, vidr);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            byte[] encrypted = cipher.doFinal(originErrorCount.getBytes());
            String encryptedErrorCount = CertToolkitMgr.getInstance().utilBase64Encode(encrypted);
            dbHelper = new DBHelper(this.context);

            // The helper is closed in finally after this result is computed.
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

        return false;
    }

    /**
     * Follows the same steps as recordVoicePureError, but updates the voice cert row. For example,
     * 2 is stored as Base64 ciphertext of "2".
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
     * Encrypts the count with the public key of vidr and updates the passcode cert row.
     * decryptPasscodeCertErrorCount reverses it with the same alias.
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

    /**
     * Returns the VIDR held in Constants.
     */
    private String getVidr() {
        return Constants.getVIDR();
    }

    /**
     * If passcode has already been saved for that method, true is returned.
     */
    private boolean hasStoredPasscode(int method) {
        // Codes 10011 and 10012 count as stored only when the passcode file reads back non-null
        // and non-empty. Codes 10001 and 10002 need a SECURE_PASSCODE preference. Every other code
        // returns false.
        if (method == 10011 || method == 10012) {
            String temporaryPasscode = FileUtil.readFile(Constants.PASSCODE_PERMANENT_PATH, "ccia");
            return temporaryPasscode != null && temporaryPasscode.length() != 0;
        } else if (method != 10001 && method != 10002) {
            return false;
        } else {
            return this.getSharedPreferenceData("SECURE_PASSCODE") != null;
        }
    }

    /**
     * 지문 인증 오류 횟수를 사용자 키로 암호화하여 DB에 저장
     *
     * @param userName   사용자명
     * @param errorCount 저장할 오류 횟수
     * @return 저장 성공 여부
     */
    private boolean updateFingerprintErrorCount(String userName, int errorCount) {
        String errorCountStr = String.valueOf(errorCount);
        boolean ret = false;
        DBHelper dbHelper = null;
        try {
            // The key pair for userName encrypts the count, so loadCertErrorCount has to decrypt
            // with the same alias.
            KeyPair keyPair = keyManager.getKeyPair(context, userName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (cipher != null) {
                cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());

                byte[] encrypted = cipher.doFinal(errorCountStr.getBytes());
                String encryptedString = CertToolkitMgr.getInstance().utilBase64Encode(encrypted);

                dbHelper = new DBHelper(context);
                // Despite the method name, this writes the fingerprint cert row, which
                // setCertAuthenticationFailedCount relies on.
                ret = dbHelper.updateFingerprintCertErrorCount(userName, encryptedString);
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
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return ret;
    }

    /**
     * 인증수단 타입에 해당하는 패턴 정보가 저장되어 있는지 확인
     *
     * @param fidoType 인증수단타입
     * @return 패턴 정보 사용 가능 여부
     */
    private boolean isPatternAvailable(int fidoType) {
        // Codes 10001 and 10002 check for a SECURE_PATTERN preference. Codes 10011 and 10012 need
        // a non-empty pattern file. Any other code returns false.
        boolean retBool = false;
        if (fidoType == 10001 || fidoType == 10002) {
            if (getSharedPreferenceData("SECURE_PATTERN") != null) {
                retBool = true;
            }
        } else if (fidoType == 10011 || fidoType == 10012) {
            String pattern = FileUtil.readFile(Constants.PATTERN_PERMANENT_PATH, "ccia");
            if (pattern != null && pattern.length() != 0) {
                retBool = true;
            }
        }
        return retBool;
    }

    /**
     * 전자서명키페어 저장
     *
     * @param signCert       발급받은 인증서 data
     * @param priKey         발급받은 개인키 정보(기본키 포함) data
     * @param priKeyPassword 발급받은 개인키 정보(기본키 포함) 암호 data
     * @return 저장 성공 여부
     */
    private boolean storeSignKeyPair(byte[] signCert, byte[] priKey, byte[] priKeyPassword) {
        // Saves the first argument as hex under SIGN_CERT. If the third argument's text differs
        // from a fixed default, the key is re-encrypted with that password and stored; otherwise
        // the key is stored as given. It succeeds only when both entries read back non-null and
        // non-blank.
        try {
            //발급받은 전자서명 인증서를 hex 문자열로 변환하여 저장
            setSharedPreferenceData("SIGN_CERT", CertToolkitMgr.getInstance().utilBinToHexString(signCert));
            //Cert password 가 기본 암호가 아닌 경우 변경한다.
            if (!(new String(priKeyPassword)).equalsIgnoreCase("DEFAULT_CERT_PASSWORD")) {
                // changeCertPassword passes priKey as the key bytes and priKeyPassword as the new
                // password, while the old password is fixed inside changePrivateKeyPassword.
                byte[] updatePriKey = changeCertPassword(priKey, priKeyPassword);
                setSharedPreferenceData("SIGN_PRIVATE_KEY", CertToolkitMgr.getInstance().utilBinToHexString(updatePriKey));
            } else {
                setSharedPreferenceData("SIGN_PRIVATE_KEY", CertToolkitMgr.getInstance().utilBinToHexString(priKey));
            }
            if (getSharedPreferenceData("SIGN_CERT") != null && getSharedPreferenceData("SIGN_PRIVATE_KEY") != null) {
                // Whitespace-only values count as missing, so the method returns false without
                // clearing them.
                if (getSharedPreferenceData("SIGN_CERT").trim().length() > 0 && getSharedPreferenceData("SIGN_PRIVATE_KEY").trim().length() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Both entries are overwritten with empty strings, not removed, so later reads
                // return "" rather than null.
                setSharedPreferenceData("SIGN_CERT", "");
                setSharedPreferenceData("SIGN_PRIVATE_KEY", "");
                return false;
            }
        } catch (USToolkitException e) {
            LogUtil.error(FidoUtil.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
        }
        return false;
    }

    /**
     * 암호 입력 오류 횟수 업데이트
     *
     * @param userName    사용자명
     * @param errorCount 저장할 오류 횟수
     * @return 저장 성공 여부
     */
    private boolean updatePasscodeErrorCount(String userName, int errorCount) {
        // Encrypts the decimal count with the public key of userName and updates the passcode pure
        // row. getPasscodePureErrorCount decrypts it. Returns false on any exception.
        String errorCountStr = String.valueOf(errorCount);

        DBHelper dbHelper = null;
        try {
            KeyPair keyPair = keyManager.getKeyPair(context, userName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());

            byte[] encrypted = cipher
                    .doFinal(errorCountStr.getBytes());
            String encryptedString = CertToolkitMgr.getInstance()
                    .utilBase64Encode(encrypted);
            dbHelper = new DBHelper(context);
            // Returns the DBHelper result, and finally still closes the helper.
            return dbHelper.updatePasscodePureErrorCount(userName, encryptedString);
        } catch (USToolkitException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "USToolkitException occurred (" + e.getMessage() + ")");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "NoSuchAlgorithmException occurred (" + e.getMessage()
                            + ")");
        } catch (InvalidKeyException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "InvalidKeyException occurred (" + e.getMessage() + ")");
        } catch (NoSuchPaddingException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "NoSuchPaddingException occurred (" + e.getMessage() + ")");
        } catch (BadPaddingException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "BadPaddingException occurred (" + e.getMessage() + ")");
        } catch (IllegalBlockSizeException e) {
            LogUtil.error(getClass().getSimpleName(),
                    "IllegalBlockSizeException occurred (" + e.getMessage()
                            + ")");
        } catch (Exception e) {
            LogUtil.error(getClass().getSimpleName(),
                    "Exception occurred (" + e.getMessage() + ")");
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return false;
    }
    /**
     * 개인키를 이용하여 데이터 복호화
     *
     * @param userName 사용자명
     * @param data     복호화할 데이터
     * @return 복호화된 값
     */
    private byte[] decryptWithPrivateKey(String userName, byte[] data) {
        // Decrypts data with the private key of userName. Data encrypted under another alias
        // usually fails with BadPaddingException, and the method then returns null.
        try {
            KeyPair keyPair = keyManager.getKeyPair(context, userName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return cipher.doFinal(data);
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
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }
        return null;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. apply updates the in-memory map at once and writes to disk
     * in the background, so readFingerInfo sees the value immediately. A null value removes the
     * key.
     */
    private void storeFingerInfo(String key, String value) {
        FidoUtil.this.preferences = context.getSharedPreferences("FingerInfo", 0);
        FidoUtil.this.preferencesEditor = preferences.edit();

        FidoUtil.this.preferencesEditor.putString(key, value);
        FidoUtil.this.preferencesEditor.apply();
    }

    /**
     * 디바이스 공개키를 이용하여 데이터 암호화
     *
     * @param plain 암호화할 데이터
     * @return 암호화된 값
     */
    private byte[] encryptWithDevicePublicKey(byte[] plain) {
        // Returns null when there is no device key pair or it has no public key, as well as on any
        // exception.
        try {
            KeyPair keyPair = keyManager.getDeviceKeyPair(context);
            if (keyPair != null && keyPair.getPublic() != null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
                return cipher.doFinal(plain);
            }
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
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }
        return null;
    }

    /**
     * 공개키를 이용하여 데이터 암호화
     *
     * @param userName 사용자명
     * @param data     암호화할 데이터
     * @return 암호화된 값
     */
    private byte[] encryptTextWithKey(String userName, String data) {
        // getBytes uses the platform default charset. A null data or plaintext longer than the
        // modulus length minus 11 bytes throws, and the method returns null.
        try {
            KeyPair keyPair = keyManager.getKeyPair(context, userName);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            return cipher.doFinal(data.getBytes());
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
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }
        return null;
    }

    /**
     * 패턴 최소값 설정, 패턴 Util 이 없으면 먼저 초기화
     *
     * @param locMin 설정할 최소값 패턴
     * @return 최소값설정 성공여부
     */
    private boolean setMinPattern(Pattern locMin) {
        // initPattern always creates patternUtil, so the call right after it does not meet a null
        // helper.
        if (patternUtil == null) {
            initPattern();
            return patternUtil.setPatternMinNode(locMin);
        } else {
            return patternUtil.setPatternMinNode(locMin);
        }
    }

    /**
     * 디바이스 개인키를 이용하여 데이터 복호화
     *
     * @param data 복호화할 데이터
     * @return 복호화된 값
     */
    private byte[] decryptWithDevicePrivateKey(byte[] data) {
        // Returns null when the device key pair or its private key is missing, or when decryption
        // fails.
        try {
            KeyPair keyPair = keyManager.getDeviceKeyPair(context);
            if (keyPair != null && keyPair.getPrivate() != null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                return cipher.doFinal(data);
            }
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
            LogUtil.error(FidoUtil.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
        }
        return null;
    }

    /**
     * 패턴 최대값 설정, 패턴 Util 이 없으면 먼저 초기화
     *
     * @param locMax 설정할 최대값 패턴
     * @return 최대값설정 성공여부
     */
    private boolean setMaxPattern(Pattern locMax) {
        // Uses the same lazy initialization as setMinPattern, for the maximum node value.
        if (patternUtil == null) {
            initPattern();
            return patternUtil.setPatternMaxNode(locMax);
        } else {
            return patternUtil.setPatternMaxNode(locMax);
        }
    }

    /**
     * 알고리즘 정의명 얻기
     *
     * @param algorithm 알고리즘값
     * @return 알고리즘에 해당하는 정의명, 없으면 null
     */
    private String getAlgorithmName(int algorithm) {
        // Maps numeric codes to names: 1100 is the cert-sign name, 1111 to 1115 are the PKCS names
        // and 1121 to 1125 are the PSS names. For example, 1123 gives
        // USC_ALG_SIGN_SHA256WithRSA_PSS. Both switches run, but their cases do not overlap, so at
        // most one assigns a name, and any other code returns null.
        String algorithmName = null;

        if (algorithm == 1100) {
            algorithmName = "USC_ALG_SIGN_CERTSIGN";//알고리즘
        } else {
            //pkcs
            switch (algorithm) {
                case 1111:
                    algorithmName = "USC_ALG_SIGN_MD5WithRSA_PKCS";
                    break;
                case 1112:
                    algorithmName = "USC_ALG_SIGN_SHA1WithRSA_PKCS";
                    break;
                case 1113:
                    algorithmName = "USC_ALG_SIGN_SHA256WithRSA_PKCS";
                    break;
                case 1114:
                    algorithmName = "USC_ALG_SIGN_SHA384WithRSA_PKCS";
                    break;
                case 1115:
                    algorithmName = "USC_ALG_SIGN_SHA512WithRSA_PKCS";
                    break;
            }//end switch

            //pss
            switch (algorithm) {
                case 1121:
                    algorithmName = "USC_ALG_SIGN_MD5WithRSA_PSS";
                    break;
                case 1122:
                    algorithmName = "USC_ALG_SIGN_SHA1WithRSA_PSS";
                    break;
                case 1123:
                    algorithmName = "USC_ALG_SIGN_SHA256WithRSA_PSS";
                    break;
                case 1124:
                    algorithmName = "USC_ALG_SIGN_SHA384WithRSA_PSS";
                    break;
                case 1125:
                    algorithmName = "USC_ALG_SIGN_SHA512WithRSA_PSS";
                    break;
            }//end switch
        }//end if

        return algorithmName;
    }
}
