/*
 * Static helpers that write a string to a file, read text files back, capture a view as a PNG,
 * delete a file or a folder with its direct children, and build folder paths on external storage.
 * I/O exceptions are logged through LogUtil and turn into a false or null result rather than being
 * thrown. Both text readers go through readAllLines, which joins the lines read and gives null
 * when nothing was appended.
 */
package com.fendetra.fidota.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {

	/**
	 * Writes the file, creating it and its folder when missing. It returns true when the write
	 * succeeds; otherwise it returns false.
	 */
	public static boolean writeFile(final String strDir, final String filename, final String content) {
		FileOutputStream fo = null;
		boolean result = false;

		try {
			// 경로의 폴더가 없을수 있으므로 확인후 만든다.
			final File dirLog = new File(strDir);
			// The result of mkdirs is not checked; if the folder is still missing, opening the
			// stream below throws FileNotFoundException, which is logged and leaves result false.
			if (!dirLog.exists()) {
				dirLog.mkdirs();
			}

			final String strFilePath = strDir + "/" + filename;
			final File file = new File(strFilePath);

			// Creates the file, or overwrites it when it exists. Uses the platform's default charset.
			fo = new FileOutputStream(file);
			fo.write(content.getBytes());
			fo.close();
			result = true;
		} catch (final FileNotFoundException e) {
			LogUtil.error("FileUtil", "FileNotFoundException occurred (" + e.getMessage() + ")");
		} catch (final IOException e) {
			LogUtil.error("FileUtil", "IOException occurred (" + e.getMessage() + ")");
		} finally {
			// Stream종료
			try {
				// After a successful write the stream was already closed in the try block, and
				// closing it again has no effect; this close covers a write that threw first.
				if (fo != null) {
					fo.close();
				}
			} catch (final IOException e) {
				LogUtil.error("FileUtil", "IOException occurred (" + e.getMessage() + ")");
			}
		}

		return result;
	}

	/**
	 * Treats filename as a folder and reads each file in it whose extension matches type, ignoring
	 * case, so type "txt" matches "a.TXT". Each match overwrites retValue, so the text of the last
	 * match in listFiles order is returned, with lines joined without separators. Returns null
	 * when the path is not a readable folder, is empty, or has no match.
	 */
	public static String readFile(final String filename, final String type) {
		final File file = new File(filename);
		File[] list = null;
		String readLine = null;
		String retValue = null;

		list = file.listFiles();

		if (list == null) {
			readLine = null;
			return readLine;
		}

		if (list.length <= 0) {
			readLine = null;
			return null;
		}

		for (final File aList : list) {
			final String s = aList.getName();
			// With no dot, lastIndexOf gives -1 and the whole name is compared, so a file named
			// "txt" also matches type "txt".
			final String st = s.substring(s.lastIndexOf(".") + 1);
			if (st.equalsIgnoreCase(type)) {
				readLine = filename + "/" + s;
				BufferedReader stdReader = null;
				FileInputStream stream = null;
				try {
					final File stdFile = new File(readLine);
					// Stream생성
					if (stdFile.exists()) {
						stream = new FileInputStream(stdFile);
						stdReader = new BufferedReader(new InputStreamReader(stream));
						retValue = readAllLines(stdReader, false);
					}
				} catch (final FileNotFoundException e) {
					LogUtil.error("FileUtil", "FileNotFoundException occurred (" + e.getMessage() + ")");
				} catch (final IOException e) {
					LogUtil.error("FileUtil", "IOException occurred (" + e.getMessage() + ")");
				} finally {
					// Stream종료
					try {
						if (stream != null) {
							stream.close();
						}
					} catch (final IOException e) {
						LogUtil.error("FileUtil", "IOException occurred (" + e.getMessage() + ")");
					}
				}
			}
		}

		return retValue;
	}

	/**
	 * Reads to the end of the reader; with newline true, the lines "a" and "b" give "a\nb\n", and
	 * with newline false they give "ab". A file of only empty lines read with newline false
	 * therefore gives null. It shares the FileUtil class lock with deleteSingle.
	 */
	private static synchronized String readAllLines(final BufferedReader reader, final boolean newline) throws IOException {
		String readLine = null;
		final StringBuilder stringBuilder = new StringBuilder();
		while ((readLine = reader.readLine()) != null) {
			stringBuilder.append(readLine);

			if (newline) {
				stringBuilder.append("\n");
			}
		}

		if (stringBuilder.length() > 0) {
			return stringBuilder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Returns the whole file with each line ending in "\n", or null when the file is missing,
	 * empty, or cannot be read.
	 */
	public static String getTextFromFile(final String filename) {
		final File file = new File(filename);
		String retValue = null;

		BufferedReader stdReader = null;
		try {
			if (file.exists()) {
				stdReader = new BufferedReader(new FileReader(file));
				retValue = readAllLines(stdReader, true);
			}
		} catch (final FileNotFoundException e) {
			LogUtil.error("FileUtil", "FileNotFoundException occurred (" + e.getMessage() + ")");
		} catch (final IOException e) {
			LogUtil.error("FileUtil", "IOException occurred (" + e.getMessage() + ")");
		} finally {
			// Stream종료
			try {
				if (stdReader != null) {
					stdReader.close();
				}
			} catch (final IOException e) {
				LogUtil.error("FileUtil", "IOException occurred (" + e.getMessage() + ")");
			}
		}

		return retValue;
	}

	public static void saveView(final Activity activity, final View view, final String savePath) {

		// 이미지를 저장할 비트맵과 비트맵팩토리의 생성

		Bitmap RotatedCapture = null;
		// A view with zero width or height makes createBitmap throw IllegalArgumentException,
		// which is not caught here.
		final Bitmap Capture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);

		if (Capture == null) {
			return;
		}

		final Canvas bitmapholder = new Canvas(Capture);

		try {
			final File file = new File(savePath);
			view.draw(bitmapholder); // 알고싶은 뷰를 그린다.
			final FileOutputStream fos = new FileOutputStream(file);

			// PNG is lossless, so the quality argument of 1 is ignored.
			Capture.compress(Bitmap.CompressFormat.PNG, 1, fos);
			fos.close();

			final BitmapFactory.Options bo = new BitmapFactory.Options();
			// Decoding at a quarter of the width and height, a 400x800 capture is written back to
			// the same path as 100x200.
			bo.inSampleSize = 4;
			final Bitmap bm = BitmapFactory.decodeFile(savePath, bo);

			final File scalefile = new File(savePath);
			final FileOutputStream fsos = new FileOutputStream(scalefile);

			bm.compress(Bitmap.CompressFormat.PNG, 1, fsos);
			fsos.close();
		} catch (final FileNotFoundException e) {
			LogUtil.error("FileUtil", "FileNotFoundException occurred (" + e.getMessage() + ")");
		} catch (final IOException e) {
			LogUtil.error("FileUtil", "IOException occurred (" + e.getMessage() + ")");
		}

		// Runs even after an I/O failure above. If the file cannot be decoded, this gives null and
		// the method returns.
		RotatedCapture = BitmapFactory.decodeFile(savePath);
		if (RotatedCapture == null) {
			return;
		}

		final int width = RotatedCapture.getWidth();
		final int height = RotatedCapture.getHeight();

		final int pixyRawWidth = width;
		// 가로 길이를 4의 배수로 맞춤
		final int pixyWidth = 4 - pixyRawWidth % 4 + pixyRawWidth;

		final int[] pixelArray = new int[pixyWidth * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final int pixel = RotatedCapture.getPixel(x, y);
				pixelArray[y * pixyWidth + x] = pixel;
			}
		}

		return;
	}

	/**
	 * Deletes a file, or a folder's direct children and then the folder. Child results are
	 * ignored, so a non-empty subfolder stays and the folder delete then fails with false. A path
	 * that does not exist returns true.
	 */
	public static boolean deleteFile(final String filename) {
		boolean retValue = false;
		File childFile = null;

		final File file = new File(filename);

		if (file.exists()) {
			// FILE 삭제 부분.
			if (file.isDirectory()) {
				final File[] childFileList = file.listFiles();
				if (childFileList != null) {

					for (final File aChildFileList : childFileList) {
						childFile = aChildFileList;
						if (childFile != null) {
							if (childFile.exists()) {
								deleteSingle(childFile);
							}
						}
					}
				}
			}

			// 폴더 삭제 부분.
			if ((file.exists()) && deleteSingle(file)) {
				retValue = true;
			}
		} else {
			retValue = true;
		}
		return retValue;
	}

	private synchronized static boolean deleteSingle(final File file) {
		return file.delete();
	}

	/**
	 * Gives the fidota folder on external storage, or the literal string "unmounted" in place of a
	 * path when storage is not mounted.
	 */
	public static String getBackupFolder() {

		String mSdPath = null;
		final boolean isMount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isMount) {
			final String defExtPath = "/fidota";
			mSdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + defExtPath;
		} else {
			mSdPath = "unmounted";
		}

		return mSdPath;
	}

	/**
	 * Works like getBackupFolder but for the DOWNLOAD subfolder inside fidota.
	 */
	public static String getDownLoadFolder() {

		String mSdPath = null;
		final boolean isMount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isMount) {
			final String defExtPath = "/fidota/DOWNLOAD";
			mSdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + defExtPath;
		} else {
			mSdPath = "unmounted";
		}

		return mSdPath;
	}

}
