/*
 * Builds one shared options object; imageOptions stays null until initOptions runs, and calling it
 * again replaces the object.
 */
package com.hh.welfares.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options shared by every image the app loads; initOptions must run before they are used.
 */
public class ImageLoadUtils {

    public static DisplayImageOptions imageOptions;

    public static void initOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; considerExifParams applies
        // the photo's EXIF orientation.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
