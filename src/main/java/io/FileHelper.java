package io;

import java.io.File;
import java.nio.charset.StandardCharsets;

import app.crypto.FileIo;

/** The passcode files of ccia's passcode screen: one file per passcode in the passcode folder. */
public final class FileHelper {
    public static synchronized boolean writeFile(String dir, String name, String data) {
        if (dir == null || name == null || data == null) return false;
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) return false;
        File file = new File(folder, name);
        FileIo.writeBytes(file, data.getBytes(StandardCharsets.UTF_8));
        return file.exists();
    }

    /** The text of the file, or of the first file when path is a folder; null when there is none. */
    public static synchronized String readFile(String path) {
        if (path == null) return null;
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) return null;
            file = files[0];
        }
        byte[] data = file.exists() ? FileIo.readBytes(file) : null;
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static File[] listFiles(String dir) {
        return dir == null ? null : new File(dir).listFiles();
    }

    public static String readStoredId(String path) {
        return readFile(path);
    }
}
