/*
 * Fixes T to Object; getResult and setResult read and write the same field as getData and setData.
 */
package com.hh.welfares.net.entity;

/**
 * 服务器返回的外层结构 {success, message, code, result}，result保留为JSON对象或数组
 */
public class ServerResult extends Result<Object> {

	public Object getResult() {
		return getData();
	}

	public void setResult(Object result) {
		setData(result);
	}
}
