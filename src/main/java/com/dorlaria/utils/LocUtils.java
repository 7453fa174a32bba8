/*
 * Checks whether device location providers are enabled and opens the system location settings
 * screen. The checks use the application context from BaseApp.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.dorlaria.app.BaseApp;

public class LocUtils {
    /**
     * 检测定位(GPS或网络)是否打开
     * @return
     */
    public static boolean isLocEnable() {
        // Either provider being on is enough, so this is true when only network location is
        // enabled.
        LocationManager lm = (LocationManager) BaseApp.getApplicationInstance().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS或网络定位是否开启
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;

    }

    public static boolean isGpsEnable() {
        LocationManager lm = (LocationManager) BaseApp.getApplicationInstance().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * 打开系统定位设置页面
     * @param context
     */
    public static void takeLocSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The flag lets a non-Activity context, such as the application context, start the
        // settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
