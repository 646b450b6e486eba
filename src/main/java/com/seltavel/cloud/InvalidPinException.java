package com.seltavel.cloud;

/**
 * Thrown to indicate that the provided personal identification number is invalid.
 */
public class InvalidPinException extends Exception {
	/**
	 * A code to indicate that the personal identification number has an invalid length.
	 */
	public static final int INVALID_PIN_LENGTH = 10001;
	/**
	 * A code to indicate that the personal identification number is of a set of same digits,
	 * e.g. {@code 0000}.
	 */
	public static final int INVALID_PWD_REPEATED_SAME_CHARS = 10002;
	/**
	 * A code to indicate that the personal identification number is of a set of consecutive digits,
	 * e.g. {@code 4567}, {@code 4321}.
	 */
	public static final int INVALID_PWD_CONSECUTIVE_LETTERS = 10003;

	/**
	 * Expected to be one of the constants above, although any int is accepted.
	 */
	public final int code;

	/**
	 * No message is set; the reason is carried only by the code.
	 */
	public InvalidPinException(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
