/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, creating the API
 * object and then registering a fixed app id.
 */
package com.hh.welfares;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 向微信注册
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 将该app注册到微信

        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);

        wxApi.registerApp("YOUR_WX_APP_ID");

    }

}
