/*
 * Generic reply holder with plain getters and setters. code is a String, and data is typed by T,
 * so callers get it back without casting.
 */
package com.hh.welfares.net.entity;

/**
 * 接口结果：是否成功、提示信息、结果码及解析后的数据
 */
public class Result<T> {

	private boolean success;
	private String message;
	private String code;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
