/*
 * Wraps and unwraps Pkcs8-encrypted private keys under keys derived from a signature and an object
 * id, and checks licence strings. deriveKeys mixes its two inputs through chained repeated
 * hashing. Each key method then hashes that result 175 times to get the Pkcs8 password, and 258
 * times to get the value whose first 32 bytes give the IV and key for the Seed layer. The encrypt
 * and decrypt paths use the same counts, so a blob from encryptCloudKey is read back with the same
 * signature and object id. Failures inside these methods are swallowed and returned as null.
 */
package com.seltavel.cloud.core;

import java.security.SecureRandom;

public class Cloud {
   
	/**
	 * The code calls this on intermediate key material so those arrays stop holding it; null is
	 * ignored.
	 */
	public final void fillRandom(byte [] buf){

		if (buf == null) 
			return;

		SecureRandom random = new SecureRandom();

		random.nextBytes(buf);
	}
	
	/**
	 * Count of 0 or 1 still hashes once; 3 gives digest(digest(digest(inBuf))).
	 */
	public static byte[] hashRepeatedly (byte[] inBuf, int Count)
	{
		int i;
		Sha2 sha2 = new Sha2();
		byte[] outBuf = sha2.digest(inBuf);

		for (i = 1; i < Count; i++)  outBuf = sha2.digest(outBuf);

		return outBuf; 
	}
	
	public final byte[] decryptSeed(byte[] seedEnc, byte[] seedKey) throws CryptoException {
		byte[] iv=new byte[16];
		byte[] key=new byte[16];
		byte[] seed= null;
		
		// Bytes 0-15 of seedKey are the IV and 16-31 the key, so at least 32 are required; extra
		// bytes are ignored.
		if (seedKey.length < 32)
			throw new CryptoException(CryptoException.CRYPTO_INVALID_SALT_SIZE);
		System.arraycopy(seedKey, 0, iv, 0, 16);
		System.arraycopy(seedKey, 16, key, 0, 16);
		Seed seedObj = new Seed();
		seed = seedObj.decrypt(seedEnc, key, iv); 
		if (seed == null) 
			throw new CryptoException(CryptoException.CRYPTO_INVALID_SALT);
		// A plaintext not starting with 0x30, the DER SEQUENCE tag, is treated as a wrong key.
		if (seed[0] != 0x30)
			throw new CryptoException(CryptoException.CRYPTO_INVALID_PIN);	

		fillRandom(iv);
		fillRandom(key);
				
		return seed;
	}
	
	static public boolean  verify (byte[] EncryptedPrivateKeyInfo, byte[] Pwd)
	{
		PrivateKeyInfo pki = null;
				
		try {
			Pkcs8 pkcs8 = new Pkcs8();
			pki = pkcs8.dEncryptedPrivateKeyInfo(EncryptedPrivateKeyInfo, Pwd);
		} catch(Exception e)  {

		}		
		return (pki != null);
	}
	

	static public boolean verifyLicense(String license, String objectId, String signature) 
	{
		  byte[] objectKey = hashRepeatedly (objectId.getBytes(), 39);
		  byte[] signKey = hashRepeatedly (signature.getBytes(), 29);
		  byte[] lic  = null, buf;
		  String computed;
		  
		  if (objectKey != null && signKey != null) {
		  	// Buffer is objectId hashed 39 times, then signature hashed 29 times, then the bytes
		  	// of "Android". All of it is hashed 17 times and the lowercase hex is compared
		  	// ignoring case.
		  	buf =  new byte[objectKey.length + signKey.length + "Android".length()];
		 		System.arraycopy(objectKey, 0, buf, 0, objectKey.length);
				System.arraycopy(signKey, 0, buf, objectKey.length, signKey.length);
				System.arraycopy("Android".getBytes(), 0, buf, objectKey.length + signKey.length, "Android".getBytes().length);
				lic = hashRepeatedly(buf, 17); 
				computed = new String(Hex.encodeLower(lic));
		  } else {
				computed = null;
		  }
			
		  return computed.equalsIgnoreCase(license);
	} 
	
