package com.fendetra.messagerelay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.fidota.auth.KeyPairProvider;
import com.fendetra.messagerelay.model.Data;
import com.fendetra.messagerelay.model.ResponseBody;
import com.fendetra.messagerelay.model.ResponseHeader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSA, AES, hash and Base64 helpers for relay messages. On devices before Marshmallow the private
 * key lives only in this instance, so decryption must use the same object that made the public
 * key.
 */
public class MessageUtil {
	/**
	 * Set only by generateKeyPairBase64; null until makePublicKey has run on a pre-Marshmallow
	 * device.
	 */
	private PrivateKey privateKey;
	
	public MessageUtil() {
		
	}
	
	private String toHex(byte[] s) {
		String it = CertToolkitMgr.getInstance().utilBinToHexString(s);
		return it;
	}
	
	/**
	 * Swaps only '+' and '/' for URL-safe characters. Padding '=' is kept, and null or empty input
	 * is returned unchanged.
	 */
	private String makeUrlSafe(String str) {
		if ( (str != null) && (!str.isEmpty())) {
			str = str.replaceAll("[+]", "-");
			str = str.replaceAll("[/]", "_");
		}
		return str;
	}
	
	
	
	private byte[] aesEncrypt(Context ctx, byte[] plain, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
	    Cipher cipher = null;
     
	    	cipher = Cipher.getInstance(Constants.AES_ALGORITHM);
		    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
		    return cipher.doFinal(plain);
	    
	}
	
	private byte[] aesDecrypt(String str, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Input must be URL-safe Base64 without padding, matching the output of encodeBase64.
		byte[] encryptedBytes = Base64.decode(str, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
	    Cipher cipher = Cipher.getInstance(Constants.AES_ALGORITHM);
	    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
	    // Throws BadPaddingException if the key or IV is wrong or the data was changed.
	    byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
	    return decryptedBytes;
	}
	

	
	private byte[] rsaDecrypt(@NonNull Context context, String payload) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, PackageManager.NameNotFoundException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		//encryptedBytes could not be longer than the key length - 11byte: For 1024bits key, 117byte max.
		//2048 bits RSA key => max 245bytes.
		byte[] cipherText = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);


