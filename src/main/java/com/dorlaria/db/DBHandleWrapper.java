package com.dorlaria.db;

public class DBHandleWrapper implements Comparable {
	public Object data;
	public DBHandlerCallback callback;
	public int opType;
	public int proity;

	@Override
	public int compareTo(Object another) {
		int result = 0;
		if (another instanceof DBHandleWrapper) {
			DBHandleWrapper remote = (DBHandleWrapper) another;
			if (this.proity > remote.proity) {
				result = 1;
			} else if (this.proity < remote.proity) {
				result = -1;
			}
		}
		return result;
	}

}
