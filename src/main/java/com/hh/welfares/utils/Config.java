/*
 * Reads this app's own PackageInfo on every call and gives fixed fallback values when the lookup
 * fails.
 */
package com.hh.welfares.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed version of the app and the file name of a downloaded update.
 */
public class Config {

    /**
     * DownloadService joins this name with ModComm.getAPKROOTPATH() for both the download target
     * and the installer.
     */
    public static final String UPDATE_APKNAME = "hhwelfares.apk";

    /**
     * versionCode of the installed app, -1 if it can't be read.
     */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * versionName of the installed app, "" if it can't be read.
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Gives an empty string, not null, so callers can concatenate or compare the result
            // directly.
            return "";
        }
    }
}
