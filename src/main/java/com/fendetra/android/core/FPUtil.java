package com.fendetra.android.core;

import com.fendetra.android.util.ByteUtil;

import java.io.IOException;
import java.util.Vector;

public class FPUtil {
	/**
	 *  Salt 文字列
	 */
	private static class KeyMaterial {
		static byte[] getSaltOne() {return "SALT_PLACEHOLDER_1".getBytes();}
		static byte[] getSaltTwo() {return "SALT_PLACEHOLDER_2".getBytes();}
		static byte[] getSaltThree() {return "SALT_PLACEHOLDER_3".getBytes();}
		static byte[] getSaltFour() {return "SALT_PLACEHOLDER_4".getBytes();}
	}

	/**
	 * 키 생성 유형
	 */
	public enum Type {
		/**
		 * PrivateKey와 동일하게 취급된다.
		 */
		Default,
		PrivateKey,
		RecoveryKey,
		HidingWithFP,
		HidingWithPin,
		Unknown
	}

	/**
	 * 키 생성 내부 함수
	 * @param type 암호화 유형
	 * @param finger 지문 해쉬
	 * @param userId 사용자 아이디
	 * @return 대상 키
	 */
	private static byte[] generateKey(Type type, String finger, String userId) {
		byte[] retRef = null;

		final String appId = CertToolkitMgr.getInstance().appId();
		final String deviceId = CertToolkitMgr.getInstance().getModelId();

		if (appId == null || appId.length() <= 0) return retRef;
		if (deviceId == null || deviceId.length() <= 0) return retRef;

		retRef = deriveKeyByType(type, finger, appId, deviceId, userId);

		return retRef;
	}

	/**
	 * 엔크립션 타입에 따른 256 비트 키 유도 함수
	 * @param type 암호화/복호화 타입
	 * @param finger 지문 해쉬
	 * @param appId 모바일 어플리케이션 아이디
	 * @param deviceId 단말 식별자
	 * @param userId 사용자 아이디
	 * @return 대상 키
	 */
	private static byte[] deriveKeyByType(Type type, String finger, String appId, String deviceId, String userId) {
		if (type == Type.Default || type == Type.PrivateKey)
			return derivePrivateKey(finger, appId, deviceId);
		else if (type == Type.RecoveryKey)
			return deriveRecoveryKey(appId, deviceId, userId);
		else if (type == Type.HidingWithFP)
			return deriveHidingFPKey(finger, appId, deviceId);
		else if (type == Type.HidingWithPin)
			return deriveHidingPinKey(appId, deviceId, userId);
		else
			return null;
	}

	/**
	 * 모바일 어플리케이션 아이디에 세 번째 salt 고정 문자열을 붙여 hash-sha256한 것에
	 * 단말식별자를 concatenation 하여 다시 hash-sha256 한 것에 지문 해쉬를 붙여 다시 hash-sha256을 한다.
	 * @param finger 지문 해쉬
	 * @param appId 모바일 어플리케이션 아이디
	 * @param deviceId 단말 식별자
	 * @return 대상 키
	 */
	private static byte[] derivePrivateKey(String finger, String appId, String deviceId) {
		if (finger == null || finger.length() <= 0) return null;
		if (appId == null || appId.length() <= 0) return null;
		if (deviceId == null || deviceId.length() <= 0) return null;

		byte[] appSaltHashed = hashSha256(ByteUtil.concatenate(appId.getBytes(), KeyMaterial.getSaltThree()));
		byte[] deviceAndAppHashed = hashSha256(ByteUtil.concatenate(deviceId.getBytes(), appSaltHashed));
		byte[] fingerHashed = hashSha256(ByteUtil.concatenate(deviceAndAppHashed, finger.getBytes()));
		return fingerHashed;
	}

