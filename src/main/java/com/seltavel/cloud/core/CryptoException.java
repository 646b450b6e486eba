/*
 * Exception carrying a numeric error code and a message, with negative constants naming failures
 * raised by the crypto code.
 */
package com.seltavel.cloud.core;

public class CryptoException extends Exception {
	public int errorCode;

	public String message = "";
	
	public static final boolean IS_NEW = true;
	public static final int SUCC = 0;

	public static final int CRYPTO_BLOCKSIZE_IS_INVALID		= -100;
	public static final int CRYPTO_PLAINTEXT_IS_NULL	= -102;
	public static final int CRYPTO_IV_IS_NULL			= -103;
	public static final int CRYPTO_KEY_IS_NULL			= -104;
	public static final int CRYPTO_INPUT_IS_NULL		= -110;
	public static final int CRYPTO_GEN_KEY_FAILED		= -111;
	public static final int CRYPTO_INVALID_PWD			= -112;
	public static final int CRYPTO_INVALID_PIN			= -113;
	public static final int CRYPTO_INVALID_SALT_SIZE	= -114;
	public static final int CRYPTO_INVALID_SALT			= -115;

	public CryptoException(int ec) {
		super();
		this.errorCode = ec;
	}

	public CryptoException(int ec, String a) {
		super(a);
		this.errorCode = ec;
		this.message = a;
	}

	/**
	 * Wrapping another exception leaves errorCode at 0, the SUCC value, and copies the cause's
	 * message when it has one.
	 */
	public CryptoException(Exception e) {
		super(e);
		if (e != null && e.getMessage() != null) {
			this.message = e.getMessage();
		}
	}

	public CryptoException(String a) {
		super(a);
		this.message = a;
	}

	public CryptoException() {
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Returns the message field, which defaults to "" rather than null, so constructors taking
	 * only a code give an empty message.
	 */
	@Override
	public String getMessage(){
		return this.message;
	}
}
