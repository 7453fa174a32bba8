package com.dorlaria.request;

/** 
 * @Description 全局路径配置
 */ 
public class UrlConstants
{
	/**
	 * 平台访问地址
	 */
	public static String MP_HOST = "";

	/**
	 * APP下载地址
	 */
	public static String APP_DOWNLOAD_URL = "";
}