	public final byte[] encryptSeed(byte[] seed, byte[] seedKey) throws CryptoException  {
		byte[] iv=new byte[16];
		byte[] key=new byte[16];
		byte[] seedEnc = null;

		if (seedKey.length < 32)
			throw new CryptoException(CryptoException.CRYPTO_INVALID_SALT_SIZE);

		System.arraycopy(seedKey, 0, iv, 0, 16);
		System.arraycopy(seedKey, 16, key, 0, 16);

		Seed seedObj = new Seed();
		seedEnc = seedObj.encrypt(seed, key, iv);
		if (seedEnc == null)
			throw new CryptoException(CryptoException.CRYPTO_INVALID_SALT);

		fillRandom(iv);
		fillRandom(key);

		return seedEnc;
	}

	public final byte []deriveKeys(byte[] seedEnc, byte[] seedKey)  {
		byte[] op = new byte[10];
		byte[] op1 = new byte[10];
		byte[] op2 = new byte[10];
		byte[] op3 = new byte[10];
		byte[] tmp, data = null, p1,p2,p3,p4,p5,p6,p7, key;

		data = new byte[seedEnc.length + seedKey.length];
		System.arraycopy(seedEnc, 0, data, 0, seedEnc.length);
		System.arraycopy(seedKey , 0, data, seedEnc.length, seedKey.length);

		p1 = hashRepeatedly (data, 10);
		p2 = hashRepeatedly (data, 17);
		p3 = hashRepeatedly (data, 20);
		p4 = hashRepeatedly (data, 30);

		// op1, op2 and op3 are bytes 0-9, 10-19 and 20-29 of p2, and op is bytes 22-31,
		// overlapping op3. p2 must therefore be at least 32 bytes, and it must be sliced before
		// being reassigned below.
		System.arraycopy(p2, 0, op1, 0, 10);
		System.arraycopy(p2, 10, op2, 0, 10);
		System.arraycopy(p2, 20, op3, 0, 10);
		System.arraycopy(p2, 22, op, 0, 10);

		p5 = new byte[p1.length+10];
		System.arraycopy(p1, 0, p5, 0, p1.length);
		System.arraycopy(op1, 0, p5, p1.length, 10);	
		tmp = hashRepeatedly (p5, 1);

		p5 = new byte[tmp.length + p3.length + 10];
		System.arraycopy(tmp, 0, p5, 0, tmp.length);
		System.arraycopy(p3, 0, p5, tmp.length, p3.length);
		System.arraycopy(op2, 0, p5, tmp.length + p3.length, 10);	
		p2 = hashRepeatedly (p5, 1);

		p5 = new byte[p2.length + p4.length + 10];
		System.arraycopy(p2, 0, p5, 0, p2.length);	
		System.arraycopy(p4, 0, p5, p2.length, p4.length);	
		System.arraycopy(op3, 0, p5, p2.length + p4.length, 10);	

		// The chain is tmp = H(p1||op1), p2 = H(tmp||p3||op2), p6 = H(p2||p4||op3). p6 is hashed
		// 129 more times and op is appended, so the key length is the digest length plus 10.
		p6 = hashRepeatedly(p5, 1);
		p7 = hashRepeatedly(p6, 129);
		key = new byte[p7.length + 10];
		System.arraycopy(p7, 0, key, 0, p7.length);	
		System.arraycopy(op, 0, key, p7.length, 10);
		
		fillRandom(p1);
		fillRandom(p3);
		fillRandom(p4);
		fillRandom(op1);
		fillRandom(op2);
		fillRandom(op3);
		fillRandom(op);
		fillRandom(p5);
		fillRandom(p2);
		fillRandom(data);

		return key ; 
	}

