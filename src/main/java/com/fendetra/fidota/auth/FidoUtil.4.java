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

@SuppressLint("NewApi")
public class FidoUtil {
	private KeyPairProvider keyManager;
	private Context context;
	private FidoUtil instance = null;

	/**
	 * Powers of two from 2^0 to 2^10, each fitting in a short; 1024 is the largest entry.
	 */
	private final Short[] powersOfTwo = new Short[]{
		(short)1,
		(short)2,
		(short)4,
		(short)8,
		(short)16,
		(short)32,
		(short)64,
		(short)128,
		(short)256,
		(short)512,
		(short)1024,
	};

	// Error counters are stored RSA-encrypted and Base64-encoded; they are decrypted with the user's private key.
	private int getVoicePureErrorCount(String username){
		// Stays 0 when no counter is stored, or on any decryption, decoding or parse failure, so
		// callers cannot tell "no errors" from "unreadable counter".
		int voicePureErrCnt = 0;
		DBHelper db = null;
		try{
			db = new DBHelper(context);
			String voicePureErrCntForDecrypt = db.getVoicePureErrorCount();
			// A missing counter is treated as zero errors without touching the key store.
			if(voicePureErrCntForDecrypt != null){
				KeyPair keyPair = keyManager.getKeyPair(context, username);
				byte[] encryptedPureErrCnt = CertToolkitMgr.getInstance().utilBase64Decode(voicePureErrCntForDecrypt);

				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

				byte[] decryptedPureErrCnt = cipher.doFinal(encryptedPureErrCnt);
				// Plaintext is the decimal digits of the count in the platform default charset,
				// matching the "0".getBytes() written on init. A non-numeric value throws
				// NumberFormatException, caught below, leaving 0.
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
			// The database is closed on every path, including when a decrypt step throws after it
			// was opened.
			if(db != null)
				db.close();
		}

		return voicePureErrCnt;
	}

	/**
	 * Same scheme as the voice pure counter, but reads the voice cert column; the result is 0 when
	 * the counter is missing or cannot be decrypted.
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
	 * Stores an encrypted "0" as the fingerprint pure error count for this user, encrypted with
	 * the public key so only the private key can read it back. Returns false if key lookup,
	 * encryption, encoding or the database write fails.
	 */
	private boolean initFingerprintPureErrorCount(String username){
		boolean isSuccess = false;
		DBHelper db = null;
		try{
			KeyPair keyPair = keyManager.getKeyPair(context, username);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());

			// PKCS#1 v1.5 padding is randomized, so each reset stores a different ciphertext for
			// the same "0".
			byte[] encryptedPureErrCnt = cipher.doFinal("0".getBytes());
			String encodedData = CertToolkitMgr.getInstance().utilBase64Encode(encryptedPureErrCnt);

			// The database is opened only after encryption succeeds, so a crypto failure never
			// opens a connection.
			db = new DBHelper(context);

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
}
