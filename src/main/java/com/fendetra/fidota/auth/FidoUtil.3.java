package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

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

@SuppressLint("NewApi")
public class FidoUtil {

	private SharedPreferences preferences = null;
	// Powers of two, 1 to 1024
	private final Short[] bitMasks = {(short) 1, (short) 2, (short) 4, (short) 8, (short) 16, (short) 32, (short) 64,
			(short) 128, (short) 256, (short) 512, (short) 1024};
	private Context context;
	private FidoUtil instance;
	private KeyPairProvider keyManager;

	/***********************************************************************************
	**
	** 이하 private 전용 메소드 섹션
	**
	***********************************************************************************/

	private String readFingerInfo(String key) {
		preferences = context.getSharedPreferences("FingerInfo", Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	private int readSharedPreferenceInt(String key) {
		int respInt = 0;

		try {
			String respStr = getSharedPreferenceData(key);
			if (respStr != null) {
				respInt = Integer.parseInt(respStr);
			}
		} catch (NumberFormatException e) {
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
		if (alias == null) {
			return errCount;
		}
		try {
			dbHelper = new DBHelper(context);
			String errorCount = dbHelper.getPatternPureErrorCount();
			if (errorCount != null) {
				KeyPair keyPair = keyManager.getKeyPair(context, alias);
				byte[] decryptedData = CertToolkitMgr.getInstance().utilBase64Decode(errorCount);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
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
	 * Reads the encrypted pattern (cert) error count from the DB and decrypts it
	 * with the private key of the given alias.
	 */
	private int decryptPatternCertErrorCount(String alias)  {
		DBHelper dbHelper = null;
		int errCount = 0;
		try {
			dbHelper = new DBHelper(context);
			String errorCount = dbHelper.getPatternCertErrorCount();
			if (errorCount != null) {
				KeyPair keyPair = keyManager.getKeyPair(context, alias);
				byte[] decryptedData = CertToolkitMgr.getInstance().utilBase64Decode(errorCount);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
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
		try {
			dbHelper = new DBHelper(context);
			String errorCount = dbHelper.getPasscodeCertErrorCount();
			if (errorCount != null) {
				KeyPair keyPair = keyManager.getKeyPair(context, alias);
				byte[] decryptedData = CertToolkitMgr.getInstance().utilBase64Decode(errorCount);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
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
}
