/*
 * One static method that shows a short Toast; call it on a thread that has a Looper.
 */
package com.hh.welfares.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
