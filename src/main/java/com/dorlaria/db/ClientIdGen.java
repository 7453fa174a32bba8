/*
 * Builds string ids for client records by joining a user id, the prefix stored in shared
 * preferences under idPrefix, the current time in milliseconds, an in-process counter and a random
 * number; the saveIdPrefix overloads write that prefix.
 */
package com.dorlaria.db;

import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Random;

public class ClientIdGen {
	
	private static HashMap<String,MpClientKey> keys = new HashMap<String, MpClientKey>();

	private static long seqNo = 1;
	
	public static long MAX_CLIENT_SEQNO = 0;

	public static String KEY_NAME_MPCHATHIS = "MpChatHis";
	
	public static synchronized String genIdByUserAndPrefix(long userId) {
		long prefix = SharedPreferencesUtils.getLong("idPrefix", 0L);

		if (MAX_CLIENT_SEQNO == 0) {
			//初始化
			MAX_CLIENT_SEQNO = System.currentTimeMillis();
		}

		// For user 42, prefix 3 and the first call this gives 42_3_<millis>_1_<1..9999>; seqNo is
		// static, so it starts again at 1 in each new process.
		String tk = userId + "_" + prefix + "_" + System.currentTimeMillis() + "_" + seqNo + "_" + ClientIdGen.getRandomNum();
		seqNo = seqNo + 1;
		MAX_CLIENT_SEQNO = MAX_CLIENT_SEQNO + 1;
		return tk;
	}

	public static void saveIdPrefix(long id) {
		SharedPreferencesUtils.setLong("idPrefix", id);
	}
	public static void saveIdPrefix(Object id) {
		long vid = 0;
		if(id instanceof Integer) {
			vid = (int)id;
		} else {
			vid = (Long)id;
		}

		SharedPreferencesUtils.setLong("idPrefix", vid);
	}

	/**
	 * 获取1到9999之间的随机数
	 * @return
	 */
	public static String getRandomNum() {
		Random random = new Random();
		int num = random.nextInt(9999) + 1;
		return String.valueOf(num);
	}
}
