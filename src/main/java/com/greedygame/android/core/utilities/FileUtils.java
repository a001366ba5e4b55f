/*
 * Static helpers for file paths, existence checks, recursive deletion and URL extensions; the
 * private constructor prevents instances.
 */
package com.greedygame.android.core.utilities;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * The absolute path of the file in the directory, made if missing; null when the directory
     * cannot be made.
     */
    public static String getPath(File dir, String fileName) {
        // Checking isDirectory first matters: mkdirs also returns false for a directory that
        // already exists, and that alone would give null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    public static boolean checkFileExists(String path) {
        // A null or empty path gives false before any File is made; a directory at the path also
        // gives false, because isFile needs a plain file.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Deletes the file, or the directory with all it holds.
     */
    public static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The extension of the URL's last path segment, without the dot ("gif"); empty when it has none.
     */
    public static String getExtension(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
