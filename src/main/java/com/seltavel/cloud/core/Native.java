package com.seltavel.cloud.core;

public class Native {

	static {
		// The library is loaded once, on class initialization. An explicit path set by Initializer
		// takes priority over the default search path.
		if (Initializer.InnerNativeLibraryPath != null && !Initializer.InnerNativeLibraryPath.equals("")) {
			System.load(Initializer.InnerNativeLibraryPath);
		} else {
			System.loadLibrary("Cloud_Android_Core");
		}
	}

	// native func.
	public native int PKCS1Sign(byte[] dest, byte[] digest, byte[] priKey);
	public native int generateKeyPair(int bit);
	public native int getPriKey(byte[] output);
	public native int getPubKey(byte[] output);

	public byte[] pkcs1Sign(byte[] digest, byte[] priKey) {
		// Output is capped at 2048 bytes. A non-positive result yields null.
		byte[] dest = new byte[2048];
		int result = this.PKCS1Sign(dest, digest, priKey);
		byte[] tmp = null;

		if (result > 0) {
			tmp = new byte[result];
			System.arraycopy(dest, 0, tmp, 0, result);
		}
		return tmp;
	}

	public byte[] getPriKey() {
		byte[] tmp = new byte[2048];
		
		int result = this.getPriKey(tmp);
		// No check on result here. A negative return makes the array allocation throw.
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

	public static Native getInstance() {
		// Lazy creation without synchronization, so concurrent first calls may build separate
		// instances.
		if (Native.instance == null) {
			Native.instance = new Native();
		}
		return Native.instance;
	}

}
