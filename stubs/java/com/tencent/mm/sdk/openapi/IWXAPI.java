/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: the API object
 * the app calls. See WXAPIFactory for how it answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only four of the SDK's methods exist here.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
