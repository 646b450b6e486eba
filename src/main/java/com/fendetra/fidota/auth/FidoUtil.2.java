package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.util.LogUtil;
import com.fendetra.pattern.util.PatternUtil;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class FidoUtil {

	private PatternUtil patternUtil;

	private Context context;

	private KeyPairProvider keyManager;

	private FidoUtil instance;

	private SharedPreferences.Editor preferencesEditor = null;

    private final Short[] powersOfTwo = new Short[] { 1, 2, 4, 8, 16, 32, 64,
            128, 256, 512, 1024 };
	
	/**
	 * 패스코드 인증 최대 실패 횟수를 리턴한다. 읽지 못하면 5를 리턴한다.
	 */

	private int getPasscodeAuthErrorCount(String signedData) {

		int maxAuthErrorCount = 5;
		try {

			KeyPair keyPair = keyManager.getKeyPair(context, signedData);

			String maxAuthErrorCountKeySetting = getSharedPreferenceData("MAX_PASSCODE_AUTH_ERROR_COUNT");

			CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();

			byte[] decodeMaxKey = certToolkitMgr.utilBase64Decode(maxAuthErrorCountKeySetting);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

			byte[] decrypted = cipher.doFinal(decodeMaxKey);
			String errorCount = new String(decrypted);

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
			KeyPair keyPair = keyManager.getKeyPair(context, signedData);

			String maxAuthErrorCountKeySetting = getSharedPreferenceData("MAX_PASSCODE_CERT_AUTH_ERROR_COUNT");

			CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();

			byte[] decodeMaxKey = certToolkitMgr.utilBase64Decode(maxAuthErrorCountKeySetting);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

			byte[] decrypted = cipher.doFinal(decodeMaxKey);
			String errorCount = new String(decrypted);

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

			KeyPair keyPair = keyManager.getKeyPair(context, signedData);

			String maxAuthErrorCountKeySetting = getSharedPreferenceData("MAX_VOICE_AUTH_ERROR_COUNT");

			CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();
			byte[] decodeMaxKey = certToolkitMgr.utilBase64Decode(maxAuthErrorCountKeySetting);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

			byte[] decrypted = cipher.doFinal(decodeMaxKey);
			String errorCount = new String(decrypted);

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

			KeyPair keyPair = keyManager.getKeyPair(context, signedData);
			String maxAuthErrorCountKeySetting = getSharedPreferenceData("MAX_VOICE_CERT_AUTH_ERROR_COUNT");
			CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();

			byte[] decodeMaxKey = certToolkitMgr.utilBase64Decode(maxAuthErrorCountKeySetting);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

			byte[] decrypted = cipher.doFinal(decodeMaxKey);
			String errorCount = new String(decrypted);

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

		int maxAuthErrorCount = 0;

		if (signedData != null) {

			DBHelper dbHelper = null;
			try {
				dbHelper = new DBHelper(context);
				String errorCount = dbHelper.getPasscodePureErrorCount();

				if (errorCount != null) {

					// 반환된 byte 를 decode (Base64)
					CertToolkitMgr certToolkitMgr = CertToolkitMgr.getInstance();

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
				if (dbHelper != null) {
					dbHelper.close();
				}
			}

		}

		return maxAuthErrorCount;
	}

}
