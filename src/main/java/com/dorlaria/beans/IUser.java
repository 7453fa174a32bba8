/*
 * Declares the get/set contract that a user object offers for its numeric ID, login account code,
 * display name, avatar and offline push channel ID, each getter paired with a setter of the same
 * type, plus a block of constant key strings.
 */
package com.dorlaria.beans;

/**
 * 用户基类接口
 * 
 */
public interface IUser {

	/**
	 * 获取用户ID
	 * 
	 * @return
	 */
	public long getUserId();

	/**
	 * The ID is a primitive long, so an implementation cannot report "no ID" as null; an unset ID
	 * is whatever its backing field holds, 0 for an uninitialised long field.
	 */
	public void setUserId(long userId);

	/**
	 * 获取用户帐号
	 * 
	 * @return
	 */
	public String getUserCode();

	public void setUserCode(String userCode);

	/**
	 * 获取用户名称
	 * 
	 * @return
	 */
	public String getUserName();

	public void setUserName(String userName);

	/**
	 * 获取用户头像
	 * 
	 * @return
	 */
	public String getAvatar();

	public void setAvatar(String avatar);

	/**
	 * 获取用户离线推送通道Id
	 * 
	 * @return
	 */
	public String getPushChannelId();

	public void setPushChannelId(String pushChannelId);

	/**
	 * Fields in an interface are implicitly public static final, so these String constants are
	 * compile-time constants inlined into each class that reads them; changing one of their values
	 * needs those classes recompiled to take effect.
	 */
	public static final String USER_STORE_KEY_NAME = "LAST_USER_NAME";
	public static final String USER_STORE_KEY_AVATAR = "LAST_USER_AVATAR";
	public static final String USER_STORE_KEY_ID = "LAST_USER_ID";
	public static final String USER_STORE_KEY_ACCOUNT = "LAST_USER_ACCOUNT";
	public static final String USER_STORE_KEY_PWD = "LAST_USER_PWD";
	public static final String USER_STORE_KEY_LOGIN_TYPE = "LAST_LOGIN_TYPE";

	public static final String USER_STORE_KEY_REAL_NAME = "LAST_REAL_NAME";
	public static final String USER_STORE_KEY_NICK_NAME = "LAST_NICK_NAME";

	public static final String USER_STORE_KEY_TOKEN = "LAST_USER_TOKEN";
	public static final String USER_STORE_KEY_TOTAL_CARTS = "LAST_USER_TOTAL_CARTS";
	public static final String USER_STORE_KEY_CONSUMPTION_AMOUNT = "LAST_CONSUMPTION_AMOUNT";
}
