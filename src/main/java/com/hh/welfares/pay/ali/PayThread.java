/*
 * Runs an Alipay payment on its own thread, because payV2 blocks until the user finishes. It then
 * reports the result twice: as a PaySuccessEvent on the default EventBus, and, when mHandler is
 * set, as a message. ctx, orderInfo, eventCode and orderId must be set before start().
 */
package com.hh.welfares.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.hh.welfares.pay.PaySuccessEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PayThread extends Thread{

	public Activity ctx;
	public String orderInfo;
	public int eventCode;
	public long orderId;
	public Handler mHandler;
	
	public void run() {
		// 构造PayTask 对象

		PayTask   alipay = new PayTask(ctx);
		// 调用支付接口，获取支付结果
		Map<String, String> result =   alipay.payV2(orderInfo, false);
		PaySuccessEvent evt = new PaySuccessEvent();
		evt.what = eventCode;
		evt.orderId = orderId;
		evt.extras = result;
		// Set to 1 whatever the result map holds, so subscribers must read extras to learn the
		// real outcome.
		evt.operateFlag = 1;
		EventBus.getDefault().post(evt);

		if(mHandler != null) {
			// The message has what=2 and carries the raw result map as its obj.
			Message msg = mHandler.obtainMessage(2);
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		// Releases the Activity reference once the payment call has returned.
		ctx = null;
	};
	
}
