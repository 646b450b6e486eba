/*
 * Builds the signed TLV structures for registration and authentication and checks each signature
 * before returning it. regAssertion and authAssertion each assemble an inner assertion of tagged
 * fields, serialize it, sign those bytes through the NonTaClient, verify the signature, and wrap
 * assertion and signature (plus a certificate on registration) in an outer TLV. Registration saves
 * the registered public key as hex under SIGN_PUBLIC_KEY in shared preferences, which
 * authentication later reads to verify its own signatures. setKFIDO switches the instance to a
 * second mode that changes the encoded codes and signing calls and adds certificate or
 * signed-challenge extensions. Caught failures are logged and returned as null.
 */
package com.fendetra.fidota.tlv;

import android.content.Context;
import android.util.Base64;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.ccfido.FidoClient;
import com.fendetra.ccfido.NonTaClient;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.auth.FidoUtil;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.data.FidoKeyData;
import com.fendetra.fidota.data.RawKeyHandle;
import com.fendetra.fidota.operation.OutSignature;
import com.fendetra.fidota.util.LogUtil;

import bio.signing.BioConstants;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class FidoAssertion {
	/**
	 * Two zero bytes that open both authenticator-info encodings.
	 */
	private final byte[] reserved = { 0, 0 };
	private final Context context;
	/**
	 * 0 by default and 1 after setKFIDO; selects the signing calls, the verification route and the
	 * extra extensions.
	 */
	private int  kfidoMode = 0; 
	/**
	 * Written little-endian into both authenticator-info encodings; verifySignature also branches
	 * on it (1 converts a raw signature to DER, 2 passes it through, any other value never
	 * verifies).
	 */
	private short algorithmCode = 1; 
	/**
	 * Written little-endian at the end of the registration authenticator info, so 0x0101 encodes
	 * as 01 01.
	 */
	private short policyCode = 0x0101;
	
	/**
	 * The context is kept for the FidoUtil instances each build creates.
	 */
	public FidoAssertion(Context oContext) {
		context = oContext;
	}

	/**
	 * retSignature is never written here. The result is null if TLVData could not be created or
	 * an exception was caught.
	 */
	private byte[] buildAuthAssertion(byte[] appID, byte[] FID, byte[] challenge, byte[] signCnt, FidoClient ta, byte[] keyHandle, String userName, OutSignature retSignature) {
		TLVData tlv = null;
		
		try { 
			// Outer container holding the serialized inner assertion followed by its signature.
			tlv = new TLVData(15874);
			TLVData assertion = new TLVData(15876);

			// The order of these addTLV calls fixes the byte layout that gets signed, so
			// reordering them changes signedData.
			assertion.addTLV(11787, signCnt);
			// The tag is 0x02 with a challenge and 0x01 without; with the default algorithmCode 1
			// and a challenge, encodeAuthTag yields 00 00 02 01 00.
			int tagValue = 0x00;
			if (challenge != null) {
				tagValue |= 0x02;
			} else {
				tagValue |= 0x01; 
			}
			byte[] authenticatorInfo = encodeAuthTag((byte) tagValue);
			assertion.addTLV(11790, authenticatorInfo);

			assertion.addTLV(11791, new byte[8]);
			assertion.addTLV(11786, appID);

			byte[] hash = null;
			// The challenge is hashed with SHA-256, so the assertion carries a 32-byte digest;
			// without a challenge, null is passed to addTLV.
			if (challenge != null) {
				hash = CertToolkitMgr.getInstance().cryptGenerateHASH(challenge, "SHA-256");
			}

			assertion.addTLV(11792, hash);
			assertion.addTLV(11785, FID);

			// intToBytes(0) gives four zero bytes.
			assertion.addTLV(11789, intToBytes(0x00));
			// BioType
			FidoUtil fidoUtil = new FidoUtil(context);
			// The user's verification value from FidoUtil becomes the bio-type extension value.
			int userVerify = fidoUtil.getUserVerification(userName);
			
			TLVData tlvBio = new TLVData(15889);
			tlvBio.addTLV(11795, BioConstants.BIO_TYPE);
			tlvBio.addTLV(11796, userVerify);

			assertion.addTLV(tlvBio);

			// ta must be a NonTaClient; the cast throws ClassCastException otherwise, and that
			// exception is not among those caught here.
			NonTaClient nonTa = (NonTaClient) ta;

			// The key handle is decoded once, and its private key signs everything below.
			RawKeyHandle rawKey = nonTa.decRawKeyHandle(keyHandle);

			// KFIDO: the challenge itself is signed and attached to the assertion
			if (kfidoMode == 1 && challenge != null) {
				// The raw challenge, not its SHA-256 hash, is signed here, with first argument 3
				// rather than the 2 used for the assertion.
				byte[] challengeSign = nonTa.nonTaSignPrivate(3, rawKey.getPrivateKey(), challenge, null);

				TLVData tlvBlob = new TLVData(15889);
				tlvBlob.addTLV(11795, BioConstants.SIGNED_RESP); 
				tlvBlob.addTLV(11796, challengeSign);

				assertion.addTLV(tlvBlob);
			}

			// Serialized only after every field and extension is added, because these exact bytes
			// are what gets signed and verified.
			byte[] signedData = assertion.getTLVData();
			byte[] sign = null;
			boolean success = false;
			// Sign up to three times until the signature verifies against the stored public key
			for( int isFIPS=0; isFIPS<3 && !success; isFIPS++ ) {
				// KFIDO verifies through the toolkit with the stored key, while the default mode
				// calls verifySignature with curveSize 0x0101, so the stored key is parsed as an
				// X.509-encoded key.
				if( kfidoMode == 1 ) {
					byte[] privateKey = rawKey.getPrivateKey();
					sign = nonTa.nonTaSignPrivate(2, privateKey, signedData, null);
					// buildRegAssertion writes SIGN_PUBLIC_KEY after a verified registration, as
					// hex of the registered public key.
					String sharedKey = fidoUtil.getSharedPreferenceData("SIGN_PUBLIC_KEY");
					if (sharedKey != null && !sharedKey.isEmpty()) {
						byte[] pubkey = CertToolkitMgr.getInstance().utilHexStringToBin(sharedKey);
						long HISecretKey = Constants.mJusToolkit.CRYPT_SetAsymmetricKey(512, pubkey, null);
						success = Constants.mJusToolkit.CRYPT_VerifySign(HISecretKey, 1123, signedData, sign);
						// continue skips the success = true below, so a failed check leads to
						// another attempt while any remain.
						continue;
					}
				} else {
					byte[] privateKey = rawKey.getPrivateKey();
					sign = nonTa.nonTaSign(1, privateKey, signedData, null);
					String sharedKey = fidoUtil.getSharedPreferenceData("SIGN_PUBLIC_KEY");
					if (sharedKey != null && !sharedKey.isEmpty()) {
						byte[] pubkey = CertToolkitMgr.getInstance().utilHexStringToBin(sharedKey);
						success = verifySignature(pubkey, signedData, sign, (short) 0x0101);
						continue;
					}
				}
				// No stored public key to verify against
				success = true;
			}
			
			// When all three checks fail, the signature from the last attempt is still appended.
			tlv.addTLV(assertion);
			tlv.addTLV(11782, sign);
			
		} catch (LengthExcessException e) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "LengthExcessException occurred (" + e.getMessage() + ")");
			return null;
		} catch (USToolkitException e) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
			return null;
		} catch (NullPointerException e ) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "NullPointerException occurred (" + e.getMessage() + ")");
			return null;
		}

		if (tlv != null)
			return tlv.getTLVData();
		else 
			return null;
	}
	

	/**
	 * Converts a raw r||s ECDSA signature of at least 64 bytes into DER: a 0x30 sequence of two
	 * 0x02 integers, each 32 bytes, with a 00 prefix when its top bit is set so it reads as
	 * positive. Example: r starting 0x9A and s starting 0x12 give 02 21 00 r (35 bytes) and 02 20
	 * s (34 bytes), so the header is 30 45 over 69 bytes.
	 */
	private byte[] toDerSignature(byte[] rawSignature) throws Exception {
		if (rawSignature == null)
			throw new Exception("[1000024] RAW형의 ECC Signature 값이 입력되지 않습니다.");
		
		byte[] sigr = new byte[32];
		byte[] sigs = new byte[32];
		
		System.arraycopy(rawSignature, 0, sigr, 0, 32);
		System.arraycopy(rawSignature, 32, sigs, 0, 32);
		
        StringBuilder encoded = new StringBuilder();
        encoded.append("02");
        if ((sigr[0] & 0xFF) >= 0x80) {
            encoded.append(padHex(Integer.toHexString(33)));
            encoded.append("00");
        } else {
        	encoded.append(padHex(Integer.toHexString(32)));
        }
        encoded.append(CertToolkitMgr.getInstance().utilBinToHexString(sigr));
        encoded.append("02");
        if ((sigs[0] & 0xFF) >= 0x80) {
            encoded.append(padHex(Integer.toHexString(33)));
            encoded.append("00");
        } else {
        	encoded.append(padHex(Integer.toHexString(32)));
        }
        encoded.append(CertToolkitMgr.getInstance().utilBinToHexString(sigs));

        String encodedSigStr = encoded.toString();
        encoded.setLength(0);
        encoded.append("30");
        // Length counts bytes, i.e. hex characters halved; it is at most 70, so one length byte
        // always suffices.
        encoded.append(padHex(Integer.toHexString((encodedSigStr.length()/2))));
        encoded.append(encodedSigStr);
    	return CertToolkitMgr.getInstance().utilHexStringToBin(encoded.toString());	
	}

	/**
	 * Returns the serialized outer TLV or null, using whatever mode setKFIDO has set.
	 */
	public byte[] authAssertion(byte[] appID, byte[] FID, byte[] challenge, byte[] signCnt, FidoClient ta, byte[] keyHandle, String userName, OutSignature retSignature) {
		return buildAuthAssertion(appID, FID, challenge, signCnt, ta, keyHandle, userName, retSignature);
	}
	
	/**
	 * When no registration has stored SIGN_PUBLIC_KEY, authAssertion skips signature verification.
	 */
	public byte[] regAssertion(byte[] appID, byte[] FID, byte[] pubKey, byte[] signCnt, FidoKeyData keyData, FidoClient ta, String userName) {
		return buildRegAssertion(appID, FID, pubKey, signCnt, keyData, ta, userName);
	}
	
	/**
	 * One-way switch with no path back to mode 0; call it before building, because the encoders
	 * and both builds read these fields then. Registration info becomes 00 00 01 03 00 03 01.
	 */
	public void setKFIDO() {
		this.kfidoMode = 1;
		this.algorithmCode = 0x0003;
		this.policyCode = 0x0103;
	}

	/**
	 * The result is null when the TLV could not be built, including on a caught exception.
	 */
	private byte[] buildRegAssertion(byte[] appID, byte[] FID, byte[] pubKey, byte[] encryptedSignCnt, FidoKeyData retKeyData, FidoClient ta, String userName) {
		LogUtil.error(FidoAssertion.class.getSimpleName(), "callRegAssertion");
		TLVData tlv = null;
		
		try {
			// Outer container holding the inner assertion, then a 15879 block with signature and
			// certificate.
			tlv = new TLVData(15873);

			TLVData assertion = new TLVData(15875);
			// The order of these addTLV calls fixes the bytes that get signed.
			assertion.addTLV(
					11787, encryptedSignCnt);
			LogUtil.log(getClass().getSimpleName(), "callRegAssertion 1");
			// Default mode gives 00 00 01 01 00 01 01: two reserved zeros, a 1, algorithmCode 1
			// and policyCode 0x0101, both little-endian.
			byte[] authenticatorInfo = encodeAlgorithmInfo();
			assertion.addTLV(
					11790, authenticatorInfo);
			LogUtil.log(getClass().getSimpleName(), "callRegAssertion 2");

			assertion.addTLV(11786, appID);
			LogUtil.log(getClass().getSimpleName(), "callRegAssertion 3");
			assertion.addTLV(11785, FID);
			LogUtil.log(getClass().getSimpleName(), "callRegAssertion 4");
			// Two little-endian zero ints, i.e. eight zero bytes.
			assertion.addTLV(
					11789, encodeIntPair(0, 0));
			LogUtil.error(getClass().getSimpleName(), "callRegAssertion 5");
			assertion.addTLV(
					11788, pubKey);
			// The key is published as unpadded URL-safe Base64 before signing, so it is set even
			// when a later step fails.
			Constants.setPublicKey(Base64.encodeToString(pubKey, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
			LogUtil.log(getClass().getSimpleName(), "callRegAssertion 6");
			// BioType
			FidoUtil fidoUtil = new FidoUtil(context);
			int userVerify = fidoUtil.getUserVerification(userName);
			
			LogUtil.log(getClass().getSimpleName(), "callRegAssertion 7");
			if (kfidoMode == 1) {
				LogUtil.log(getClass().getSimpleName(), "callRegAssertion 8");
				// KFIDO: signing certificate
				TLVData tlvCert = new TLVData(15889); 
				tlvCert.addTLV(11795, BioConstants.CERT_DATA);
				
				// SIGN_CERT must already be stored in shared preferences as a hex string.
				tlvCert.addTLV(11796, CertToolkitMgr.getInstance().utilHexStringToBin(fidoUtil.getSharedPreferenceData("SIGN_CERT")));
				assertion.addTLV(tlvCert);
				LogUtil.log(getClass().getSimpleName(), "callRegAssertion 9");

				//  BioType
				TLVData tlvBio = new TLVData(15889); 
				tlvBio.addTLV(11795, BioConstants.BIO_TYPE);
				tlvBio.addTLV(11796, userVerify);

				assertion.addTLV(tlvBio);
				LogUtil.log(getClass().getSimpleName(), "callRegAssertion 10");
			} else {
				TLVData tlvBio = new TLVData(15889); 
				tlvBio.addTLV(11795, BioConstants.BIO_TYPE);
				tlvBio.addTLV(11796, userVerify);

				assertion.addTLV(tlvBio);
			}

			byte[] signedData = assertion.getTLVData();
			byte[] sign = null;
			byte[] cert = null;
			boolean success = false;
			// Up to three signing attempts. On the pass after a success, the public key is saved
			// and the loop exits. That pass also runs when success comes on the third attempt.
			for( int isCrypto=0; isCrypto<3 || success; isCrypto++ ){
				if(!success) {
					if (kfidoMode == 1) {
						// KFIDO
						byte[] hwKey = retKeyData.rsaKey;
						// KFIDO signs with retKeyData.rsaKey and verifies through the toolkit,
						// using the public key taken from rsaCert.
						sign = ((NonTaClient) ta).nonTaSign(2, hwKey, signedData, null);
						cert = retKeyData.rsaCert;
						byte[] pubkey = CertToolkitMgr.getInstance().certGetPublicKey(cert);
						long HISecretKey = Constants.mJusToolkit.CRYPT_SetAsymmetricKey(
								512, pubkey, null);
						success = Constants.mJusToolkit.CRYPT_VerifySign(HISecretKey,
								1123, signedData, sign);
					} else {
						// FIDO
						byte[] hwKey = retKeyData.eccKey;
						// Default mode checks with curveSize 0x0100, so the certificate key is
						// parsed as a raw point on secp256r1; with algorithmCode 1 the raw
						// signature is converted to DER first.
						sign = ((NonTaClient) ta).nonTaSign(1, hwKey, signedData, null);
					
						// Public Key 검증
						cert = retKeyData.eccCert;			
						byte[] pubkey = CertToolkitMgr.getInstance().certGetPublicKey(cert);
						success = verifySignature(pubkey, signedData, sign, (short) 0x0100);					
					}
				} else {
					
					// Stores the registered pubKey, not the certificate key, as hex;
					// buildAuthAssertion verifies against it.
					if(cert != null) {
						fidoUtil.setSharedPreferenceData("SIGN_PUBLIC_KEY", CertToolkitMgr.getInstance().utilBinToHexString(pubKey));
					}
					
					break;
				}
			}

			// After three failed attempts the last signature is still packed here with the
			// certificate of the active mode.
			TLVData tlvAssertion;
			if (kfidoMode == 1) {
				tlvAssertion = new TLVData(15879);
				tlvAssertion.addTLV(11782, sign);
				tlvAssertion.addTLV(11781, retKeyData.rsaCert);
			} else {
				tlvAssertion = new TLVData(15879);
				tlvAssertion.addTLV(11782, sign);
				tlvAssertion.addTLV(11781, retKeyData.eccCert);
			}

			tlv.addTLV(assertion);	
			tlv.addTLV(tlvAssertion);
		} catch (LengthExcessException e) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "LengthExcessException occurred (" + e.getMessage() + ")");
			return null;
		} catch (USToolkitException e) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "USToolkitException occurred (" + CertToolkitMgr.getInstance().getLastErrorCode() + ")");
			return null;
		}

		if (tlv != null) {
			byte[] buffer = tlv.getTLVData();
			if (buffer != null) {
    			return buffer;
    		}
		}
		
		return null;
	}
	
	/**
	 * Parses an X.509 SubjectPublicKeyInfo encoding; verifySignature uses it when curveSize is not
	 * 0x0100.
	 */
	private ECPublicKey parseEcPublicKey(byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("EC");
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey);
        ECPublicKey verification = (ECPublicKey) keyFactory.generatePublic(pubKeySpec);
        return verification;
    }

	/**
	 * Builds an EC key from an uncompressed point 04||X||Y: after the 04 prefix, the next 64 hex
	 * characters give X and the following 64 give Y, so bytes past the 65th are ignored.
	 */
	private ECPublicKey parseEcKeyOnCurve(String curveName, byte[] rawPubKey) throws Exception {
		if (rawPubKey == null)
			throw new Exception("[1000020] RAW 형식의 ECC PublicKey가 입력되지 않았습니다.");
		
		if (rawPubKey.length < 65)
			throw new Exception("[1000021] RAW 형식의 ECC PublicKey 길이가 올바르지 않습니다.");
		
		if (rawPubKey[0] != 0x04)
			throw new Exception("[1000022] RAW 형식의 ECC PublicKey가 아닙니다.");
		
		String hexRawPubKey = CertToolkitMgr.getInstance().utilBinToHexString(rawPubKey);
		
		String hexPublicX = hexRawPubKey.substring(2, 2+64);
		String hexPublicY = hexRawPubKey.substring(2+64, 2+64+64);

		// Curve parameters come from a throwaway key pair generated on the named curve, since
		// ECPublicKeySpec needs an ECParameterSpec.
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
        ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec(curveName);
        keyPairGenerator.initialize(ecGenParameterSpec);
        KeyPair dummyKeyPair = keyPairGenerator.generateKeyPair();
        ECPublicKey dummyPublicKey = (ECPublicKey) dummyKeyPair.getPublic();
        ECParameterSpec ecParameterSpec = dummyPublicKey.getParams();
        
        // BigInteger with radix 16 reads each coordinate as an unsigned value.
        ECPoint q = new ECPoint(new BigInteger(hexPublicX, 16), new BigInteger(hexPublicY, 16));
        ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(q, ecParameterSpec);
		KeyFactory keyFactory = KeyFactory.getInstance("EC");
        ECPublicKey publicKey = (ECPublicKey) keyFactory.generatePublic(publicKeySpec);

		return publicKey;
	}
	
	/**
	 * Little-endian: 0x01020304 becomes {04, 03, 02, 01}. The arithmetic shift on the top byte
	 * does no harm, since the cast keeps only the low eight bits.
	 */
	private byte[] intToBytes(int i) {
        byte[] b = new byte[4];

        b[3] = (byte) ((i & 0xFF000000) >> 24);
        b[2] = (byte) ((i & 0x00FF0000) >> 16);
        b[1] = (byte) ((i & 0x0000FF00) >> 8);
        b[0] = (byte) ((i & 0x000000FF));

        return b;
    }
	
    /**
     * Little-endian two bytes: 0x0103 becomes {03, 01}.
     */
    private byte[] shortToBytes(short s) {
        byte[] result = new byte[2];
        
        result[1] = (byte) ((s & 0xFF00) >> 8);
        result[0] = (byte) ((s & 0x00FF));
        
        return result;
	}
	
	/**
	 * Eight bytes: formatCode, then appCode, each little-endian.
	 */
	private byte[] encodeIntPair(int formatCode, int appCode) {
		byte[] val = new byte[8];
		System.arraycopy(intToBytes(formatCode), 0, val, 0, 4);
		System.arraycopy(intToBytes(appCode), 0, val, 4, 4);
		return val;
	}

	/**
	 * Seven bytes: two reserved zeros, a fixed 1, algorithmCode, then policyCode.
	 */
	private byte[] encodeAlgorithmInfo() {
		byte[] val = new byte[7];
		byte[] algCodeBytes = shortToBytes(algorithmCode);
		byte[] policyCodeBytes = shortToBytes(policyCode);
		int offset = 0;
		System.arraycopy(reserved, 0, val, offset, reserved.length);
		offset += reserved.length;
		val[offset++] = 1; 
		System.arraycopy(algCodeBytes, 0, val, offset, algCodeBytes.length);
		offset += algCodeBytes.length;
		System.arraycopy(policyCodeBytes, 0, val, offset, policyCodeBytes.length);

		return val;
	}
	
	/**
	 * Five bytes: two reserved zeros, the tag, then algorithmCode, with no policy code, unlike
	 * encodeAlgorithmInfo.
	 */
	private byte[] encodeAuthTag(byte authTag) {
		byte[] val = new byte[5];
		byte[] algCodeBytes = shortToBytes(algorithmCode);
		int offset = 0;
		System.arraycopy(reserved, 0, val, offset, reserved.length);
		offset += reserved.length;
		val[offset++] = authTag;
		System.arraycopy(algCodeBytes, 0, val, offset, algCodeBytes.length);
		return val;
	}

	/**
	 * SHA256withECDSA hashes signedData itself and expects a DER signature; a malformed one raises
	 * SignatureException, which is logged and yields false.
	 */
	private boolean verifyEcdsaSignature(ECPublicKey ecPublicKey, byte[] signedData, byte[] signature) {
        boolean isVerified = false;
        
        try {
        	Signature ecdsaVerify = Signature.getInstance("SHA256withECDSA");
            ecdsaVerify.initVerify(ecPublicKey);
			ecdsaVerify.update(signedData);
			isVerified = ecdsaVerify.verify(signature);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "NoSuchAlgorithmException occurred (" + e.getMessage() + ")");
		} catch (SignatureException e) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "SignatureException occurred (" + e.getMessage() + ")");
		} catch (InvalidKeyException e) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "InvalidKeyException occurred (" + e.getMessage() + ")");
		}

        return isVerified;
    }
    
    /**
     * curveSize only chooses how the key is parsed: 0x0100 means a raw point on secp256r1,
     * anything else an X.509 key. Every exception, including parse failures, is logged and gives
     * false.
     */
    private boolean verifySignature(byte[] publicKey, byte[] signedAttrs, byte[] signature, short curveSize) {
		boolean isVerified = false;
		
		try {
			// Only algorithmCode 1 and 2 are verified; any other code, such as the 3 set by
			// setKFIDO, leaves false.
			if(algorithmCode == 0x0001) {
		        ECPublicKey ecPublicKey = null;
		        byte[] derSignature = null;
				
				if (curveSize == 0x0100) {
					ecPublicKey = parseEcKeyOnCurve("secp256r1", publicKey);
				} else {
					ecPublicKey = parseEcPublicKey(publicKey);
				}
	    		
				// Code 1 signatures arrive as raw r||s and need DER for the JCA verifier.
				derSignature = toDerSignature(signature);

				isVerified = verifyEcdsaSignature(ecPublicKey, signedAttrs, derSignature);
			} else if(algorithmCode == 0x0002) {
		        ECPublicKey ecPublicKey = null;
				
				if (curveSize == 0x0100) {
					ecPublicKey = parseEcKeyOnCurve("secp256r1", publicKey);
				} else {
					ecPublicKey = parseEcPublicKey(publicKey);
				}

				// Code 2 passes the signature unchanged, so it must already be DER.
				isVerified = verifyEcdsaSignature(ecPublicKey, signedAttrs, signature);
			}
		} catch (Exception e) {
			LogUtil.error(FidoAssertion.class.getSimpleName(), "Exception occurred (" + e.getMessage() + ")");
		}

		return isVerified;
	}
    
    /**
     * Prefixes one zero to odd-length hex so the result covers whole bytes: "5" becomes "05",
     * while even strings such as "21" pass unchanged.
     */
    private String padHex(String data) {
		if (data.length() % 2 == 1) {
			data = "0" + data;
		}
		return data;
	}
}
