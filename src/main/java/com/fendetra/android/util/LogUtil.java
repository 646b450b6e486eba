package com.fendetra.android.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes debug lines to logcat and appends timestamped lines to files in a FendeTra directory on
 * external storage.
 */
public class LogUtil {

	/**
	 * SimpleDateFormat is not thread-safe, so formatLine uses this one instance under a lock.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy.MM.dd-HH:mm:ss.SSS", Locale.KOREA);

	private static File getLogFile(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), "FendeTra");
		if (!file.exists() && !file.mkdir()) {
			// creating a new directory at the external storage failed.
			return null;
		}
		if (file.isDirectory() && file.canRead() && file.canWrite()) {
			file = new File(file, fileName);
			if (!file.exists()) {
				try {
					if (!file.createNewFile())
						return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			if (file.isFile() && file.canRead() && file.canWrite())
				return file;
		}

		return null;
	}

	private static String formatLine(String tag, String log) {
		Date currentDate = new Date();
		synchronized (dateFormat) {
			return dateFormat.format(currentDate) + "\t[" + tag + "]\t" + log;
		}
	}

	private static void closeQuietly(FileOutputStream fos) {
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Long messages go out in 4000-character chunks, and each comma gets a line break for
	 * readability.
	 */
	public static void log(String tag, String msg) {

		boolean isOver = false;
		while(!isOver && msg != null && !msg.isEmpty()) {
			if(msg.length() > 4000) {
				Log.d(tag, "[DEBUG] " + msg.substring(0, 4000).replace(",", ",\n"));
				msg = msg.substring(4000);
			} else {
				Log.d(tag, "[DEBUG] " + msg.replace(",", ",\n"));
				isOver = true;
			}
		}
	}

	public static boolean logToFile(String fileName, String log) {
		return logToFile(fileName, "FendeTra", log);
	}

	/**
	 * The file is opened in append mode. A write failure closes the stream and returns false.
	 */
	public static boolean logToFile(String file_name, String clazz, String log) {

		File file = getLogFile(file_name);
		if (file == null)
			return false;

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		String line;

		try {
			// If formatting fails, the raw message is written without timestamp or tag.
			line = formatLine(clazz, log);
		} catch (Exception e) {
			e.printStackTrace();
			line = log;
		}
		try {
			fos.write(line.getBytes());
			fos.write('\n');
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(fos);
			return false;
		}

		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(fos);
			return false;
		}

		return true;
	}
}