		// On Marshmallow and later the key pair comes from the keystore; a missing pair gives null
		// rather than an exception.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			KeyPair kpair = new KeyPairProvider().getKeyPair(context, Constants.ALIAS);
			if ((kpair != null) && (kpair.getPrivate() != null)) {

				Cipher cipher = Cipher.getInstance(Constants.RSA_ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, kpair.getPrivate());
				byte[] retval = cipher.doFinal(cipherText);
				return retval;
			} else {
				return null;
			}

		} else {
			//pre-marshmallow AndroidKeystore (for private keys) are not supported, need to use older way.
			Cipher cipher = Cipher.getInstance(Constants.RSA_ALGORITHM);
			// privateKey is only set after makePublicKey; called before that, init is given a null
			// key.
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			byte[] decryptedBytes = cipher.doFinal(cipherText);
			return decryptedBytes;
		}
	}
	
	@Nullable
	private String encodeBase64(byte[] arr) {
		String returnValue = null;
		try {
			// Base64 flags must match the decoding in aesDecrypt and rsaDecrypt.
			returnValue = Base64.encodeToString(arr, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

		} catch (Exception ex) {
			// Any failure is swallowed and returns null, so callers must check for null.
			ex.printStackTrace();
		}
		return returnValue;
	}
	
	@Nullable
	private byte[] computeSha256(byte[] arr) {
		byte[] returnValue = null;
		try {
			// Returns null instead of throwing on failure; verifyHash then compares the header
			// hash against the encoding of a null hash.
			returnValue = CertToolkitMgr.getInstance().cryptGenerateHASH(arr, Constants.SHA_256);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;
	}
	
	@Nullable
	private String generateKeyPairBase64() throws NoSuchAlgorithmException {
		SecureRandom random = new SecureRandom();
	    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
	    // A 2048-bit key allows at most 245 bytes of plaintext per RSA block (256 - 11).
	    kpg.initialize(2048, random);
	    KeyPair kp = kpg.generateKeyPair();
	    Key pubKey = kp.getPublic();
	    // Replaces any earlier key, so ciphertext made for a previous public key no longer
	    // decrypts.
	    privateKey = kp.getPrivate();
	    String returnValue = getBase64Encode(pubKey.getEncoded());
	    return returnValue;
	}
	
	@Nullable 
	private String generatePublicKeyBase64() throws NoSuchAlgorithmException {
		return generateKeyPairBase64();
	}

	@Nullable
	private String loadKeystorePublicKey(@NonNull Context c) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, PackageManager.NameNotFoundException {
		KeyPair key = new KeyPairProvider().getKeyPair(c, Constants.ALIAS);
		if ((key != null) && (key.getPublic() != null)) {
			String returnValue = null;
			byte[] pk = key.getPublic().getEncoded();

			returnValue = getBase64Encode(pk);
			return returnValue;
		} else {
			return null;
		}
	}
	
	@Nullable
	private String loadPublicKeyBase64(@NonNull Context c) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, PackageManager.NameNotFoundException {
		return loadKeystorePublicKey(c);
	}

	@Nullable
	private String selectPublicKey(@NonNull Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, PackageManager.NameNotFoundException {
		// The version check here must match the one in rsaDecrypt, so that the key sent and the
		// key used to decrypt are a pair.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return loadPublicKeyBase64(context);
		} else {
			return generatePublicKeyBase64();
		}
	}
	
	//Parsing methods
	private ResponseHeader parseResponseHeader(@NonNull String responseStr) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		// Expects a JSON array and reads only its first element; an empty array throws.
		JsonArray jArray = parser.parse(responseStr).getAsJsonArray();
		JsonObject jObject = jArray.get(0).getAsJsonObject();
		ResponseHeader header = gson.fromJson(jObject, ResponseHeader.class);
		return header;
	}
	
	private ResponseBody parseResponseBody(@NonNull String responseStr, @NonNull ResponseHeader header) {
		ResponseBody body = new ResponseBody();
		
		try {
			// The body is parsed only when the hash matches. Otherwise an empty body is returned
			// with dataIntegrity set to false.
			if (verifyHash(responseStr, header)){
				//the header's hash matches, parse the body
				
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray jArray = parser.parse(responseStr).getAsJsonArray();
				JsonObject jObject = jArray.get(0).getAsJsonObject();
				body = gson.fromJson(jObject, ResponseBody.class);
				// The Data field is itself a JSON string, so it is parsed a second time into a
				// Data object.
				body.setInstanceData(gson.fromJson(body.getData(), Data.class));
				body.setDataIntegrity(true);
			
			} else {
				body.setDataIntegrity(false);
			}
			
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return body;		
	}	
	
	/**
	 * Hashes the whole response string with SHA-256 and compares the URL-safe Base64 of that hash
	 * with the header's Hash field.
	 */
	private boolean verifyHash(String responseStr, ResponseHeader header) throws UnsupportedEncodingException {
		String bodyHash = null;
		// StandardCharsets first appeared in API 19; earlier versions look up UTF-8 by name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			bodyHash = getBase64Encode(getHash(responseStr.getBytes(StandardCharsets.UTF_8)));
		} else {
			bodyHash = getBase64Encode(getHash(responseStr.getBytes("UTF-8")));
		}
		// Throws NullPointerException if the header has no hash.
		return header.getHash().equals(bodyHash);
	} 
	
	
	
	//public methods start
	
	@Nullable
	public byte[] getHash(byte[] text) {
		return computeSha256(text);
	}
	
	public String toHexString(byte[] data) {
		return toHex(data);
	}	
	
	public ResponseHeader getResponseHeader(@NonNull String responseStr) {
		return parseResponseHeader(responseStr);
	}
	
	public ResponseBody getResponseBody(@NonNull String responseStr, @NonNull ResponseHeader header) {
		return parseResponseBody(responseStr, header);
	}
	
	@Nullable
	public String getBase64Encode(byte[] data) {
		return encodeBase64(data);
	}
	
	@Nullable
	public String getBase64URLSafe(String str) {
		return makeUrlSafe(str);
	}
	
	/**
	 * Creates a public key for the request message.
	 * @param cx the context
	 * @return On 6.0 (Marshmallow) and higher, the public key of the key pair held in the Android keystore.
	 * On versions of Android before Marshmallow, generates a new RSA key pair, keeps its private key for decryption and returns its public key.
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException 
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws UnrecoverableEntryException
	 * @throws CertificateException
	 */
	@Nullable
	public String makePublicKey(@NonNull Context cx) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, PackageManager.NameNotFoundException {
		return selectPublicKey(cx);
		
	}
	
	
	
	/**
	 * Performs a RSA/ECB/PKCS1Padding decryption of the payload.
	 * @param cx the context
	 * @param payload base64-encoded ciphertext
	 * @return decrypted plaintext, or null if no key pair is available. If the version of Android is 6.0 (Marshmallow and higher), 
	 * uses Android Keystore to get the private key. Otherwise, uses the private key generated by makePublicKey.
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws UnrecoverableEntryException
	 * @throws CertificateException
	 * @throws BadPaddingException when cipherText is tampered with or message is too long.
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public byte[] decryptRSA(@NonNull Context cx, String payload) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, PackageManager.NameNotFoundException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return rsaDecrypt(cx, payload);
	}
	
	public byte[] decryptAES(String payload, byte[] aeskey, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return aesDecrypt(payload, aeskey, iv);
	}
	
	/**
	 * Encrypts plaintext with AES/CBC/PKCS5Padding. 
	 * @param cx the Context
	 * @param plaintext the data to encrypt
	 * @param aeskey AES key
	 * @param iv the IV
	 * @return the encrypted ciphertext
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public byte[] encryptAES(Context cx, byte[] plaintext, byte[] aeskey, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return aesEncrypt(cx, plaintext, aeskey, iv);
	}
	
	//public methods end
}
