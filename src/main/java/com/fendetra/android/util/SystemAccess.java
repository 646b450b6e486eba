package com.fendetra.android.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * Finds storage mount points by reading /proc/mounts and the platform external storage state.
 */
public class SystemAccess {
	public static final int SA_PERMISSION_READ = 0x01;
	public static final int SA_PERMISSION_WRITE = 0x02;
	public static final int SA_PERMISSION_EXCUTE = 0x04;
	public static final int SA_PERMISSION_DELETE = 0x08;

	/**
	 * Handles both "device on /path" and "device /path" line layouts; a mount that is not readable
	 * and writable gives null.
	 */
	private static String parseMountPath(String mountLine) {
		String[] splitLine = mountLine.split(" ");
		if (splitLine[2].startsWith("/") && splitLine[1].compareToIgnoreCase("on") == 0) {
			File mount = new File(splitLine[2]);
			if (mount.exists() && mount.canRead() && mount.canWrite()) {
				return splitLine[2];
			}
		} else if (splitLine[1].startsWith("/")) {
			File mount = new File(splitLine[1]);
			if (mount.exists() && mount.canRead() && mount.canWrite()) {
				return splitLine[1];
			}
		}

		return null;
	}

	/**
	 * Collects the accessible mount points of the read-write vfat entries in
	 * the given /proc/mounts content.
	 */	
	@Deprecated
	private static HashSet<String> parseVfatMounts(String mountsFileContent) {
		HashSet<String> vfatMounts = new HashSet<String>();
		for (String mountLine : mountsFileContent.split("\n")) {
			// A plain substring test for "rw" also matches other fields that contain those
			// letters.
			if (mountLine.contains("rw") && mountLine.contains(" vfat ")) {
				vfatMounts.add(parseMountPath(mountLine));
			}
		}

		return vfatMounts;
	}

	private static byte[] readFileBytes(String filePath) throws IOException {
		File file = new File(filePath);
		if (!file.exists() || !file.canRead()) {
			return null;
		}

		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		try {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read;
			while ((read = dis.read(buffer)) > -1) {
				baos.write(buffer, 0, read);
			}

			return baos.toByteArray();
		} finally {
			dis.close();
		}
	}

	public static byte[] runSystemCommand(String command) throws IOException, InterruptedException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The command is split at white space into the program and its arguments, and no shell
		// runs it. Output is read before waitFor, so a process that fills its pipe does not block.
		Process process = new ProcessBuilder(command.trim().split("\\s+")).start();

		InputStream is = process.getInputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = is.read(buffer)) != -1) {
			baos.write(buffer, 0, read);
		}
		process.waitFor();
		process.destroy();
		is.close();
		baos.close();

		return baos.toByteArray();
	}

	public static String findExternalStoragePath() {

		String[] storagePaths = findStoragePaths();
		HashSet<String> onlyExtStorage = new HashSet<String>();

		for (String path : storagePaths) {

			// The primary external storage path is excluded so only secondary storage remains.
			if (path.compareTo(Environment.getExternalStorageDirectory()
					.getAbsolutePath()) != 0) {

				onlyExtStorage.add(path);
			}
		}

		if (onlyExtStorage.isEmpty()) {
			return null;
		}

		// HashSet order is unspecified, so with several candidates the chosen one is arbitrary.
		return (String) onlyExtStorage.toArray()[0];
	}

	/**
	 * Find locations of available storage on the device
	 * 
	 * @return Array of String paths to found storage including internal storage
	 */
	public static String[] findStoragePaths() {
		HashSet<String> expandedStorageMounts = new HashSet<String>();

		try {
			String mouintsFileContent = new String(readFileBytes("/proc/mounts"));
			expandedStorageMounts.addAll(parseVfatMounts(mouintsFileContent));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// remove null object to avoid NullPointerException.
		expandedStorageMounts.remove(null);

		HashSet<String> asecPaths = new HashSet<String>();
		for (String mountsPath : expandedStorageMounts) {
			// Mount paths containing "asec" are dropped.
			if (mountsPath != null && mountsPath.contains("asec")) {
				asecPaths.add(mountsPath);
			}
		}

		expandedStorageMounts.removeAll(asecPaths);

		if (Environment.getExternalStorageState().compareTo(
				Environment.MEDIA_MOUNTED) == 0) {
			expandedStorageMounts.add(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}

		return expandedStorageMounts.toArray(new String[0]);
	}
}
