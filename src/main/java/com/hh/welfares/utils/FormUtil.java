/*
 * Formats a Float to two decimals with pattern "0.00", so 2.5f becomes "2.50".
 */
package com.hh.welfares.utils;

import java.text.DecimalFormat;

public class FormUtil {
	public static  String formFloat(Float f){
		DecimalFormat df= new DecimalFormat();
		df.applyPattern("0.00");
		return df.format(f);
	}
}
