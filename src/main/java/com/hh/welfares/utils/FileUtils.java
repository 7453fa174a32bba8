/*
 * The path helpers check the storage state on every call, so their answer follows whether a card
 * is mounted at that moment.
 */
package com.hh.welfares.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SD card paths and raw resource reading.
 */
public class FileUtils {

    public static boolean isSdDardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The SD card root, or null when no card is mounted.
     */
    public static String getSdPath() {
        // The root has no trailing slash, which getImageRootPath relies on when it adds "/.".
        return isSdDardExist() ? com.dorlaria.file.FileUtils.getSdPath() : null;
    }

    /**
     * "<sdPath>/.<package>/image/", or the app cache directory when no card is mounted.
     */
    public static String getImageRootPath(Context context) {
        if (isSdDardExist()) {
            // Example: root R and package com.hh.welfares give R/.com.hh.welfares/image/; the
            // trailing slash lets callers append a file name.
            return getSdPath() + "/." + context.getPackageName() + "/image/";
        }
        return context.getCacheDir().getAbsolutePath() + "/image/";
    }

    /**
     * Reads res/raw/<rawName> as UTF-8 text; null when it can't be read.
     */
    public static String readRawFile(Context context, String rawName) {
        // Gives 0 for an unknown name; openRawResource then throws Resources.NotFoundException
        // outside the try, so that case reaches the caller instead of returning null.
        int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        InputStream in = context.getResources().openRawResource(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decoding once at the end keeps multibyte characters that were split across 1024-byte
            // reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
