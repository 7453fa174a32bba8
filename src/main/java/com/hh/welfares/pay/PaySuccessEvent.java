/*
 * Event object carrying a payment outcome, an order id and extra result fields to subscribers.
 */
package com.hh.welfares.pay;

import java.util.Map;

public class PaySuccessEvent {
	public int what;
	/**
	 * 支付订单编号
	 */
	public long orderId;
	/**
	 * 操作结果成功或失败
	 */
	public int operateFlag;

	public Map<String, String> extras;
}
