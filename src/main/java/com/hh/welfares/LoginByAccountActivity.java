/*
 * Logs a user in with a mobile number and an SMS verification code. Tapping the code button sends
 * the number to the server and starts a 60-second countdown that keeps the button disabled. A
 * TimerTask ticks once a second on a background thread and posts to a main-thread Handler, which
 * updates the label. login sends the number and code, and onEvent, registered on EventBus for the
 * activity's lifetime, turns a successful reply into the current MpUsers, stores the login type
 * and closes the screen. Other links switch to name or number login, registration or password
 * recovery.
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
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginByAccountActivity extends AppCompatActivity implements View.OnClickListener {
    EditText et_num;
    EditText et_pwd;
    EditText et_code;
    Button btn_login;
    TextView btn_code;
    /**
     * The timer and task exist only while a countdown runs. Both are created on each code request
     * and cancelled when the count passes zero.
     */
    Timer timer = null;
    MyTask mytask = null;
    /**
     * Seconds left on the code button; reset to 60 when the countdown ends.
     */
    int recLen = 60;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_useraccount_login);

        EventBus.getDefault().register(this);

        initToolBar();

        et_num = (EditText) findViewById(R.id.et_num);
        et_num.requestFocus();
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.txt_login_account).setOnClickListener(this);
        findViewById(R.id.txt_login_no).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_code = (TextView) findViewById(R.id.btn_code);
        findViewById(R.id.btn_code).setOnClickListener(this);
    }

    //初始化toolBar
    void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("登录");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The icon set here is replaced by the one set after the listener below. The navigation
        // button just closes the screen.
        toolbar.setNavigationIcon( R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        //状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {//登录
            login();
        } else if (v.getId() == R.id.tv_forget) {//忘记密码

            Intent it = new Intent(this, ForgetPwdActivity.class);
            // The recovery screen gets type 0 when no user is logged in and 1 when one is.
            if (ShopApp.getInstance().getCurrentUser() == null) {
                it.putExtra("type", 0);
            } else {
                it.putExtra("type", 1);
            }
            startActivity(it);
        } else if (v.getId() == R.id.txt_login_account) {//员工账号登陆
            Intent it = new Intent(this, LoginByNameActivity.class);
            startActivity(it);
            // Switching login mode finishes this screen, so back does not return here.
            finish();
        } else if (v.getId() == R.id.txt_login_no) {//员工编号登陆
            Intent it = new Intent(this, LoginByNoActivity.class);
            startActivity(it);
            finish();
        } else if (v.getId() == R.id.tv_register) {//注册
            Intent it = new Intent(this, UserRegisterActivity.class);
            startActivity(it);
            finish();
        } else if (v.getId() == R.id.btn_code) {//获取验证码
            if (!NetworkUtils.checkNet(this)) {
                Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
            } else {
                String usercode = et_num.getEditableText().toString().trim();
                // An empty number shows the field's hint as the toast text, and no countdown or
                // request starts.
                if (usercode == null || "".equals(usercode)) {
                    Toast.makeText(this, et_num.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until the handler counts down past zero and re-enables
                // it.
                btn_code.setEnabled(false);
                // A daemon timer that fires at once and then every 1000 ms. The countdown starts
                // before the request is sent and does not depend on the reply.
                timer = new Timer(true);
                mytask = new MyTask();
                timer.schedule(mytask, 0, 1000);

                try {
                    JSONObject params = new JSONObject();
                    params.put("mobile", usercode);
                    RequestUtils.rest(1, "http://api.welfare-shop.example/mobilecode/loginmob", params, Constants.REQUEST_EVENT_USER_LOGIN_MOBILECODE_DATA);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created in a field initializer on the main thread, so it handles messages there and can
     * change views. For example, the first tick shows 59s at once, and after 60 ticks the label
     * reads 0s. The 61st tick restores the label, colour and 60, and cancels the task and timer,
     * so the button unlocks about 60 seconds after the tap.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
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

    /**
     * Runs on the timer's thread and only posts a what=1 message, leaving all view work to
     * handler.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }

    }

    void login() {
        if (!NetworkUtils.checkNet(this)) {
            Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
        } else {
            String usercode = et_num.getEditableText().toString().trim();
            String code = et_code.getEditableText().toString().trim();
            // Both number and code must be non-empty. The first empty field's hint is shown and
            // nothing is sent.
            if (usercode == null || "".equals(usercode)) {
                T.showShort(this, et_num.getHint());
                return;
            }
            if (code == null || "".equals(code)) {
                T.showShort(this, et_code.getHint());
                return;
            }
            try {
                JSONObject params = new JSONObject();
                params.put("mobile", usercode);
                params.put("vcode", code);
                // Sends mobile and vcode in mode 1. The reply comes back through onEvent under
                // REQUEST_EVENT_USERLOGIN_BYMOBILE_DATA.
                RequestUtils.rest(1, "https://api.welfare-shop.example/login/bymobile", params, Constants.REQUEST_EVENT_USERLOGIN_BYMOBILE_DATA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        // Only non-null responses for the two request codes used here are handled; other events on
        // the bus are ignored.
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) event;
            if (evt.response != null) {
                if (evt.what == Constants.REQUEST_EVENT_USERLOGIN_BYMOBILE_DATA) {
                    try {
                        JSONObject json = (JSONObject) evt.response;
                        // A missing success key makes getBoolean throw. That lands in the catch
                        // below, which shows the generic error toast.
                        if (json.has("result") && json.getBoolean("success")) {
                            JSONObject jo = json.getJSONObject("result");
                            MpUsers user = new MpUsers();

                            // Any missing field throws before setCurrentUser, so a partly built
                            // user is never stored.
                            user.userId = jo.getLong("user_id");
                            user.userName = jo.getString("real_name");
                            user.userCode = jo.getString("user_name");
                            user.nickName = jo.getString("nick_name");
                            user.avatar = jo.getString("user_face");
                            user.attribute1 = jo.getString("token");
                            user.attribute2 = jo.getString("consumption_amount");
                            user.password = et_pwd.getEditableText().toString().trim();
                            // attribute3 records how the user logged in and is also saved as
                            // loginType below.
                            user.attribute3="byaccount";
                            ShopApp.getInstance().setCurrentUser(user);

                            // Two events go out: one asks listeners to refresh user info, and one
                            // with what 0 reaches any listener keyed on that code.
                            RequestCompleteEvent refevt = new RequestCompleteEvent();
                            refevt.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
                            EventBus.getDefault().post(refevt);

                            RequestCompleteEvent event1 = new RequestCompleteEvent();
                            event1.what = 0;
                            EventBus.getDefault().post(event1);
                            SharedPreferencesUtils.setString("loginType", user.attribute3);
                            T.showShort(this, "登录成功！" + user.nickName + ",欢迎回来");
                            // Closes the screen only after the user is stored and both events are
                            // posted.
                            finish();

                        } else {
                            T.showShort(this, json.getString("message"));
                        }
                    } catch (Exception e) {
                        T.showShort(this, "数据出错了");
                    }
                } else if (evt.what == Constants.REQUEST_EVENT_USER_LOGIN_MOBILECODE_DATA) {
                    try {
                        JSONObject json = (JSONObject) evt.response;
                        // Only reports whether the code was sent; on failure the server's message
                        // is shown.
                        if (json.getBoolean("success")) {
                            T.showShort(this, "验证码已发送，请注意查收");
                        } else {
                            T.showShort(this, json.getString("message"));
                        }
                    } catch (Exception e) {
                        T.showShort(this, "数据出错了");
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so late responses are not delivered to a finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
