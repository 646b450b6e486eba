/*
 * Defines four distinct, non-sequential integer request command codes as compile-time constants.
 */
package com.fendetra.messagerelay.util;

public class Command {
	public static final int REQ_START_HAND_SHAKE = 1003;	
	public static final int REQ_APPLICATION_SP_DATA = 1011;
	public static final int REQ_FINAL_SECRET_SHARE = 1009;
	public static final int REQ_SECRET_SPDATA = 1025;


}
