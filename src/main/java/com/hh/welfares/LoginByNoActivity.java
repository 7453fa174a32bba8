/*
 * Signs a user in by employee number plus a code, and runs a 60-second countdown before the code
 * button can be used again. Clicks on the code button and the login button check the fields, then
 * send JSON requests through RequestUtils. Replies arrive later on the EventBus as
 * RequestCompleteEvent objects, and onEvent tells them apart by their what constant. A Timer
 * thread posts tick messages to a main-thread Handler, which alone changes recLen and the code
 * button, so timer, mytask and recLen are shared between the click handler and the Handler. The
 * activity must stay registered on the bus from onCreate until onDestroy to receive replies.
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

/**
 * 员工编号登录
 */
public class LoginByNoActivity extends AppCompatActivity implements View.OnClickListener {

    EditText et_num, et_pwd;
    Button btn_login;
    TextView btn_code;
    private Toolbar toolbar;

    /**
     * Created anew on each code request and cancelled by the Handler once the countdown ends; null
     * until the first request.
     */
    Timer timer = null;
    MyTask mytask = null;
    /**
     * Seconds left before the code button is enabled again; 60 is both its start and the value it
     * is reset to.
     */
    int recLen = 60;

    /**
     * Runs on the Timer's background thread, so it only posts a message with what 1 and leaves
     * every view change to the main-thread Handler.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * The task is scheduled at delay 0 with a period of 1000 ms. The first tick turns 60 into 59,
     * so the label reads 59s at once and 0s after 59 more ticks. The next tick, about a minute
     * after the click, takes the else branch.
     */
    final Handler handler = new Handler() {
        @Override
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_userno_login);
        // Registered before any request can be sent so no reply event is missed; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        initToolBar();

        et_num = ((EditText) this.findViewById(R.id.et_num));
        et_num.requestFocus();
        et_pwd = ((EditText) this.findViewById(R.id.et_pwd));
        btn_code = (TextView) this.findViewById(R.id.btn_code);

