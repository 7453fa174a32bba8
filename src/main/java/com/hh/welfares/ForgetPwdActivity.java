/*
 * Serves two password flows on one screen, chosen by the "type" extra: resetting a forgotten
 * password with an SMS code (type 0) or changing it with the old password (type 1). In type 0 the
 * user first requests a code: the phone is validated, the button is disabled behind a 60-second
 * countdown that a Timer drives through a Handler, and the reply supplies the user id kept in
 * userId. submit validates the form and posts the update with that id and either the old password
 * or the code. Replies come back through EventBus on the main thread; a successful change in type
 * 1 also updates the cached current user, and success closes the screen.
 */
package com.hh.welfares;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hh.welfares.app.ShopApp;
import com.hh.welfares.utils.T;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener {
	EditText et_num, et_oldpwd, et_newpwd, et_comfirpwd, et_code;
	TextView btn_code;
	Button btn_login;
	/**
	 * Created per code request and cancelled together when the countdown reaches zero.
	 */
	Timer timer = null;
	MyTask mytask = null;
	/**
	 * Seconds left on the countdown; set back to 60 when it ends.
	 */
	int recLen = 60;
	private Toolbar toolbar;
	int type = 0;
	/**
	 * Sent as user_id on update: the current user in type 1, in type 0 filled only by the
	 * code-request reply and 0 before it.
	 */
	long userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		EventBus.getDefault().register(this);
		type = getIntent().getIntExtra("type", 0);// 0-忘记密码，1-修改密码
		// Type 1 hides the phone and code rows and shows the old-password row; any other value
		// gets the forgot-password layout.
		if (type == 1) {
			findViewById(R.id.lyt_phone).setVisibility(View.GONE);
			findViewById(R.id.lyt_code).setVisibility(View.GONE);
			findViewById(R.id.lyt_oldpwd).setVisibility(View.VISIBLE);
			userId = ShopApp.getCurrentUserId();
		} else {
			findViewById(R.id.lyt_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.lyt_code).setVisibility(View.VISIBLE);
			findViewById(R.id.lyt_oldpwd).setVisibility(View.GONE);
			
		}
		initToolBar();
		et_num = (EditText) findViewById(R.id.et_num);
		et_num.requestFocus();
		et_code = (EditText) findViewById(R.id.et_code);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_comfirpwd = (EditText) findViewById(R.id.et_comfirpwd);
		btn_code = (TextView) findViewById(R.id.btn_code);

		// Only the submit and send-code buttons are wired here.
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_code).setOnClickListener(this);
	}

	void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (type == 0)
			toolbar.setTitle("忘记密码");
		else
			toolbar.setTitle("修改密码");
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back_grey);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Replaces the icon set above; the navigation listener is kept.
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Solid colored status bar
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.jd_red));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			submit();
		} else if (v.getId() == R.id.tv_login1) {
			Intent it = new Intent(this, LoginByNameActivity.class);
			startActivity(it);

		} else if (v.getId() == R.id.tv_login2) {
			Intent it = new Intent(this, LoginByAccountActivity.class);
			startActivity(it);

		} else if (v.getId() == R.id.tv_register) {
			Intent it = new Intent(this, UserRegisterActivity.class);
			startActivity(it);

		} else if (v.getId() == R.id.btn_code) {
			if (!NetworkUtils.checkNet(this)) {
				Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
			} else {
				String phone = et_num.getEditableText().toString().trim();
				// Accepts exactly 11 digits: a 1, then 3 to 9, then nine more digits.
				String telRegex = "[1][3-9]\\d{9}";

				Pattern telPattern = Pattern.compile(telRegex);
				// Matched against the untrimmed text, while the emptiness check below uses the
				// trimmed phone.
				Matcher telMatcher = telPattern.matcher(et_num.getEditableText());

				if (phone == null || "".equals(phone)) {
					T.showShort(ForgetPwdActivity.this, et_num.getHint());
					return;
				}

				if (!telMatcher.matches()) {
					T.showShort(ForgetPwdActivity.this, "请输入正确的手机号");
					return;
				}
				// The countdown starts as soon as the request is issued, whatever its outcome.
				btn_code.setEnabled(false);
				timer = new Timer(true);
				mytask = new MyTask();
				// Ticks at once and then every second; each tick goes through handler so the
				// button is updated on the main thread.
				timer.schedule(mytask, 0, 1000);

				try {
					JSONObject params = new JSONObject();
					params.put("mobile", phone);
					RequestUtils.rest(1, "https://api.shop.example/mobilecode/forget", params, Constants.REQUEST_EVENT_USER_FORGET_PWD_DATA);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void submit() {
		if (!NetworkUtils.checkNet(this)) {
			Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
		} else {
			String phone = et_num.getEditableText().toString().trim();
			String code = et_code.getEditableText().toString().trim();
			String oldpwd = et_oldpwd.getEditableText().toString().trim();
			String newpwd = et_newpwd.getEditableText().toString().trim();
			String comfirpwd = et_comfirpwd.getEditableText().toString().trim();

			// Letters, digits and underscore of any length, empty included; length is checked
			// separately.
			String pwdRegex = "^[0-9_a-zA-Z]*$";

			Pattern pwdPattern = Pattern.compile(pwdRegex);
			Matcher pwdMatcher = pwdPattern.matcher(et_newpwd.getEditableText());

			String telRegex = "[1][3-9]\\d{9}";

			Pattern telPattern = Pattern.compile(telRegex);
			Matcher telMatcher = telPattern.matcher(et_num.getEditableText());

			if (type == 0) {
				// In type 0 the format check runs first, so an empty phone gets the format
				// message, not the hint.
				if (!telMatcher.matches()) {
					T.showShort(ForgetPwdActivity.this, "请输入正确的手机号");
					return;
				}
				if (phone == null || "".equals(phone)) {
					T.showShort(ForgetPwdActivity.this, et_num.getHint());
					return;
				}
				if (code == null || "".equals(code)) {
					T.showShort(ForgetPwdActivity.this, et_code.getHint());
					return;
				}
			} else {
				if (oldpwd == null || "".equals(oldpwd)) {
					T.showShort(ForgetPwdActivity.this, et_oldpwd.getHint());
					return;
				}
			}
			if (newpwd == null || "".equals(newpwd)) {
				T.showShort(ForgetPwdActivity.this, et_newpwd.getHint());
				return;
			}
			// Bounds are inclusive, e.g. 5 characters are rejected and 18 accepted.
			if (newpwd.length() < 6 || newpwd.length() > 18) {
				T.showShort(ForgetPwdActivity.this, "请输入6~18位的密码,且只能是字母或数字或下划线组合");
				return;
			}

			if (!pwdMatcher.matches()) {
				T.showShort(ForgetPwdActivity.this, "请输入6~18位的密码,且只能是字母或数字或下划线组合");
				return;
			}

			if (comfirpwd == null || "".equals(comfirpwd)) {
				T.showShort(ForgetPwdActivity.this, et_comfirpwd.getHint());
				return;
			}
			if (!comfirpwd.equals(newpwd)) {
				T.showShort(ForgetPwdActivity.this, "两次输入的密码不一致!");
				return;
			}
			try {
				JSONObject params = new JSONObject();
				params.put("user_id", userId);
				// Both keys are always sent; the one not used by this flow is an empty string.
				if (type == 1) {
					params.put("old_passwd", oldpwd);
					params.put("vcode", "");
				} else {
					params.put("old_passwd", "");
					params.put("vcode", code);
				}

				params.put("new_passwd", newpwd);
				RequestUtils.rest(1, "https://api.shop.example/user/updatepwd", params, Constants.REQUEST_EVENT_UPDATE_PWD_DATA);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Object event) {
		if (event instanceof RequestCompleteEvent) {
			RequestCompleteEvent evt = (RequestCompleteEvent) event;
			if (evt.response != null) {
				if (evt.what == Constants.REQUEST_EVENT_UPDATE_PWD_DATA) {
					try {
						JSONObject response = (JSONObject) evt.response;
						// Success needs a result key and success true; otherwise the server's
						// message is shown, and any parse failure shows the generic error toast.
						if (response.has("result") && response.getBoolean("success")) {
							if (type == 1) {
								// Keeps the cached current user's password in step with the
								// server.
								MpUsers user = ShopApp.getInstance().getCurrentUser();
								user.password = et_newpwd.getEditableText().toString().trim();
								ShopApp.getInstance().setCurrentUser(user);
							}
							T.showShort(ForgetPwdActivity.this, "密码修改成功！");
							finish();
						} else {
							T.showShort(ForgetPwdActivity.this, response.getString("message"));
						}
					} catch (Exception e) {
						T.showShort(ForgetPwdActivity.this, "数据出错了");
					}
				} else if (evt.what == Constants.REQUEST_EVENT_USER_FORGET_PWD_DATA) {
					try {
						JSONObject response = (JSONObject) evt.response;
						if (response.getBoolean("success")) {
							// The id comes back as a string inside result and is parsed to long
							// for submit.
							userId = Long.valueOf(response.getJSONObject("result").getString("user_id"));
							T.showShort(ForgetPwdActivity.this, "验证码已发送，请注意查收");

						} else {
							T.showShort(ForgetPwdActivity.this, response.getString("message"));
						}
					} catch (Exception e) {
						T.showShort(ForgetPwdActivity.this, "数据出错了");
					}
				}
			}
		}
	}

	class MyTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			// 1 is the only code handleMessage acts on.
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The first tick turns 60 into 59; after 60 ticks the label shows 0s, and the next
				// tick re-enables the button and stops the timer.
				if (recLen > 0) {
					recLen--;
					btn_code.setText("获取验证码(" + recLen + "s)");
					btn_code.setTextColor(getResources().getColor(R.color.gray));
				} else {
					btn_code.setEnabled(true);
					recLen = 60;
					btn_code.setText("获取验证码");
					btn_code.setTextColor(getResources().getColor(R.color.black));
					mytask.cancel();
					timer.cancel();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