	public byte[] changeCloudKey(byte[] cloudKey, byte[] srcSignature, byte[] srcObjectId, byte[] dstSignature, byte[] dstObjectId) 
	{
			byte[] tmp, pc1, op1, c1, op2;

			Pkcs8 pkcs8 = new Pkcs8();
			
			byte[] keySalt = null;
			byte[] seed = null;


			try { 	
				keySalt = deriveKeys(srcSignature, srcObjectId);
				pc1 = hashRepeatedly (keySalt, 175);
				op1 = hashRepeatedly (keySalt, 258);

				keySalt = deriveKeys(dstSignature, dstObjectId);
				c1 = hashRepeatedly (keySalt, 175);
				op2 = hashRepeatedly (keySalt, 258);

				// The outer layer is unwrapped with the source key and the inner blob is decrypted
				// with the source password. It is then re-encrypted with the destination password
				// and the same random value before the final wrap.
				seed = decryptSeed (cloudKey, op1); 

				PrivateKeyInfo pki = pkcs8.dEncryptedPrivateKeyInfo(seed, pc1);
				if (pki == null) return null;
				
				tmp = pkcs8.EncryptedPrivateKeyInfo(pki.getDerPrivateKey(), c1, pki.getRandom()); 
							
				return encryptSeed(tmp, op2); 

			} catch (Exception e) {

			}

			return null;
	}
	
	public ExportKey decryptCloudKey(byte[] cloudKey, byte[] signature, byte[] objectId) 
	{
			byte[] c1, op3;
			byte[] seed, keySalt;
			ExportKey exportKey = null;
	
			try {
				keySalt = deriveKeys(signature, objectId);
				c1 = hashRepeatedly (keySalt, 175);
				op3 = hashRepeatedly(keySalt, 258);

				seed = decryptSeed (cloudKey, op3);
		
				// The result holds the inner password and the still-encrypted Pkcs8 blob, not a
				// plain key; a failure before this point leaves it null.
				exportKey = new ExportKey();
				exportKey.setOutKey(c1);
				exportKey.setPrivateKey(seed);
				
			} catch (Exception e) {
				
			}

			return exportKey;
	}
	
	public byte[] encryptCloudKey(byte[] pwd, byte[] encryptedKey, byte[] signature, byte[] objectId) 
	{
		byte[] pc1, op2, keySalt,  tmp;
			byte[] encPKI = null;
			PrivateKeyInfo pki;
			
			try {
				keySalt = deriveKeys(signature, objectId);
				pc1 = hashRepeatedly (keySalt, 175);
				op2 = hashRepeatedly(keySalt, 258);
	
				Pkcs8  pkcs8 = new Pkcs8();
				pki = pkcs8.dEncryptedPrivateKeyInfo(encryptedKey, pwd);
				
				tmp = pkcs8.EncryptedPrivateKeyInfo(pki.getDerPrivateKey(), pc1, pki.getRandom()); 

				encPKI = encryptSeed(tmp, op2);

			} catch (Exception e) {
				
			}

			return encPKI;
	}

	public byte[] exportCloudKey(byte[] exportKey, byte[] encPKI, byte[] signature, byte[] objectId) 
	{

		byte[] op1, c1;
		byte[] seed, keySalt;
		Pkcs8  pkcs8 = new Pkcs8();

		try {
			keySalt = deriveKeys(signature, objectId);
			c1 = hashRepeatedly (keySalt, 175);
			op1 = hashRepeatedly (keySalt, 258);

			seed = decryptSeed (encPKI, op1); 
			PrivateKeyInfo pki = pkcs8.dEncryptedPrivateKeyInfo(seed, c1);
			if (pki == null) return null;

			// The key is returned re-encrypted with the caller's exportKey bytes as the password.
			return pkcs8.EncryptedPrivateKeyInfo(pki.getDerPrivateKey(), exportKey, pki.getRandom());

		} catch (Exception e) {

		}

		return null;
	}
	
	/**
	 * The setters copy their arrays, so wiping the caller's arrays later leaves these intact;
	 * passing null throws.
	 */
	public class ExportKey {

		public byte[] outKey;
		public byte[] privateKey;

		public byte[] getOutKey() {
			return outKey;
		}
		public byte[] getPrivateKey() {
			return privateKey;
		}
		public void setOutKey(byte[] outKey) {
			this.outKey = new byte[outKey.length];
			System.arraycopy(outKey, 0, this.outKey, 0, outKey.length);
		}
		public void setPrivateKey(byte[] privateKey) {
			this.privateKey = new byte[privateKey.length];
			System.arraycopy(privateKey, 0, this.privateKey, 0, privateKey.length);
		}
	}
}
