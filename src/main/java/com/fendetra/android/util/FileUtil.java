/*
 * Helps with file names of the form name.index.extension and with looking up files on disk. Names
 * are split at every dot, so the first part is the name, the last is the extension and the
 * second-to-last is the index, and makeName builds the same form. Lookups compare names
 * case-insensitively, and toRealPath resolves each path segment against what is on disk,
 * preferring an exact-case match.
 */
package com.fendetra.android.util;

import android.os.StatFs;

import java.io.File;

public class FileUtil {

	/**
	 * Returns an exact-case child if there is one, else the last case-insensitive match, else a
	 * File for the name that need not exist, so a chain of lookups carries on into missing paths.
	 */
	private static File findChildFile(File parent, String name) {

		if (parent == null || name == null)
			return null;

		File result = new File(parent, name);
		if (parent.listFiles() == null)
			return result;

		for (File child : parent.listFiles()) {
			if (name.compareTo(child.getName()) == 0) {
				result = child;
				break;
			} else if (name.compareToIgnoreCase(child.getName()) == 0)
				result = child;
		}

		return result;
	}

	private static String[] splitNameParts(String filename) {
		// The dot is escaped because split takes a regex, and trailing empty parts are dropped, so
		// "log." splits to ["log"].
		return filename.split("\\.");
	}

	private static File[] listFilesIn(String path) {

		if (!isAvailable(path)) {
			return null;
		}

		File file = new File(path);
		return file.listFiles();
	}

	public static File findDirFile(String dir, String name) {

		if (!hasSubDirFile(dir, name)) {
			return null;
		}

		File file = new File(dir);

		File[] fileList = file.listFiles();
		for (File item : fileList) {
			if (item.getName().compareToIgnoreCase(name) == 0) {
				return item;
			}
		}

		return null;
	}

	public static boolean hasSubDirFile(String dir, String name) {
		if (!isAvailable(dir)) {
			return false;
		}

		File[] fileList = listFilesIn(dir);
		boolean hasFile = false;
		// listFilesIn can return null when the path is not a readable directory.
		if (fileList == null) {
			return false;
		}
		for (File file : fileList) {
			if (file.getName().compareToIgnoreCase(name) == 0) {
				hasFile = true;
				break;
			}
		}

		return hasFile;
	}

	public static boolean isAvailable(String path) {
		if (!isExist(path)) {
			return false;
		}

		File file = new File(path);

		if (!file.canRead() || !file.canWrite()) {
			return false;
		}

		return true;
	}

	public static boolean isEnoughCapacity(String path, long size) {

		File mPath = new File(path);

		StatFs stat = new StatFs(mPath.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long freeBlocks = stat.getFreeBlocks();

		// The size must be strictly below both the space available to the app and the total free
		// space; with 4096-byte blocks and 10 available blocks, 40960 bytes is already too many.
		return size < (availableBlocks * blockSize)
				&& size < (freeBlocks * blockSize);
	}

	public static boolean isExist(String path) {

		File file = new File(path);

		try {
			return file.exists();
		} catch (Exception e) {
			return false;
		}
	}

	public static String makeName(String name, String extension) {
		if (name == null)
			name = "";
		if (extension == null)
			extension = "";

		// An empty extension adds no dot: ("log", "") gives "log", and ("log", "txt") gives
		// "log.txt".
		if (extension.length() > 0)
			name += "." + extension;

		return name;
	}

	public static String makeName(String name, int index, String extension) {
		if (index < 0)
			return null;

		if (name == null)
			name = "";
		if (extension == null)
			extension = "";
		// ("log", 3, "txt") gives "log.3.txt", the form that parseIndex reads back.
		return makeName(name + "." + index, extension);
	}

	public static File makePath(String... dirList) {
		File result = null;

		if (dirList == null || dirList.length == 0)
			return null;

		for (String dir : dirList) {
			if (result == null) {
				result = new File(dir);
			} else {
				// Each later segment is placed under the absolute path built so far, so a relative
				// first segment is resolved against the working directory once a second segment
				// follows.
				result = new File(result.getAbsolutePath(), dir);
			}
		}

		return result;
	}

	public static String parseExtension(String filename) {
		String[] list = splitNameParts(filename);

		// A name without a dot is returned whole as its own extension.
		if (list != null && list.length > 0)
			return list[list.length - 1];

		return null;
	}

	public static int parseIndex(String filename) {
		String[] list = splitNameParts(filename);

		if (list == null || 2 > list.length)
			return -1;

		try {
			// "log.3.txt" gives 3, while "log.txt" fails to parse "log" and gives -1.
			return Integer.parseInt(list[list.length - 2]);
		} catch (Exception e) {
			return -1;
		}
	}

	public static String parseName(String filename) {
		String[] list = splitNameParts(filename);

		if (list != null)
			return list[0];

		return null;
	}

	public static String replaceFilename(File file, String filename) {
		if (file == null)
			return null;

		if (file.getName() != null) {
			File replaced = new File(file.getParent(), filename);
			return replaced.getAbsolutePath();
		} else {
			return null;
		}
	}

	public static String replaceFilenameWithoutExtension(File file,
			String filename) {
		if (file == null)
			return null;

		// A leading dot would make the first part empty, so such names are refused.
		if (file.getName() == null || file.getName().startsWith("."))
			return null;

		String[] nameParts = splitNameParts(file.getName());
		if (nameParts != null) {
			// Only the first part changes: "log.3.txt" renamed to "app" becomes "app.3.txt" in the
			// same directory.
			nameParts[0] = filename;
		}

		StringBuilder newName = null;
		for (String part : nameParts) {
			if (newName == null) {
				newName = new StringBuilder(part);
			} else {
				newName.append(".");
				newName.append(part);
			}
		}

		File newFile = new File(file.getParent(), newName.toString());
		return newFile.getAbsolutePath();
	}

	public static File[] siblingFiles(String path) {

		if (path == null || path.length() <= 0)
			return null;

		File file = new File(path);
		
		if(!file.exists())
			return null;
		
		if (file.isDirectory())
			return file.listFiles();
		else if (!file.isDirectory()) {
			// For a plain file the listing comes from its parent, so it includes the file itself.
			return file.getParentFile().listFiles();
		}
		return null;
	}

	public static File toRealPath(File parent, String... pathList) {
		if (pathList == null)
			return null;

		File real = parent;
		for (String path : pathList) {
			// Each segment is resolved against the previous result, and with no segments the
			// parent is returned unchanged.
			real = findChildFile(real, path);
		}

		return real;
	}
}
