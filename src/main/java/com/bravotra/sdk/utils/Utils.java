/*
 * Asset reading and script caching for the ad page. LoadResourceFile returns a bundled text file
 * as a string. getBase writes a script into a cache folder and returns that folder's file URL, so
 * the page can load the script by relative name.
 */
package com.bravotra.sdk.utils;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * The text (UTF-8) of a file bundled in the app's assets.
     */
    public static String LoadResourceFile(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The file is read in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The text is decoded only once, at the end, so a multi-byte UTF-8 character split
                // across two chunks still decodes whole.
                return out.toString("UTF-8");
            } finally {
                // The stream is closed whether the read succeeds or fails.
                in.close();
            }
        } catch (IOException e) {
            // A missing asset or a read error becomes an unchecked exception, so callers get no
            // partial text.
            throw new RuntimeException("cannot read " + name, e);
        }
    }

    /**
     * Writes the script to a file of that name in the app's cache folder (Android points
     * java.io.tmpdir there) and returns the folder's file URL, the base against which the page
     * loads the script.
     */
    public static String getBase(String jsContent, String fileName) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "bravotra");
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RuntimeException("cannot create " + dir);
        }
        try {
            // An existing file of the same name is replaced.
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                out.write(jsContent.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot write " + fileName, e);
        }
        // The trailing slash makes relative names resolve inside the folder: the base
        // ".../bravotra/" plus "ad.js" gives ".../bravotra/ad.js".
        return Uri.fromFile(dir).toString() + "/";
    }
}
