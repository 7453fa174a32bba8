/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): no WeChat app or pay service exists here.
 * The stand-in counts as installed; a pay request (PayReq) is answered the way WeChat answers,
 * by starting the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent gives the handler a
 * pay response (type 5). The answer is "unpaid" (errCode -2, cancelled) unless a test has called
 * setPayAnswer with another code. Registrations (registerApp) are kept in the order they came.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_pay_err_code";
    private static int payAnswer = -2;
    private static final List<String> registered = new CopyOnWriteArrayList<String>();

    /** For tests only: the errCode the next pay responses carry (0 paid, -1 failed, -2 cancelled). */
    public static void setPayAnswer(int errCode) {
        payAnswer = errCode;
    }

    /** For tests only: the app ids registered so far, oldest first. */
    public static List<String> registeredAppIds() {
        return registered;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        // The appId given here is not used; only registerApp records one.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registered.add(String.valueOf(id));
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here; the SDK checks whether WeChat is installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq))
                    return false;
                Intent in = new Intent();
                // Starts the pay result screen at once with the preset errCode; WeChat starts it
                // only after the user pays or leaves.
                in.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra(EXTRA_ERR_CODE, payAnswer);
                context.startActivity(in);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
                    return false;
                BaseResp resp = new BaseResp(5);
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
