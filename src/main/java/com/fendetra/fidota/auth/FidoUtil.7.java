package com.fendetra.fidota.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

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
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

// Manages stored FIDO authentication data, keys and failure counters kept in
// preferences and the database.

@SuppressLint("NewApi")
public class FidoUtil {
	private static final String FIDO_PUBLIC_KEY = "FIDO_PUBLIC_KEY";
	private static final String Key_Id = "Key_Id";
	
	private Context context = null;
	private SharedPreferences preferences = null;
	private FingerUtil fingerUtil = null;
	private PatternUtil patternUtil = null;
	private SharedPreferences.Editor preferencesEditor = null;
	private KeyStore keyStore;
	private KeyPairProvider keyManager;
	
	private FidoUtil instance=null;
	/**
	 * Holds 2^0 through 2^10, that is 1 to 1024, as boxed Shorts.
	 */
	private final Short[] powersOfTwo={1,2,4,8,16,32,64,128,256,512,1024};
	
	/**
	 * Only fingerUtil and keyManager are built here; patternUtil stays null until initPattern()
	 * runs. instance is per object, so the block always runs once per constructor call and the
	 * lock guards nothing shared.
	 */
	public FidoUtil(Context context) {
		this.context = context;
		if( instance == null ){
			synchronized (FidoUtil.class) {
				if( instance == null ){
					instance = new FidoUtil();
				}	
			}
			// Below LOLLIPOP fingerUtil stays null, and every fingerprint wrapper below then
			// returns its default (0, false or null).
			if( Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP ){
				fingerUtil = new FingerUtil(this.context);
			}
			keyManager = new KeyPairProvider();
		}
	}
	
	
	
	
	public int getDeviceModel(){
		int model = 0;
		if (fingerUtil != null){
			model = fingerUtil.getDeviceModel();
		}
		
		return model;
	}
	
	public void checkDeviceModel(final String pPermissionSetting){
		if (fingerUtil != null){
			fingerUtil.checkDeviceModel(pPermissionSetting);
		}				
	}
	
	public int getEnableSwipeFingerprint(){
		int result = 0;
		if (fingerUtil != null){
			result = fingerUtil.getEnableSwipeFingerprint();
		}
		return result;
	}

