/*
 * User account entity with two float balances and a string flag for the pay password, each reached
 * through plain getters and setters.
 */
package com.hh.welfares.net.entity;

public class User {

	/**
	 * Being floats, both amounts are rounded, and they default to 0 when never set.
	 */
	private float user_amount;
	private float user_account;
	// 是否设置了支付密码
	private String paypwd_isempty = null;

	public float getUser_amount() {
		return user_amount;
	}

	public void setUser_amount(float aUser_amount) {
		user_amount = aUser_amount;
	}

	public float getUser_account() {
		return user_account;
	}

	public void setUser_account(float user_account) {
		this.user_account = user_account;
	}

	/**
	 * @return the paypwd_isempty
	 */
	public String getPaypwd_isempty() {
		return paypwd_isempty;
	}

	/**
	 * @param paypwd_isempty the paypwd_isempty to set
	 */
	public void setPaypwd_isempty(String paypwd_isempty) {
		this.paypwd_isempty = paypwd_isempty;
	}

}
