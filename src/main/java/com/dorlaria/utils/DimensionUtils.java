/*
 * Converts dip to whole pixels using the screen density.
 */
package com.dorlaria.utils;

import android.content.Context;

public class DimensionUtils {

	/**
	 * dip转为像素
	 */
	public static int dip2Pixel(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds the result, so 3 dip at density 1.5 gives 4.5 + 0.5,
		// which casts to 5.
		return (int) (dip * scale + 0.5f);
	}
}
