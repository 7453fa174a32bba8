/*
 * Holds a request key and its parameter map; since compareTo always returns 0, a PriorityQueue
 * keeps no arrival order among them.
 */
package com.dorlaria.request;

import java.util.HashMap;

/**
 * 排队中的请求：请求编号及参数。队列按优先级排序，所有请求优先级相同
 */
public class RequestWrapper implements Comparable<RequestWrapper> {

	public int requestKey;
	public HashMap<String, Object> params;

	@Override
	public int compareTo(RequestWrapper another) {
		return 0;
	}
}
