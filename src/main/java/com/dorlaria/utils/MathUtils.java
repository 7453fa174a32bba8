package com.dorlaria.utils;

import java.text.NumberFormat;

/**
 * 数字处理工具类
 */
public class MathUtils {

	static NumberFormat nf = NumberFormat.getInstance();
	
	/**
	 * 转换Double到字符串，并指定位数
	 * @param value
	 * @param accuracy 精度，数字后面的小数位数
	 * @return
	 */
	public static String double2string(double value,int accuracy){
		// The shared formatter keeps this limit. (3.14159, 2) gives "3.14".
		nf.setMaximumFractionDigits(accuracy);
		return nf.format(value);
	}
}
