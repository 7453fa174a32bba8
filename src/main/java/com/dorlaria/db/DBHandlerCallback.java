/*
 * One-method listener that is given an operation type code and that operation's data.
 */
package com.dorlaria.db;

/**
 * 数据库操作完成后的回调
 */
public interface DBHandlerCallback {

	void callback(int opType, Object data);
}
