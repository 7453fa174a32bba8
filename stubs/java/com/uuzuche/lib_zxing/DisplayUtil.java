/*
 * Stand-in for the QR-scanner library's DisplayUtil (com.uuzuche.lib_zxing), which no registry
 * serves: the screen metrics the app caches at start, and px2dip.
 */
package com.uuzuche.lib_zxing;

import android.content.Context;

public class DisplayUtil {

    public static float density;
    public static int densityDPI;
    public static int screenWidthPx;
    public static int screenhightPx;
    public static int screenWidthDip;
    public static int screenHightDip;

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
