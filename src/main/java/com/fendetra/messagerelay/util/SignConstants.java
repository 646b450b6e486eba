/*
 * Defines success and failure results in three parallel forms: string codes "0" and "1", matching
 * int codes, and messages.
 */
package com.fendetra.messagerelay.util;

public class SignConstants {
	public static final String STRING_SUCCESS = "0";
	public static final String STRING_FAIL = "1";
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAIL = 1;
	public static final String MSG_SUCCESS = "success";
	public static final String MSG_FAIL = "fail";
	
	/**
	 * Six int identifiers numbered 1 through 6, each distinct.
	 */
	public static final int SID_VID_R = 1;
	public static final int SID_ID_CHECK = 2;
	public static final int SID_NO_PLAINTEXT = 3;
	public static final int SID_P7_AND_UUID = 4;
	public static final int SID_P7_AND_CERT_DN = 5;
	public static final int SID_P7_AND_CERT_DN_AND_R = 6;
}