	/**
	 * 네 번째 salt 고정 문자열에 단말식별자를 붙여 hash-sha256한 것에
	 * 모바일 어플리케이션 식별자를 concatenation 하여 다시 hash-sha256 한 것에 PIN을 붙여 다시 hash-sha256을 한다.
	 * @param appId 모바일 어플리케이션 아이디
	 * @param deviceId 단말 식별자
	 * @param pin 사용자 PIN or Nonce
	 * @return 대상 키
	 */
	private static byte[] deriveRecoveryKey(String appId, String deviceId, String pin) {
		if (appId == null || appId.length() <= 0) return null;
		if (deviceId == null || deviceId.length() <= 0) return null;
		if (pin == null || pin.length() <= 0) return null;

		byte[] deviceSaltHashed = hashSha256(ByteUtil.concatenate(KeyMaterial.getSaltFour(), deviceId.getBytes()));
		byte[] appAndDeviceHashed = hashSha256(ByteUtil.concatenate(appId.getBytes(), deviceSaltHashed));
		byte[] pinHashed = hashSha256(ByteUtil.concatenate(appAndDeviceHashed, pin.getBytes()));

		return pinHashed;
	}

	/**
	 * 모바일 어플리케이션 아이디에 첫 번째 salt 고정 문자열을 붙여 hash-sha256한 것에
	 * 단말식별자를 concatenation 하여 다시 hash-sha256 한 것에 지문 해쉬를 붙여 다시 hash-sha256을 한다.
	 * @param finger 지문 해쉬
	 * @param appId 모바일 어플리케이션 아이디
	 * @param deviceId 단말 식별자
	 * @return 대상 키
	 */
	private static byte[] deriveHidingFPKey(String finger, String appId, String deviceId) {
		if (finger == null || finger.length() <= 0) return null;
		if (appId == null || appId.length() <= 0) return null;
		if (deviceId == null || deviceId.length() <= 0) return null;

		byte[] appSaltHashed = hashSha256(ByteUtil.concatenate(appId.getBytes(), KeyMaterial.getSaltOne()));
		byte[] deviceAndAppHashed = hashSha256(ByteUtil.concatenate(deviceId.getBytes(), appSaltHashed));
		byte[] fingerHashed = hashSha256(ByteUtil.concatenate(deviceAndAppHashed, finger.getBytes()));
		return fingerHashed;
	}

	/**
	 * 두 번째 salt 고정 문자열에 단말식별자를 붙여 hash-sha256한 것에
	 * 모바일 어플리케이션 식별자를 concatenation 하여 다시 hash-sha256 한 것에 사용자 아이디를 붙여 다시 hash-sha256을 한다.
	 * @param appId 모바일 어플리케이션 아이디
	 * @param deviceId 단말 식별자
	 * @param userId 사용자 아이디
	 * @return 대상 키
	 */
	private static byte[] deriveHidingPinKey(String appId, String deviceId, String userId) {
		if (appId == null || appId.length() <= 0) return null;
		if (deviceId == null || deviceId.length() <= 0) return null;
		if (userId == null || userId.length() <= 0) return null;

		byte[] deviceSaltHashed = hashSha256(ByteUtil.concatenate(KeyMaterial.getSaltTwo(), deviceId.getBytes()));
		byte[] appAndDeviceHashed = hashSha256(ByteUtil.concatenate(appId.getBytes(), deviceSaltHashed));
		byte[] userHashed = hashSha256(ByteUtil.concatenate(appAndDeviceHashed, userId.getBytes()));

		return userHashed;
	}

