/*
 * Holds static fields shared across the app, including the APK directory inside a hidden,
 * package-named folder on the SD card path.
 */
package com.hh.welfares.app;

import com.hh.welfares.utils.FileUtils;
import com.hh.welfares.utils.MpAppAll;
import com.hh.welfares.utils.MpAppHis;
import com.dorlaria.app.BaseApp;

public class ModComm {
    public static MpAppHis appHis = null;
    public static MpAppAll appAll = null;
    public static String integralurl = null;
    public static boolean NeedToReply = false;
    public static String APKROOTPATH = FileUtils.getSdPath() + "/." + BaseApp.getInstance().getPackageName() + "/files/apk/";

    /**
     * Recomputes the path only when the SD card is present; otherwise returns the value computed
     * when the class loaded.
     */
    public static String getAPKROOTPATH() {
        if (FileUtils.isSdDardExist()) {
            APKROOTPATH = FileUtils.getSdPath() + "/." + BaseApp.getInstance().getPackageName() + "/files/apk/";
        }
        return APKROOTPATH;
    }

}
