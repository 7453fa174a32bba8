/*
 * Response entity wrapping a single Version object, null until set.
 */
package com.hh.welfares.net.entity;

public class AppInfo {
	
	private Version version = null;

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

}
