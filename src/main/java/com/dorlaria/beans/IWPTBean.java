/*
 * Lets a caller read and write a value by property name.
 */
package com.dorlaria.beans;

/**
 * 可按属性名读写字段值的数据对象
 */
public interface IWPTBean {

	Object getValue(String pro);

	void setValue(String pro, Object n);
}
