/*
 * Both overloads return at once. The shorter one passes a null handler, and the longer one copies
 * the arguments into a new PayThread and starts it.
 */
package com.hh.welfares.pay.ali;

import android.app.Activity;
import android.os.Handler;

/**
 * 支付宝支付：在后台线程中调起支付，结果以PaySuccessEvent发出
 */
public class AliPayUtils {

	public static void payV2(Activity ctx, int eventCode, long orderId, String orderNo, String subject, String body, double amount, String orderInfo) {
		payV2(ctx, eventCode, orderId, orderNo, subject, body, amount, orderInfo, null);
	}

	/**
	 * orderInfo is the signed order string from the server; the handler, when given, also gets
	 * the result map as message 2.
	 */
	public static void payV2(Activity ctx, int eventCode, long orderId, String orderNo, String subject, String body, double amount, String orderInfo, Handler handler) {
		PayThread t = new PayThread();
		t.ctx = ctx;
		t.orderInfo = orderInfo;
		t.eventCode = eventCode;
		t.orderId = orderId;
		t.mHandler = handler;
		// The fields are set before start(), and Thread.start makes those writes visible to the
		// new thread.
		t.start();
	}
}
