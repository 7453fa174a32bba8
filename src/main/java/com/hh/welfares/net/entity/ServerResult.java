package com.hh.welfares.net.entity;

/**
 * 服务器返回的外层结构 {success, message, code, result}，result保留为JSON对象或数组
 */
public class ServerResult {

	private boolean success;
	private String message;
	private String code;
	private Object result;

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

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
