/*
 * Feeds database jobs to a background DBHandleThread through a priority blocking queue of
 * DBHandleWrapper entries; the thread is started in the constructor and given this queue.
 * Producers call push from any thread, and pop blocks until an entry is available.
 */
package com.dorlaria.db;

import java.util.concurrent.PriorityBlockingQueue;

public class DBHandlerQueue {
	 
	public static final int OP_ADD = 1;
	public static final int OP_UPDATE = 2;
	public static final int OP_DELETE = 4;
	public static final int OP_CREATE_OR_UPDATE = 8;
	public static final int OP_CREATE_IF_NOT_EXISTS = 16;
	public static final int OP_DELETE_BEFORE_INSERT = 32;
	/**
	 * Shares the value 32 with OP_DELETE_BEFORE_INSERT, so one bit has both meanings;
	 * DBSyncHandler tells them apart by whether the bit is set alone.
	 */
	public static final int CLERA_TABLE_BEFORE = 32;
	

	PriorityBlockingQueue<Object> queue = new PriorityBlockingQueue<Object>();

	private DBHandleThread handler;

	public DBHandlerQueue() {
		handler = new DBHandleThread(this);
		handler.start();
	}

	/**
	 * Null data is dropped silently. proity is left at 0, so all entries rank equal and are taken
	 * in push order.
	 */
	public void push(int opType, Object data) {
		if (data != null) {
			DBHandleWrapper wrapper = new DBHandleWrapper();
			wrapper.opType = opType;
			wrapper.data = data;
			queue.put(wrapper);
		}
	}

	public void push(int opType, Object data, DBHandlerCallback callback) {
		if (data != null) {
			DBHandleWrapper wrapper = new DBHandleWrapper();
			wrapper.opType = opType;
			wrapper.data = data;
			wrapper.callback = callback;
			queue.put(wrapper);
		}
	}
	 
	/**
	 * Blocks while the queue is empty and returns null if the waiting thread is interrupted.
	 */
	public DBHandleWrapper pop() {
		DBHandleWrapper obj = null;
		try {
			obj = (DBHandleWrapper) queue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
