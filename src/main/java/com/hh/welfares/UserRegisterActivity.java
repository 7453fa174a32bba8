/*
 * Runs the registration screen: it collects a mobile number, a password and a verification code.
 * It asks the server for a code, submits the registration through RequestUtils, and handles both
 * replies in one EventBus subscriber that tells them apart by the request constant sent with each
 * call. Asking for a code starts a Timer whose task sends a message every second to the
 * main-thread handler. That handler counts the button label down and re-enables the button when
 * the count runs out. A successful registration stores the returned user in ShopApp, posts a
 * user-info refresh event and opens MainActivity.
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

public class UserRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    EditText et_num,et_pwd,et_code;
    TextView btn_code;
    /**
     * A new timer and task replace these on every code request, and recLen holds the seconds left
     * in the countdown.
     */
    Timer timer = null;
    MyTask mytask = null;
    int recLen = 60;
    private Toolbar toolbar;


    /**
     * The Handler is created without a Looper while the activity is being built, so it binds to
     * that thread's looper and runs handleMessage there. This lets ticks sent from the Timer
     * thread change views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The first tick arrives at once, so starting from 60, ticks 1 to 60 show 59s down
                // to 0s. The 61st tick, about 60 seconds in, takes the else branch.
                if (recLen > 0) {
                    recLen--;
                    btn_code.setText("获取验证码(" + recLen + "s)");
                    btn_code.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    // Resetting recLen to 60 lets the next request count from the start.
                    // Cancelling both the task and the timer stops further ticks and ends the
                    // timer's thread.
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
        setContentView(R.layout.activity_user_register);
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initToolBar();
        et_num = (EditText) findViewById(R.id.et_num);
        et_num.requestFocus();
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_code = (TextView) findViewById(R.id.btn_code);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_code).setOnClickListener(this);

    }

    void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("用户注册");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {  // 左上角，后退按钮
            @Override
            public void onClick(View arg0) {
                UserRegisterActivity.this.finish();
            }
        });
        // This call replaces the icon set above, and the navigation click listener is kept.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));

        // The translucent flag is cleared so that the status bar colour set here is the one shown.
        // This needs API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_register) {
            register();
        } else if (v.getId() == R.id.btn_code) {
            // The network is checked before the countdown starts, so no timer runs when the device
            // is offline.
            if(!NetworkUtils.checkNet(this)){
                Toast.makeText(this,"亲，网络不给力哦",Toast.LENGTH_LONG).show();
                return;
            }
            String usercode = et_num.getEditableText().toString().trim();
            if (usercode == null || "".equals(usercode)) {
                Toast.makeText(this, et_num.getHint(), Toast.LENGTH_SHORT).show();
            } else {
                // Disabling the button stops a second Timer from starting while one runs. Only the
                // handler re-enables it, when the count ends.
                btn_code.setEnabled(false);
                timer = new Timer(true);
                mytask = new MyTask();
                // A delay of 0 and a period of 1000 ms give one tick at once and then one per
                // second. Timer(true) runs on a daemon thread.
                timer.schedule(mytask, 0, 1000);
                try {
                    JSONObject params = new JSONObject();
                    params.put("mobile", usercode);
                    // The countdown has already started and does not wait for this reply. The
                    // reply comes back to onEvent under the MOBILECODE constant.
                    RequestUtils.rest(1, "https://api.welfare.example/mobilecode/register", params, Constants.REQUEST_EVENT_USER_REGISTER_MOBILECODE_DATA);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * It runs on the Timer's thread, so it only sends a message and leaves all view changes to the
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

    /**
     * The checks run in order: network, empty number, number format, empty password, length,
     * characters, empty code. The first one that fails shows its message and stops, and the
     * request is sent only when all of them pass.
     */
    void register() {
        if(!NetworkUtils.checkNet(this)){
            Toast.makeText(this,"亲，网络不给力哦",Toast.LENGTH_LONG).show();
            return;
        }
        String usercode = et_num.getEditableText().toString().trim();
        String pwd = et_pwd.getEditableText().toString().trim();
        String code = et_code.getEditableText().toString().trim();


        if (usercode == null || "".equals(usercode)) {
            Toast.makeText(this, et_num.getHint(), Toast.LENGTH_SHORT).show();
        } else {
            // For example, 13000000000 has 11 digits and a second digit of 3, so it matches.
            // 12000000000 fails on its second digit. trim removes only outer spaces, so an inner
            // space also fails.
            String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9，"\\d{9}"代表后面是可以是0～9的数字，有9位。
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(telRegex);
            java.util.regex.Matcher m = p.matcher(usercode);
            if (!m.matches()) {
                Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
            } else {
                if (pwd == null || "".equals(pwd)) {
                    T.showShort(this, et_pwd.getHint());
                } else {
                    // For example, "abc12" has 5 characters and fails here. "abc-123" passes the
                    // length check but fails isValidatePassword on the '-'. Both cases show the
                    // same message.
                    if (pwd.length() < 6 || pwd.length() > 18) {
                        T.showShort(this, "请输入6~18位的密码,且只能是字母或数字或下划线组合");
                    } else {
                        if (!isValidatePassword(pwd)) {
                            T.showShort(this, "请输入6~18位的密码,且只能是字母或数字或下划线组合");
                        } else {
                            if (code == null || "".equals(code)) {
                                T.showShort(this, et_code.getHint());
                            } else {
                                try {
                                    JSONObject params = new JSONObject();
                                    params.put("mobile", usercode);
                                    params.put("password", pwd);
                                    params.put("vcode", code);
                                    // The reply reaches onEvent under the REGISTER constant.
                                    RequestUtils.rest(1, "https://api.welfare.example/user/register", params, Constants.REQUEST_EVENT_USER_REGISTER_DATA);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Subscribing to Object means every event posted on the default bus arrives here. Delivery on
     * the main thread lets the branches update the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            if (evt.response == null) return;
            if (evt.what == Constants.REQUEST_EVENT_USER_REGISTER_DATA) {
                try {
                    JSONObject json = (JSONObject) evt.response;
                    // Success needs both a "result" key and success set to true. A non-JSONObject
                    // response or a missing key throws and is caught below.
                    if (json.has("result") && json.getBoolean("success")) {
                        JSONObject jo = json.getJSONObject("result");
                        MpUsers user = new MpUsers();
                        user.userId = jo.getLong("user_id");
                        user.userName = jo.getString("user_name");
                        user.nickName = jo.getString("nick_name");
                        user.avatar = jo.getString("user_face");
                        user.attribute1 = jo.getString("token");
                        user.attribute2 = jo.getString("consumption_amount");
                        // The password is read from the field when the reply arrives, not from the
                        // request, so it is whatever the field holds at that moment.
                        user.password = et_pwd.getEditableText().toString().trim();
                        user.attribute3 = "byaccount";
                        ShopApp.getInstance().setCurrentUser(user);

                        T.showShort(this,"恭喜，注册成功");
                        RequestCompleteEvent refevt = new RequestCompleteEvent();
                        refevt.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
                        // The refresh event goes to every subscriber on the default bus before
                        // MainActivity starts and this screen finishes.
                        EventBus.getDefault().post(refevt);
                        Intent it=new Intent(this,MainActivity.class);
                        startActivity(it);
                        UserRegisterActivity.this.finish();
                    }else{
                        //注册失败
                        T.showShort(this,json.getString("message"));
                    }
                } catch (Exception e) {
                    T.showShort(this,"数据出错了");
                }

            }else if (evt.what == Constants.REQUEST_EVENT_USER_REGISTER_MOBILECODE_DATA) {
                try {
                    JSONObject json = (JSONObject) evt.response;
                    if( json.getBoolean("success")) {
                        T.showShort(this,"验证码已发送，请注意查收");
                    }else{
                        //发送验证码失败
                        T.showShort(this,json.getString("message"));
                    }
                } catch (Exception e) {
                    T.showShort(this,"数据出错了");
                }

            }
        }
    }


    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate, so the bus stops delivering events to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The whole string must be 6 to 18 ASCII letters, digits or underscores. For example,
     * "abc_123" returns true and "abc 123" returns false. The pattern is compiled on every call.
     */
    public static boolean isValidatePassword(String tk) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9_]{6,18}$");
        Matcher matcher = pattern.matcher(tk);
        return matcher.matches();
    }
}
