package com.fendetra.messagerelay.util;

import android.util.Log;

/**
 * Debug helpers that split long text, since a single Logcat entry is cut off at about 4 KB.
 */
public class LogUtil {
	
	/**
	 * Logs a message at debug level. Messages longer than 4000 characters are logged in chunks.
	 * @param tag the log tag
	 * @param msg the message
	 */
	public static void log(String tag, String msg) {
		// chunk stays 0 while text remains; 1 ends the loop after the last piece is logged. An
		// empty message logs nothing, and a null message throws.
		int chunk = 0; int maxLen = 4000;
        while(chunk ==0 && msg.length()>0) {
        	if(msg.length()>maxLen) {
        		// Splitting happens before commas are expanded, so the 4000 limit applies to the
        		// raw text, not to the logged line.
        		Log.d(tag, "##### "+msg.substring(0, maxLen).replace(",", ",\n"));
        		msg = msg.substring(maxLen);
        		chunk=0;
        	} else {
        		Log.d(tag, "##### "+msg.replace(",", ",\n"));
        		chunk = 1;
        	}
        }
	}

	/**
	 * Logs a message at warning level. Messages longer than 4000 characters are logged in chunks.
	 * @param tag the log tag
	 * @param msg the message
	 */
	public static void error(String tag, String msg) {
		// Same chunking as log(), but written at warning level.
		int chunk = 0; int maxLen = 4000;
        while(chunk ==0 && msg.length()>0) {
        	if(msg.length()>maxLen) {
        		Log.w(tag, "##### "+msg.substring(0, maxLen).replace(",", ",\n"));
        		msg = msg.substring(maxLen);
        		chunk=0;
        	} else {
        		Log.w(tag, "##### "+msg.replace(",", ",\n"));
        		chunk = 1;
        	}
        }
	}
}
