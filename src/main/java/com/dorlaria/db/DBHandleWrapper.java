/*
 * Carries one queued database job (payload, optional callback, operation code and priority) and
 * orders jobs by priority first, then by creation sequence.
 */
package com.dorlaria.db;

import java.util.concurrent.atomic.AtomicLong;

public class DBHandleWrapper implements Comparable {
	private static final AtomicLong SEQUENCE = new AtomicLong();

	public Object data;
	public DBHandlerCallback callback;
	public int opType;
	public int proity;
	// Creation order, which breaks ties of equal proity so the queue keeps push order.
	private final long seq = SEQUENCE.getAndIncrement();

	@Override
	public int compareTo(Object another) {
		int result = 0;
		// Any argument that is not a wrapper compares as equal, giving 0.
		if (another instanceof DBHandleWrapper) {
			DBHandleWrapper remote = (DBHandleWrapper) another;
			if (this.proity > remote.proity) {
				result = 1;
			} else if (this.proity < remote.proity) {
				result = -1;
			} else {
				result = Long.compare(this.seq, remote.seq);
			}
		}
		return result;
	}

}
