/*
 * Null-safe emptiness check; a string of spaces counts as not empty.
 */
package com.dorlaria.utils;

public class StringUtils {

	/**
	 * 字符串为null或长度为0
	 */
	public static boolean isNullOrEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
