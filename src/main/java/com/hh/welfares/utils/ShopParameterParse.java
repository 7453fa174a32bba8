/*
 * Joins a parameter map into a query string of key=value pairs separated by &, with no encoding.
 */
package com.hh.welfares.utils;

import java.util.HashMap;

public class ShopParameterParse {
	public static String combineUrlParams(
			HashMap<String, String> paramBundle) {
		StringBuffer strBuff = new StringBuffer();
		if ((paramBundle != null) && paramBundle.size() != 0) {
			java.util.Iterator<java.util.Map.Entry<String, String>> iter = paramBundle
					.entrySet().iterator();
			int idx = 0;
			while (iter.hasNext()) {
				java.util.Map.Entry<String, String> entry = iter.next();
				if (idx > 0) {
					strBuff.append("&");
				}
				strBuff.append(entry.getKey().toString())
				.append("=").append(entry.getValue().toString());
				idx++;
			}
			// A null or empty map gives null, which callers use to skip the extra. Pair order
			// follows HashMap iteration, e.g. {a=1, b=2} gives "a=1&b=2" or "b=2&a=1".
			return strBuff.toString();
		} else
			return null;
	}
}
