/*
 * Restores the last signed-in user from shared preferences on construction and silently signs in
 * again with the saved name and password. The restored user is made ShopApp's current user first,
 * so it stays current when offline or when the request fails. A successful response replaces it
 * with server data and posts a refresh event on the default EventBus. The endpoint follows the
 * saved login type, and a rejected or failed login opens the login screen for that type.
 */
package com.hh.welfares.utils;

import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hh.welfares.Constants;
import com.hh.welfares.LoginByAccountActivity;
import com.hh.welfares.LoginByNameActivity;
import com.hh.welfares.app.ShopApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
	Context context;
	public LoginUtil(Context mcontext){
		context=mcontext;
		// A saved id of 0 means no stored user, so nothing is restored and no request is sent.
		if(SharedPreferencesUtils.getLong("LAST_USER_ID", 0L) != 0L) {
			MpUsers user = new MpUsers();
			user.userId = SharedPreferencesUtils.getLong("LAST_USER_ID", 0L);
			user.userName = SharedPreferencesUtils.getString("LAST_REAL_NAME", "");
			user.userCode = SharedPreferencesUtils.getString("LAST_USER_NAME", "");
			user.nickName = SharedPreferencesUtils.getString("LAST_NICK_NAME", "");
			user.avatar = SharedPreferencesUtils.getString("LAST_USER_AVATAR", "");
			user.attribute1 = SharedPreferencesUtils.getString("LAST_USER_TOKEN", "");
			user.attribute2 = SharedPreferencesUtils.getString("LAST_CONSUMPTION_AMOUNT", "");
			// attribute3 carries the login type that login() uses to pick the endpoint.
			user.attribute3=SharedPreferencesUtils.getString("LAST_LOGIN_TYPE","");
			user.attribute4 = SharedPreferencesUtils.getString("LAST_USER_TOTAL_CARTS", "");
			user.password=SharedPreferencesUtils.getString("LAST_USER_PWD","");
			ShopApp.getInstance().setCurrentUser(user);
			login(user);
		}
	}
	/**
	 * Opens the login screen for loginType; FLAG_ACTIVITY_NEW_TASK lets the start work from a
	 * non-Activity context such as the application.
	 */
	void handleError(String loginType){
		Intent it=new Intent();
		if("byaccount".equals(loginType)) {
			 it = new Intent(context, LoginByAccountActivity.class);
		}else if("byname".equals(loginType)) {
			it = new Intent(context, LoginByNameActivity.class);
		}
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(it!=null)
		context.startActivity(it);
	}
	/**
	 * Returns without a request when offline or when the type is null, "byno" or unrecognised;
	 * otherwise it queues an asynchronous POST with user_name and user_password.
	 */
	void login(final MpUsers user){
		if(NetworkUtils.checkNet(context) == false)
			return;
		if(user.attribute3==null)
			return;
		if("byno".equals(user.attribute3)){
			return;
		}
		String url=null;
		final String loginType=user.attribute3;
		if("byaccount".equals(loginType)){
			url="https://api.shop.example/login/byaccount";
		}else if("byname".equals(loginType)){
			url="https://api.shop.example/login/byname";
		}
		if(url==null)
			return;
		try {
			JSONObject params = new JSONObject();
			params.put("user_name",user.userCode);
			params.put("user_password",user.password);

			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Needs both a result object and success true. A missing success
								// or user field throws, which the catch below only prints, so no
								// login screen opens in that case.
								if (response.has("result") && response.getBoolean("success")) {
									JSONObject jo=response.getJSONObject("result");
									// Fields absent from the response, such as password and
									// attribute4, stay unset on the new current user.
									MpUsers user=new MpUsers();
									user.userId=jo.getLong("user_id");
									user.userName=jo.getString("real_name");
									user.userCode=jo.getString("user_name");
									user.nickName=jo.getString("nick_name");
									user.avatar=jo.getString("user_face");
									user.attribute1=jo.getString("token");
									user.attribute2=jo.getString("consumption_amount");
									user.attribute3=loginType;
									ShopApp.getInstance().setCurrentUser(user);
									RequestCompleteEvent refevt = new RequestCompleteEvent();
									refevt.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
									EventBus.getDefault().post(refevt);
								}else{
									handleError(loginType);
								}
							} catch (Exception e) {
								System.out.print("数据出错了");
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handleError(loginType);
				}
			});
			// Uses a 10 s timeout and one retry; Volley's multiplier of 1.0 doubles the timeout,
			// so the retry waits 20 s before the error listener runs.
			req.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
			ShopApp.getApplicationInstance().getHttpManager().add(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
