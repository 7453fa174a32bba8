/*
 * Plain holder for version fields, each with a getter and a setter. forceUpdate is a String, not a
 * boolean, so callers compare its text. versionCode is an int, like the value Config.getVerCode
 * returns.
 */
package com.hh.welfares.net.entity;

public class Version {

	private int versionCode;
	private String versionName;
	private String appUrl;
	private String distributeDesc;
	private String forceUpdate;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getDistributeDesc() {
		return distributeDesc;
	}

	public void setDistributeDesc(String distributeDesc) {
		this.distributeDesc = distributeDesc;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
