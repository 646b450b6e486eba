/*
 * Writes messages to Android's Log in chunks of at most 4000 chars, with a newline added after
 * every comma; log writes at debug level and error at warn level.
 */
package com.fendetra.fidota.util;

import android.util.Log;

public class LogUtil {

	public static void log(String Tag, String msg) {
		int split_length 	= 4000;
		boolean newlineYn 	= false;

		// A 9000-char message goes out as chunks of 4000, 4000 and 1000 chars, and an empty one
		// logs nothing. Commas are replaced after slicing, so a printed chunk can exceed 4000.
		while (newlineYn==false && msg.length() > 0) {
			if (msg.length() > split_length) {
				Log.d (Tag, msg.substring(0, split_length).replace(",", ",\n") );
				msg = msg.substring(split_length);
			} else {
				Log.d(Tag, msg.replace(",", ",\n"));
				newlineYn = true;
			}
		}
	}

	/**
	 * Same chunking as log, at warn level.
	 */
	public static void error(String Tag, String msg) {
		int split_length 	= 4000;
		boolean newlineYn 	= false;

		while (newlineYn==false && msg.length() > 0) {
			if (msg.length() > split_length) {
				Log.w (Tag, msg.substring(0, split_length).replace(",", ",\n") );
				msg = msg.substring(split_length);
			} else {
				Log.w(Tag, msg.replace(",", ",\n"));
				newlineYn = true;
			}
		}
	}

}
