/*
 * Holds the WeChat app id constant and a static pay entry point that takes the API instance, event
 * code, order details, amount and extra JSON.
 */
package com.hh.welfares.pay.wx;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;

public class WxPayUtils {
  public final static String APP_ID = "YOUR_WECHAT_APP_ID";
  private static IWXAPI api;


  public static void pay(Activity ctx, IWXAPI mapi, int eventCode, long orderId, String orderNo, String subject, String body, double amount, JSONObject jo ) throws Exception {
  }
}
