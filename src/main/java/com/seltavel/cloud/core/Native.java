/*
 * Forwards signing and key calls to the same-named static methods of CloudAndroidCore, behind a
 * lazily created shared instance. The array-returning methods pass a 2048-byte buffer and copy out
 * as many bytes as the call reports.
 */
package com.seltavel.cloud.core;

public class Native {

	// The native library libCloud_Android_Core is not to be had: its stand-in is CloudAndroidCore (stubs/).

	// native func.
	public int PKCS1Sign(byte[] dest, byte[] digest, byte[] priKey) { return CloudAndroidCore.PKCS1Sign(dest, digest, priKey); }
	public int generateKeyPair(int bit) { return CloudAndroidCore.generateKeyPair(bit); }
	public int getPriKey(byte[] output) { return CloudAndroidCore.getPriKey(output); }
	public int getPubKey(byte[] output) { return CloudAndroidCore.getPubKey(output); }

	public byte[] pkcs1Sign(byte[] digest, byte[] priKey) {
		byte[] dest = new byte[2048];
		int result = this.PKCS1Sign(dest, digest, priKey);
		byte[] tmp = null;

		// A zero or negative result yields null instead of a signature.
		if (result > 0) {
			tmp = new byte[result];
			System.arraycopy(dest, 0, tmp, 0, result);
		}
		return tmp;
	}

	public byte[] getPriKey() {
		byte[] tmp = new byte[2048];
		
		int result = this.getPriKey(tmp);
		byte[] key = new byte[result];

		System.arraycopy(tmp, 0, key, 0, result);
		
		return key;
	}

	public byte[] getPubKey() {
		byte[] tmp = new byte[2048];
		
		int result = this.getPubKey(tmp);
		byte[] key = new byte[result];

		System.arraycopy(tmp, 0, key, 0, result);
		
		return key;
	}
	
	public static Native instance;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static Native getInstance() {
		if (Native.instance == null) {
			Native.instance = new Native();
		}
		return Native.instance;
	}

}