        this.findViewById(R.id.btn_login).setOnClickListener(this);
        this.findViewById(R.id.tv_register).setOnClickListener(this);
        this.findViewById(R.id.tv_other).setOnClickListener(this);
        this.findViewById(R.id.btn_code).setOnClickListener(this);
        this.findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    /**
     * The default handling finishes this activity first; the account login screen is then opened
     * in its place, as the toolbar back arrow also does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent it = new Intent(this, LoginByAccountActivity.class);
        this.startActivity(it);
        this.finish();
    }

    void initToolBar() {
        //actionbar设置
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("星河员工--员工编号登录");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(LoginByNoActivity.this, LoginByAccountActivity.class);
                LoginByNoActivity.this.startActivity(it);
                LoginByNoActivity.this.finish();
            }
        });
        // This later call replaces the icon set above, so ic_back_button is the one shown.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        //如果android版本在5.0以上，则修改状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            login();
        } else if (v.getId() == R.id.tv_forget) {
            Intent it = new Intent(this, ForgetPwdActivity.class);
            //如果没有登录，就传参0，否则传参数1
            if (ShopApp.getInstance().getCurrentUser() == null) {
                it.putExtra("type", 0);
            } else {
                it.putExtra("type", 1);
            }
            this.startActivity(it);
        } else if (v.getId() == R.id.tv_other) {
            Intent it = new Intent(this, LoginByNameActivity.class);
            this.startActivity(it);
            this.finish();
        } else if (v.getId() == R.id.tv_register) {
            Intent it = new Intent(this, UserRegisterActivity.class);
            this.startActivity(it);
            this.finish();
        } else if (v.getId() == R.id.btn_code) {
            // The countdown only starts after both the network check and the non-empty number
            // check pass, so a rejected click leaves the button enabled.
            if (!NetworkUtils.checkNet(this)) {
                Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
                return;
            }
            String usercode = et_num.getEditableText().toString().trim();
            if (usercode == null || "".equals(usercode)) {
                Toast.makeText(this, et_num.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabling the button for the countdown stops a second Timer being started while one
            // is running; only the Handler re-enables it, when recLen runs out.
            btn_code.setEnabled(false);
            timer = new Timer(true);
            mytask = new MyTask();
            timer.schedule(mytask, 0, 1000);
            try {
                JSONObject params = new JSONObject();
                params.put("user_no", usercode);
                //发送请求
                RequestUtils.rest(1, "https://api.benefit.example/mobilecode/login", params, Constants.REQUEST_EVENT_USERLOGIN_GET_MOBILECODE_DATA);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends user_no and user_code tagged REQUEST_EVENT_USERLOGIN_BYNO_DATA; the result is handled
     * later in onEvent, not here. Fields are trimmed, so input of only spaces counts as empty and
     * shows that field's hint.
     */
    void login() {
        if (!NetworkUtils.checkNet(this)) {
            Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
            return;
        }
        String usercode = et_num.getEditableText().toString().trim();
        String pwd = et_pwd.getEditableText().toString().trim();
        if (usercode == null || "".equals(usercode)) {
            T.showShort(this, et_num.getHint());
            return;
        }
        if (pwd == null || "".equals(pwd)) {
            T.showShort(this, et_pwd.getHint());
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("user_no", usercode);
            params.put("user_code", pwd);
            //发送请求
            RequestUtils.rest(1, "https://api.benefit.example/login/byno", params, Constants.REQUEST_EVENT_USERLOGIN_BYNO_DATA);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //相应网络请求
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        // Subscribes to every posted Object on the main thread, so events that are not
        // RequestCompleteEvent, or that have a null response, fall through untouched.
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            if (evt.response != null) {
                if (evt.what == Constants.REQUEST_EVENT_USERLOGIN_BYNO_DATA) {
                    try {
                        JSONObject json = (JSONObject) evt.response;
                        // A reply without success, or a response that is not a JSONObject, throws
                        // and lands in the catch with the generic error toast. A false success, or
                        // a missing result, shows the server's message instead.
                        if (json.has("result") && json.getBoolean("success")) {
                            JSONObject jo = json.getJSONObject("result");
                            //将获取的MpUsers赋值
                            MpUsers user = new MpUsers();
                            user.userId = jo.getLong("user_id");
                            user.userName = jo.getString("real_name");
                            user.userCode = jo.getString("user_name");
                            user.nickName = jo.getString("nick_name");
                            user.avatar = jo.getString("user_face");
                            user.attribute1 = jo.getString("token");
                            user.attribute2 = jo.getString("consumption_amount");
                            // The password is read from the field when the reply arrives, not
                            // taken from the request that was sent.
                            user.password = et_pwd.getEditableText().toString().trim();
                            user.attribute3 = "byno";
                            //保存当前用户，并发送刷新事件
                            ShopApp.getInstance().setCurrentUser(user);
                            // Posted only after the new user is stored in ShopApp, so subscribers
                            // handling the refresh tag see the signed-in user.
                            RequestCompleteEvent refevt = new RequestCompleteEvent();
                            refevt.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
                            EventBus.getDefault().post(refevt);

                            // Records byno as the login method in shared preferences, matching
                            // attribute3 above.
                            SharedPreferencesUtils.setString("loginType", user.attribute3);

                            T.showShort(this, "登录成功！" + user.userName + ",欢迎回来");
                            this.finish();
                        } else {
                            T.showShort(this, json.getString("message"));
                        }
                    } catch (Exception e) {
                        T.showShort(this, "数据出错了");
                    }
                } else if (evt.what == Constants.REQUEST_EVENT_USERLOGIN_GET_MOBILECODE_DATA) {
                    try {
                        JSONObject json = (JSONObject) evt.response;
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

    /**
     * Pairs with the register in onCreate; without it the bus would keep a reference to this
     * finished activity and keep delivering replies to it.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