	/**
	 * Requires M or later even though fingerUtil exists from LOLLIPOP, so it returns false on
	 * LOLLIPOP through LOLLIPOP_MR1.
	 */
	public boolean checkSamsungFingerprint(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if( fingerUtil != null)	return fingerUtil.checkSamsungFingerprint();
		}		
		return false;
	}

    public byte[] changeCertPassword(byte[] bOldCertPass, byte[] bNewCertPass) {
        return changePrivateKeyPassword(bOldCertPass, bNewCertPass);
    }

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
		boolean isRegisteredFingerprint = false;
		// This guard repeats the constructor's, because fingerUtil is already null below LOLLIPOP.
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
		if (fingerUtil != null)
			return fingerUtil.initCipher(mode);
		else
			return null;
	}

    public byte[] decryptPriKey(byte[] bKeyData, byte[] bCertPass) {
        return decryptPrivateKeyBytes(bKeyData, bCertPass);
    }

    public boolean deleteKey(String key_name) {
        return deleteStoredKey(key_name);
    }

    public String getKeyId(){
		return readKeyId();
	}


    public String getFidoPublicKey() {
        return readFidoPublicKey();
    }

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
		return loadPureErrorCount(authType);
	}

	public int getMaxAuthenticationFailedCount(String authType) {
		return getMaxAuthErrorCount(authType);
	}

	/**
	 * The "1.1.0" default is returned only when the app's own package cannot be found.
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
		return loadCertErrorCount(mode);

	}

	public String getSignedDataP7() {
		return readSignedDataP7();
	}

	/**
	 * Return stored VID
	 * 
	 * @return stored VID
	 */
	public String getVIDR() {
		return getVidr();
	}

	/**
	 * Return whether the fingerprint changed for the given permission setting
	 * 
	 * @return false if fingerprint is not supported
	 */
	public boolean getCheckFingerprintChanged(String pPermissionSetting) {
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
		return deleteAllFidoAuthInfo();
	}

	/**
	 * Get facet ID for authentication
	 * 
	 * @return facet ID
	 */
	public String getFacetID() {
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
		return updateFingerprintPureError(mode,count);
	}

	// 인증서 트라이 회수 설정
	public boolean setCertAuthenticationFailedCount(String mode, final int count) {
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
		return initFingerprintPureErrorCount(mode);
	}

	public boolean initCertAuthenticationFailedCount(String mode) {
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
		return hasStoredPasscode(authtype);
	}

	public int getPasscodeAuthenticationFailedCount(String authtype) {
		return getPasscodePureErrorCount(authtype);
	}

	public int getMaxPasscodeAuthenticationFailedCount(String authtype) {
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
		return initPasscodeCertErrors(authtype);
	}

	/**
	 * Prepare the pattern key pair and the pattern helper
	 */
	public void initPattern() {
		// Key generation failures are only logged, so the pattern helper is still created and
		// later encrypt and decrypt calls may find no key pair.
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
		// Runs whether or not key generation succeeded.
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
		return readSharedPreferenceInt(userName);
	}

	public boolean isRegisteredPattern(int authtype) {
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
		return initVoicePureErrorCount(authType);
	}

	/**
	 * Return voice print pure certification count
	 * 
	 * @param authType
	 * @return
	 */
	public int getVoiceAuthenticationFailedCount(String authType) {
		return getVoicePureErrorCount(authType);
	}

	/***
	 * Return voice print maximum certification count
	 * 
	 * @param authType
	 * @return
	 */
	public int getMaxVoiceAuthenticationFailedCount(String authType) {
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
		return recordVoiceCertError(authType, count);
	}

	/**
	 * Intialize voice print certification count
	 * 
	 * @param authType
	 * @return YES: success NO: failed
	 */
	public boolean initVoiceCertAuthenticationFailedCount(String authType) {
		return initEncryptedVoiceCertFailedCount(authType);
	}

	/**
	 * Return voice print certification certification count
	 * 
	 * @param authType
	 * @return
	 */
	public int getVoiceCertAuthenticationFailedCount(String authType) {
		return getVoiceCertErrorCount(authType);
	}

	/**
	 * Return voice print maximum
	 * 
	 * @param authType
	 * @return
	 */
	public int getMaxVoiceCertAuthenticationFailedCount(String authType) {
		return getVoiceCertAuthErrorCount(authType);
	}

	/**
	 * Save Key id
	 * 
	 * @param keyId
	 * @return
	 */
	public boolean setKeyId(String keyId) {
		return saveKeyId(keyId);
	}

	/**
	 * Save VIDR
	 */
	public void setVIDR(String vIDR) {
		storeVidr(vIDR);
	}

	public void setSignedDataP7(String data) {
		storeSignedData(data);
	}

	public boolean setCertificate(byte[] bPublicKey, byte[] bEncryptedPrivateKey, byte[] bCertificate){
		return storeSignKeyPair(bPublicKey, bEncryptedPrivateKey, bCertificate);
	}
	
	public String changeSignAlgorithmName(int algorithmId) {
		return getAlgorithmName(algorithmId);
	}
	
	/**
	 * Unlike the other fingerprint wrappers this one has no null check, so calling it below
	 * LOLLIPOP throws NullPointerException.
	 */
	public void setCheckFingerprintChanged(boolean value) {
		fingerUtil.setCheckFingerprintChanged(value);
	}
	
	public String getSharedPreferenceData(String String_Key){
		return readFingerInfo(String_Key);
	}
	
	public void setSharedPreferenceData(String String_Key, String String_Value){
		storeFingerInfo(String_Key, String_Value);
	}
	
	public int getPatternMaxNode(){
		return  readPatternMaxNode();		
	}
	
	public boolean setPatternMaxNode(Pattern pPattern){
		return setMaxPattern(pPattern);
	}
	
	
	public int getPatternMinxNode(){
		return readPatternMinNode();
	}
	
	public boolean setPatternMinNode(Pattern pPattern){
		return setMinPattern(pPattern);
	}
	

	public byte[] setPasscodeEncrypt(String String_Key, String String_Value){
		return encryptTextWithKey(String_Key, String_Value);
	}
	
	public byte[] setPasscodeDecrypt(String String_Key, byte[] ByteArray_Value){	
		return decryptWithPrivateKey(String_Key,ByteArray_Value);
		
	}
	
	public boolean getFacetIdCheckPass() {
		return isFacetIdCheckPassed();
	}
	
	public void unEnableFacetIdCheck() {
		markFacetIdCheckPassed();
	}

	/**
	 * Store an RSA-encrypted zero as the initial voice certification error count
	 */
	private boolean initEncryptedVoiceCertFailedCount(String authType) {
		DBHelper helper = null;
		try {
			KeyPair pair = keyManager.getKeyPair(context, authType);
			// PKCS#1 padding is randomized, so encrypting "0" gives different ciphertext each
			// time; compare stored counts only after decrypting.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
			// The zero is encrypted as the ASCII text "0", so readers must parse the decrypted
			// bytes as a string, not as a binary int.
			byte[] encrypted = cipher.doFinal("0".getBytes());
			// Base64 turns the RSA block into text for the database column.
			String encoded = CertToolkitMgr.getInstance().utilBase64Encode(encrypted);
			helper = new DBHelper(context);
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
			// The helper is closed on every path, including after the early return inside try.
			if (helper != null) helper.close();
		}
		return false;
	}
	
	/**
	 * Returns true only if data existed, the delete call reported success, and a second read finds
	 * no rows. An already empty table therefore returns false.
	 */
	private boolean deleteAllFidoAuthInfo () {
		boolean isDeleted = false;
		
		DBHelper helper = new DBHelper(context);
		// A null list is read as "nothing stored", so deletion is skipped.
		if (helper.getFidoAuthInfoList() != null) {
			if (helper.deleteFidoAuthInfoAllData()) {
				if (helper.getFidoAuthInfoList() == null) {
					isDeleted = true;
				}
			}
		} 
		// Not in a finally block, so an exception from the DBHelper calls leaves the helper open.
		helper.close();
		
		
		return isDeleted;
	}

	/**
	 * Returns null when the toolkit throws; callers must treat null as a failed decryption, for
	 * example a wrong password.
	 */
	private byte[] decryptPrivateKeyBytes(byte[] bKeyData, byte[] bCertPass)
	{
		byte[] result = null;
		
		androidustk obj = null;
		try {
			// Decrypt a private key
			obj = new androidustk ();
			// The toolkit must be initialised with the key from Constants before
			// CERT_DecryptPrikey is called.
			obj.init(Constants.getFidoUnisignKey());
			result = obj.CERT_DecryptPrikey(bKeyData, bCertPass);
		} catch (USToolkitException e) {
            LogUtil.error(getClass().getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
		} finally {
			// finish() runs even when decryption fails, so each call uses a fresh toolkit object.
			if (obj != null) obj.finish();
		}	
		
		return result;		
	}
	
	/**
	 * Rows are matched on user name and company code together, so the same user name under another
	 * company is kept.
	 */
	private boolean deleteFidoAuthInfoByUserName(String user_name){
		boolean isDeleted = false;
		
		// Casts context to Activity, so this throws ClassCastException when the object was built
		// with an application context.
		Fido fidoMgr = Fido.getInstance((Activity)context);
		String service = fidoMgr.getCompanyCode();
		// With no company code nothing is deleted and false is returned before any database
		// access.
		if (service == null) {
			return false;
		}
		
		DBHelper helper = new DBHelper(context);
		// As in deleteAllFidoAuthInfo, success needs an existing row, a reported delete and an
		// empty re-read; a user with no rows returns false.
		if (helper.getFidoAuthInfoByUserName(user_name, service) != null) {
			if (helper.deleteFidoAuthInfoByUserName(user_name, service)) {
				if (helper.getFidoAuthInfoByUserName(user_name, service) == null) {
					isDeleted = true;
				}
			}
		}
		helper.close();
		
		return isDeleted;
	}
	
	private String readFidoPublicKey() {
		return getSharedPreferenceData(FIDO_PUBLIC_KEY);	}
	
	private String readKeyId() {
		return getSharedPreferenceData(Key_Id);
	}
	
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
	 * Loads the pattern helper lazily. initPattern() logs key generation errors and still creates
	 * patternUtil, so the 0 branch is reached only if PatternUtil construction itself returns
	 * without assigning.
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
	 * Same lazy loading as readPatternMaxNode.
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

	private String readSignedDataP7() {
		return Constants.getSignedDataP7();
	}
	
	
	/**
	 * 10001 and 10002 clear the pattern held in shared preferences, while 10011 and 10012 delete
	 * the permanent pattern file. Any other code deletes nothing and returns false.
	 */
	private boolean deletePatternByCode(int authtype) {
		boolean isSuccess = false;
		
		if (authtype == 10001 || authtype == 10002 ) {
			// Writing null through setSharedPreferenceData clears the value; the result is taken
			// as success without checking it.
			setSharedPreferenceData("SECURE_PATTERN", null);
			isSuccess = true;
		} else if (authtype == 10011 || authtype == 10012) {
			isSuccess = FileUtil.deleteFile(Constants.PATTERN_PERMANENT_PATH);

		}
		
		return isSuccess;
	}
}