	/**
	 * sha-256 해쉬를 수행한다.
	 * @param orig 대상 바이트 어레이
	 * @return 해쉬된 결과물
	 */
	private static byte[] hashSha256(byte[] orig) {
		if (null == orig || 0 >= orig.length) return null;

		CertToolkitMgr tookitInstance = CertToolkitMgr.getInstance();
		byte[] ret = null;

		try {
			ret = tookitInstance.cryptGenerateHASH(orig, "SHA-256");
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * 32바이트 키를 16바이트씩 나누어 SEED 암호화를 처리한다.
	 * @param input 대상 바이트 어레이
	 * @param key 엔크립션/디크립션 키
	 * @return 암호화된 바이트 어레이
	 */
	public static byte[] encrypt(byte[] input, byte[] key) throws Exception {
		if (input == null || input.length <= 0) return null;
		if (key == null || 32 != key.length) return null;

		CertToolkitMgr inst = CertToolkitMgr.getInstance();
		byte[] key1 = ByteUtil.startHalf(key);
		byte[] key2 = ByteUtil.endHalf(key);

		byte[] encResult = null;
		if (key1 == null || 16 != key1.length) throw new Exception();
		if (key2 == null || 16 != key2.length) throw new Exception();

		encResult = inst.cryptSeed(input, key1, key2);
		return encResult;
	}

	/**
	 * 32바이트 키를 16바이트씩 나누어 SEED 복호화를 처리한다.
	 * @param input 대상 바이트 어레이
	 * @param key 엔크립션/디크립션 키
	 * @return 복호화된 바이트 어레이
	 */
	public static byte[] decrypt(byte[] input, byte[] key) throws Exception {
		if (input == null || input.length <= 0) return null;
		if (key == null || 32 != key.length) return null;

		CertToolkitMgr inst = CertToolkitMgr.getInstance();
		byte[] key1 = ByteUtil.startHalf(key);
		byte[] key2 = ByteUtil.endHalf(key);

		byte[] encResult = null;
		if (key1 == null || 16 != key1.length) throw new Exception();
		if (key2 == null || 16 != key2.length) throw new Exception();

		encResult = inst.decryptSeed(input, key1, key2);
		return encResult;
	}

	/////////////////////////////////////////////////////////////////////

	/**
	 * 지문 해쉬로 만든 키를 이용해 개인키와 개인키 비밀번호를 함께 암호화 한다.
	 * @param input 개인키
	 * @param finger 사용자 지문 해쉬
	 * @param passwd 개인키 비밀번호
	 * @return 암호화된 바이트 어레이
	 */
	public static byte[] encryptForPrivateKey(byte[] input, String finger, String passwd) throws Exception {
		byte[] fingerPrivateKey = generateKeyForPrivate(finger);
		byte[] matIn = ByteUtil.concatenate(ByteUtil.makeToLengthValue(input), ByteUtil.makeToLengthValue(passwd.getBytes()));
		byte[] encryptedKeyResult = encrypt(matIn, fingerPrivateKey);
		return encryptedKeyResult;
	}

	/**
	 * 입력받은 키를 이용해 개인키 영역 복호화 한다. 분리 출력 형태로 반환한다.
	 * @param input 개인키
	 * @param finger 사용자 지문 해쉬
	 * @return decrypted byte array
	 */
	public static Vector<byte[]> decryptForPrivateKey(byte[] input, String finger) throws Exception {
		byte[] fingerPrivateKey = generateKeyForPrivate(finger);
		byte[] decryptedKeyMaterial = decrypt(input, fingerPrivateKey);
		Vector<byte[]> vecResults = ByteUtil.parseLengthValue(decryptedKeyMaterial);

		if (vecResults != null && 2 == vecResults.size()) {
			return vecResults;
		}

		return null;
	}

	/**
	 * 복구용 키를 이용해 개인키 영역 암호화 한다.
	 * @param input 개인키
	 * @param nonce 사용자 PIN or Nonce
	 * @return 암호화된 바이트 어레이
	 */
	public static byte[] encryptForRecoveryKey(byte[] input, String nonce) throws Exception {
		byte[] fingerPrivateKey = generateKeyForRecovery(nonce);
		byte[] encryptedKeyResult = encrypt(ByteUtil.makeToLengthValue(input), fingerPrivateKey);

		return encryptedKeyResult;
	}

	/**
	 * 복구용 키를 이용해 개인키 영역 복호화 한다.
	 * @param input 개인키
	 * @param nonce 사용자 PIN or Nonce
	 * @return decrypted byte array
	 */
	public static byte[] decryptForRecoveryKey(byte[] input, String nonce) throws Exception {
		byte[] fingerPrivateKey = generateKeyForRecovery(nonce);
		byte[] decryptedKeyMaterial = decrypt(input, fingerPrivateKey);
		Vector<byte[]> vecResults = ByteUtil.parseLengthValue(decryptedKeyMaterial);
		if (vecResults != null && 1 == vecResults.size()) {
			return vecResults.firstElement();
		}
		return null;
	}

	/**
	 * 입력받은 키를 이용해 히딩 개인키를 지문해쉬를 통해 은닉처리 한다.
	 * @param input 개인키
	 * @param finger 사용자 지문 해쉬
	 * @return 암호화된 바이트 어레이
	 */
	public static byte[] encryptForHidingPrivateKeyWithFinger(byte[] input, String finger) throws Exception {
		byte[] fingerPrivateKey = generateKeyForHidingWithFP(finger);
		byte[] encryptedKeyResult = encrypt(ByteUtil.makeToLengthValue(input), fingerPrivateKey);
		return encryptedKeyResult;
	}

	/**
	 * 지문해쉬로 은닉처리된 개인키를 복호화 한다.
	 * @param input 개인키
	 * @param finger 사용자 지문 해쉬
	 * @return decrypted byte array
	 */
	public static byte[] decryptForHidingPrivateKeyWithFinger(byte[] input, String finger) throws Exception {
		byte[] fingerPrivateKey = generateKeyForHidingWithFP(finger);
		byte[] decryptedKeyMaterial = decrypt(input, fingerPrivateKey);
		Vector<byte[]> vecResults = ByteUtil.parseLengthValue(decryptedKeyMaterial);
		if (vecResults != null && 1 == vecResults.size()) {
			return vecResults.firstElement();
		}
		return null;
	}

	/**
	 * 입력받은 키를 이용해 히딩 개인키를 사용자 아이디를 통해 은닉처리 한다.
	 * @param input 개인키
	 * @param userId 사용자 아이디(ID)
	 * @return 암호화된 바이트 어레이
	 */
	public static byte[] encryptForHidingPrivateKeyWithPin(byte[] input, String userId) throws Exception {
		byte[] pinPrivateKey = generateKeyForHidingWithPin(userId);
		byte[] encryptedKeyResult = encrypt(ByteUtil.makeToLengthValue(input), pinPrivateKey);
		return encryptedKeyResult;
	}

	/**
	 * 사용자 아이디로 은닉처리된 개인키를 복호화 한다.
	 * @param input 개인키
	 * @param userId 사용자 아이디 (ID)
	 * @return decrypted byte array
	 */
	public static byte[] decryptForHidingPrivateKeyWithPin(byte[] input, String userId) throws Exception {
		byte[] fingerPrivateKey = generateKeyForHidingWithPin(userId);
		byte[] decryptedKeyMaterial = decrypt(input, fingerPrivateKey);
		Vector<byte[]> vecResults = ByteUtil.parseLengthValue(decryptedKeyMaterial);
		if (vecResults != null && 1 == vecResults.size()) {
			return vecResults.firstElement();
		}
		return null;
	}
	public static byte[] generateKeyForPrivate(String finger) {
		return generateKey(Type.PrivateKey, finger, null);
	}
	public static byte[] generateKeyForRecovery(String userId) {
		return generateKey(Type.RecoveryKey, null, userId);
	}
	public static byte[] generateKeyForHidingWithFP(String finger) {
		return generateKey(Type.HidingWithFP, finger, null);
	}
	public static byte[] generateKeyForHidingWithPin(String userId) { return generateKey(Type.HidingWithPin, null, userId); }

	public static byte[] extractNPKIPWFromFinger(Cert finCert, String finger) {
		if (finCert != null && finger != null && finCert.getEncType() == Cert.EncType.FingerPrint) {
			Vector<byte[]> signDec =  null;

			byte[] iNpkPasswd = null;
			byte[] bSignPriKeyEnc = finCert.getBSignPriKey();

			try {
				if ((signDec = decryptForPrivateKey(bSignPriKeyEnc, finger)) != null) {
					if (2 <= signDec.size()) {
						iNpkPasswd = signDec.lastElement();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return iNpkPasswd;
		}

		return null;
	}
	/////////////////////////////////////////////////////////////////////

	/**
	 * NPKI 인증서의 개인키를 지문 키와 복구 키로 각각 암호화한 인증서로 변환한다.
	 * @param bkpCert 변환할 인증서
	 * @return 변환된 인증서, 지원하지 않는 유형이면 null
	 */
	public static Cert convertFromNPKItoFinger(Cert bkpCert, String finger, int iIndex, String nonce) {
		if (bkpCert == null) return null;
		if (finger == null || finger.length() <= 0 || iIndex < 0) return null;

		Cert.EncType encType = bkpCert.getEncType();
		if (encType == Cert.EncType.Default){
		} else if (encType == Cert.EncType.FingerPrint) {
			return bkpCert;
		} else {
			return null;
		}

		byte[] bSgnESSKey = null, bSgnESRKey = null, bKmESSKey = null, bKmESRKey = null;

		try {
			bSgnESSKey = encryptForPrivateKey(bkpCert.getBSignPriKey(), finger, nonce);
			bSgnESRKey = encryptForRecoveryKey(bkpCert.getBSignPriKey(), nonce);

			if (bkpCert.getBKMPriKey() != null) {
				bKmESSKey = encryptForPrivateKey(bkpCert.getBKMPriKey(), finger, nonce);
				bKmESRKey = encryptForRecoveryKey(bkpCert.getBKMPriKey(), nonce);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (bSgnESSKey == null || bSgnESRKey == null) return null;
		if (bkpCert.getBKMPriKey() != null && (bKmESSKey == null || bKmESRKey == null)) return null;

		Cert fpCert = new Cert(bkpCert.getBSignCert(), bSgnESSKey, bSgnESRKey,
				bkpCert.getBKMCert(), bKmESSKey, bKmESRKey, iIndex);

		return fpCert;
	}

	/**
	 * 지문 인증서의 개인키를 지문 해쉬로 복호화하여 NPKI 인증서로 변환한다.
	 * @return 변환된 인증서, 지원하지 않는 유형이면 null
	 */
	public static Cert convertFromFingerToNPKI(Cert fpCert, String finger) {
		if (fpCert == null) return null;
		if (finger == null) return null;

		Cert.EncType encType = fpCert.getEncType();
		if (encType == Cert.EncType.Default) {
			return fpCert;
		} else if (encType == Cert.EncType.FingerPrint){
		} else {
			return null;
		}

		Vector<byte[]> signPriKeyDec =  null;
		byte[] bSignPriKey = fpCert.getBSignPriKey();
		Vector<byte[]> bkmPriKeyDec =  null;
		byte[] bBkmPriKey = fpCert.getBKMPriKey();

		try {
			{
				signPriKeyDec = decryptForPrivateKey(bSignPriKey, finger);

				if (bBkmPriKey != null) bkmPriKeyDec = decryptForPrivateKey(bBkmPriKey, finger);

				bSignPriKey = signPriKeyDec.firstElement();
				if (bBkmPriKey != null) bBkmPriKey= bkmPriKeyDec.firstElement();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Cert mnCert = new Cert(3, fpCert.getBSignCert(),
				bSignPriKey, fpCert.getBKMCert(), bBkmPriKey);

		return mnCert;
	}

	/**
	 * 지문 인증서의 복구용 개인키를 복호화하여 NPKI 인증서로 변환한다.
	 * @return 변환된 인증서, 지원하지 않는 유형이면 null
	 */
	public static Cert convertFromFingerRecoveryToNPKI(Cert fpCert, String nonce) {
		if (fpCert == null) return null;
		if (nonce == null) return null;

		Cert.EncType encType = fpCert.getEncType();
		if (encType == Cert.EncType.Default) {
			return fpCert;
		} else if (encType == Cert.EncType.FingerPrint){
		} else {
			return null;
		}

		byte[] bSignPriKey = fpCert.getBSignPriKey();
		byte[] bBkmPriKey= fpCert.getBKMPriKey();

		try {
			bSignPriKey = decryptForRecoveryKey(bSignPriKey, nonce);

			if (bBkmPriKey != null) {
				bBkmPriKey= decryptForRecoveryKey(bBkmPriKey, nonce);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Cert mnCert = new Cert(3, fpCert.getBSignCert(),
				bSignPriKey, fpCert.getBKMCert(), bBkmPriKey);

		return mnCert;
	}

	public static Cert hideCert(Cert cert, String finger, String nonce) throws Exception {
		if (Cert.EncType.Default != cert.getEncType() && Cert.EncType.FingerPrint != cert.getEncType()) return null;
		Cert.EncType encType = cert.getEncType();

		if (encType == Cert.EncType.Default) {
		} else if (encType == Cert.EncType.FingerPrint){
		} else {
			return null;
		}

		byte[] bSignPriKeyCCFFH = null;
		byte[] bSignPriKeyCCFPH = null;
		byte[] bSignPriKeyCCFBFH = null;
		byte[] bSignPriKeyCCFBPH = null;
		byte[] bBkmPriKeyCCFFH = null;
		byte[] bBkmPriKeyCCFPH = null;
		byte[] bBkmPriKeyCCFBFH = null;
		byte[] bBkmPriKeyCCFBPH = null;
		Cert mnCert = null;

		if (encType == Cert.EncType.Default) {
			try {
				bSignPriKeyCCFFH = encryptForHidingPrivateKeyWithFinger(cert.getBSignPriKey(), finger);
				bSignPriKeyCCFPH = encryptForHidingPrivateKeyWithPin(cert.getBSignPriKey(), nonce);
				if (cert.getBKMPriKey() != null) {
					bBkmPriKeyCCFFH = encryptForHidingPrivateKeyWithFinger(cert.getBKMPriKey(), finger);
					bBkmPriKeyCCFPH = encryptForHidingPrivateKeyWithPin(cert.getBKMPriKey(), nonce);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			mnCert = new Cert(Cert.EncType.HidingDefaultCert, cert.getBSignCert(),
					bSignPriKeyCCFFH, null,
					bSignPriKeyCCFPH, null,
					cert.getBKMCert(), bBkmPriKeyCCFFH, null,
					bBkmPriKeyCCFPH, null, cert.getSignPriKeyIndexOfUUID());
		} else if (encType == Cert.EncType.FingerPrint){
			try {
				bSignPriKeyCCFFH = encryptForHidingPrivateKeyWithFinger(cert.getBSignPriKey(), finger);
				bSignPriKeyCCFBFH = encryptForHidingPrivateKeyWithFinger(cert.getBSignPriKeyForRecovery(), finger);
				bSignPriKeyCCFPH = encryptForHidingPrivateKeyWithPin(cert.getBSignPriKey(), nonce);
				bSignPriKeyCCFBPH = encryptForHidingPrivateKeyWithPin(cert.getBSignPriKeyForRecovery(), nonce);
				if (cert.getBKMPriKey() != null) {
					bBkmPriKeyCCFFH = encryptForHidingPrivateKeyWithFinger(cert.getBKMPriKey(), finger);
					bBkmPriKeyCCFBFH = encryptForHidingPrivateKeyWithFinger(cert.getBKMPriKeyForRecovery(), finger);
					bBkmPriKeyCCFPH = encryptForHidingPrivateKeyWithPin(cert.getBKMPriKey(), nonce);
					bBkmPriKeyCCFBPH = encryptForHidingPrivateKeyWithPin(cert.getBKMPriKeyForRecovery(), nonce);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			mnCert = new Cert(Cert.EncType.HidingFingerCert, cert.getBSignCert(),
					bSignPriKeyCCFFH, bSignPriKeyCCFBFH,
					bSignPriKeyCCFPH, bSignPriKeyCCFBPH,
					cert.getBKMCert(), bBkmPriKeyCCFFH, bBkmPriKeyCCFBFH,
					bBkmPriKeyCCFPH, bBkmPriKeyCCFBPH, cert.getSignPriKeyIndexOfUUID());
		}

		return mnCert;
	}

	public static Cert unHideCertWithFinger(Cert crypted, String finger) throws Exception {
		if (Cert.EncType.HidingDefaultCert != crypted.getEncType() && Cert.EncType.HidingFingerCert != crypted.getEncType()) return null;
		Cert.EncType encType = crypted.getEncType();
		byte[] signKeyDec =  null;
		byte[] bkmKeyDec =  null;

		if (encType == Cert.EncType.HidingDefaultCert) {
			try {
				signKeyDec = decryptForHidingPrivateKeyWithFinger(crypted.getBSignPriKeyFH(), finger);
				if (crypted.getBKMPriKeyFH() != null) bkmKeyDec = decryptForHidingPrivateKeyWithFinger(crypted.getBKMPriKeyFH(), finger);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return new Cert(3, crypted.getBSignCert(),
					signKeyDec, crypted.getBKMCert(), bkmKeyDec);
		} else if (encType == Cert.EncType.HidingFingerCert) {
			byte[] bSignPriKeyFH = null, bSignPriKeyBFH = null;
			byte[] bBkmPriKeyFH = null, bBkmPriKeyBFH = null;

			try {
				bSignPriKeyFH = decryptForHidingPrivateKeyWithFinger(crypted.getBSignPriKeyCCFFH(), finger);
				bSignPriKeyBFH = decryptForHidingPrivateKeyWithFinger(crypted.getBSignPriKeyCCFBFH(), finger);
				if (crypted.getBKMPriKeyCCFFH() != null) {
					bBkmPriKeyFH = decryptForHidingPrivateKeyWithFinger(crypted.getBKMPriKeyCCFFH(), finger);
					bBkmPriKeyBFH = decryptForHidingPrivateKeyWithFinger(crypted.getBKMPriKeyCCFBFH(), finger);

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return new Cert(crypted.getBSignCert(), bSignPriKeyFH, bSignPriKeyBFH, crypted.getBKMCert(), bBkmPriKeyFH, bBkmPriKeyBFH, crypted.getSignPriKeyIndexOfUUID());
		}

		return null;
	}

	public static Cert unHideCertWithPin(Cert crypted, String passwd) throws Exception {
		if (Cert.EncType.HidingDefaultCert != crypted.getEncType() && Cert.EncType.HidingFingerCert != crypted.getEncType()) return null;
		final Cert.EncType encType = crypted.getEncType();
		byte[] signKeyDec =  null;
		byte[] bkmKeyDec =  null;

		if (encType == Cert.EncType.HidingDefaultCert) {
			try {
				signKeyDec = decryptForHidingPrivateKeyWithPin(crypted.getBSignPriKeyPH(), passwd);
				if (crypted.getBKMPriKeyPH() != null) bkmKeyDec = decryptForHidingPrivateKeyWithPin(crypted.getBKMPriKeyPH(), passwd);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return new Cert(3, crypted.getBSignCert(),
					signKeyDec, crypted.getBKMCert(), bkmKeyDec);
		} else if (encType == Cert.EncType.HidingFingerCert) {
			byte[] bSignPriKeyFH = null, bSignPriKeyBFH = null;
			byte[] bBkmPriKeyFH = null, bBkmPriKeyBFH = null;

			try {
				bSignPriKeyFH = decryptForHidingPrivateKeyWithPin(crypted.getBSignPriKeyCCFPH(), passwd);
				bSignPriKeyBFH = decryptForHidingPrivateKeyWithPin(crypted.getBSignPriKeyCCFBPH(), passwd);
				if (crypted.getBKMPriKeyCCFPH() != null) {
					bBkmPriKeyFH = decryptForHidingPrivateKeyWithPin(crypted.getBKMPriKeyCCFPH(), passwd);
					bBkmPriKeyBFH = decryptForHidingPrivateKeyWithPin(crypted.getBKMPriKeyCCFBPH(), passwd);

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return new Cert(crypted.getBSignCert(), bSignPriKeyFH, bSignPriKeyBFH, crypted.getBKMCert(), bBkmPriKeyFH, bBkmPriKeyBFH, crypted.getSignPriKeyIndexOfUUID());
		}

		return null;
	}
}
