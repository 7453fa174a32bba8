/*
 * Activity the WeChat SDK opens to deliver a payment result. onCreate and onNewIntent pass the
 * intent to IWXAPI, which calls back onResp. If ActivityManager's top activity is a
 * PayBusinessActivity, the result is shown there as a hint. Otherwise it is posted on EventBus as
 * a RequestCompleteEvent with the errCode wrapped in JSON.
 */
package com.hh.welfares.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.hh.welfares.Constants;
import com.hh.welfares.activity.PayBusinessActivity;
import com.hh.welfares.dialog.HintDialog;
import com.hh.welfares.manager.ActivityManager;
import com.hh.welfares.pay.wx.WxPayUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlaria.request.RequestCompleteEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("fuck=======", "=================================");
    	TextView tv=new TextView(this);
        tv.setText("支付结果");
        setContentView(tv);
    	api = WXAPIFactory.createWXAPI(this, WxPayUtils.APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that getIntent matches the result being handled when this
		// instance is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		// 5: WeChat pay response
		if(resp.getType() == 5){
			
			if(ActivityManager.getInstance().getTopActivity() instanceof PayBusinessActivity){
				
				// Status codes: 0 shows a success hint, -1 shows a retry hint and -2 (user cancel
				// in the WeChat SDK) shows nothing. In every case this activity then finishes.
				if(resp.errCode==0){//成功
					
					ActivityManager.getInstance().getTopActivity().showHint("支付成功", new HintDialog.Callback() {
				
						@Override
						public void onConfirm() {
							// Closes whatever ActivityManager reports as the top activity at the
							// moment the dialog is confirmed.
							ActivityManager.getInstance().getTopActivity().finish();
						}
					});
					
				}else if (resp.errCode == -1){
					
					ActivityManager.getInstance().getTopActivity().showHint("支付失败，请稍候重试");
					
				}else if(resp.errCode == -2){
					
				}
				
				finish();
				
			}else{
				
			try {
				// Subscribers get the errCode in the same JSON response shape as other request
				// events, and evt.what tells them it is a payment result.
				JSONObject jo=new JSONObject();
				jo.put("errCode", resp.errCode);
				RequestCompleteEvent evt=new RequestCompleteEvent();
				evt.what=Constants.REQUEST_EVENT_PAYED_NOTIFY_WELFARES;
				evt.response=jo;
				EventBus.getDefault().post(evt);
				// Runs only if building the JSON succeeded; when put throws, the activity stays
				// open.
				finish();
	        } catch (JSONException jsonEx) {
	        }
			}
			
		}
			
	}
	
}
