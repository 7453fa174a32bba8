/*
 * Contract for objects that write themselves to bytes and restore from them.
 */
package com.hh.welfares.utils;

public interface Serializable {
	public byte[] serialize();
	public void unserialize(byte[] bts);
}
