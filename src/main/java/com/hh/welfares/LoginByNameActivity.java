/*
 * Logs a staff user in with an account name and password, sending both to the server. The reply is
 * handled through an EventBus subscription held between onCreate and onDestroy. A successful reply
 * becomes an MpUsers set as the current user, a refresh event is posted, the login type is saved
 * and the screen closes. Back and the toolbar's navigation button both return to
 * LoginByAccountActivity, and other links open number login, registration or password recovery.
 */
package com.hh.welfares;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hh.welfares.app.ShopApp;
import com.hh.welfares.utils.T;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginByNameActivity extends AppCompatActivity implements View.OnClickListener {
    EditText et_num;
    EditText et_pwd;
    Button btn_login;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_username_login);

        EventBus.getDefault().register(this);

        initToolBar();

        et_num = (EditText) findViewById(R.id.et_num);
        et_num.requestFocus();
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_other).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    /**
     * super finishes this activity first, then the account-login screen is started, so back lands
     * there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent it = new Intent(this, LoginByAccountActivity.class);
        startActivity(it);
        finish();
    }

    //初始化toolBar
    void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("星联员工--员工账号登录");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon( R.drawable.ic_back_grey);
        // Navigation mirrors onBackPressed: it opens the account-login screen and finishes this
        // one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(LoginByNameActivity.this, LoginByAccountActivity.class);
                startActivity(it);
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
        if (v.getId() == R.id.btn_login) {
            login();
        } else if (v.getId() == R.id.tv_forget) {
            Intent it = new Intent(this, ForgetPwdActivity.class);
            // Recovery type is 0 with no current user and 1 otherwise, as on the account-login
            // screen.
            if (ShopApp.getInstance().getCurrentUser() == null) {
                it.putExtra("type", 0);
            } else {
                it.putExtra("type", 1);
            }
            startActivity(it);
        } else if (v.getId() == R.id.tv_other) {
            Intent it = new Intent(this, LoginByNoActivity.class);
            startActivity(it);
            // Switching to number login finishes this screen.
            finish();
        } else if (v.getId() == R.id.tv_register) {
            Intent it = new Intent(this, UserRegisterActivity.class);
            startActivity(it);
            finish();
        }
    }

    void login() {
        if (!NetworkUtils.checkNet(this)) {
            Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
        } else {
            String usercode = et_num.getEditableText().toString().trim();
            String pwd = et_pwd.getEditableText().toString().trim();
            // An empty name or password shows that field's hint and sends nothing; the name is
            // checked first.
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
                params.put("user_name", usercode);
                params.put("user_password", pwd);
                // Mode 1 request with user_name and user_password. onEvent matches its reply by
                // REQUEST_EVENT_USERLOGIN_BYNAME_DATA.
                RequestUtils.rest(1, "https://api.welfare-shop.example/login/byname", params, Constants.REQUEST_EVENT_USERLOGIN_BYNAME_DATA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) event;
            // Null responses and other request codes are ignored.
            if (evt.response != null) {
                if (evt.what == Constants.REQUEST_EVENT_USERLOGIN_BYNAME_DATA) {
                    try {
                        JSONObject json = (JSONObject) evt.response;
                        // Needs both a result key and success true. A missing success key throws
                        // and falls through to the generic error toast.
                        if (json.has("result") && json.getBoolean("success")) {
                            JSONObject jo = json.getJSONObject("result");
                            MpUsers user = new MpUsers();

                            user.userId = jo.getLong("user_id");
                            user.userName = jo.getString("real_name");
                            user.userCode = jo.getString("user_name");
                            user.nickName = jo.getString("nick_name");
                            user.avatar = jo.getString("user_face");
                            user.attribute1 = jo.getString("token");
                            user.attribute2 = jo.getString("consumption_amount");
                            // Marks this as a name login; the same value is saved as loginType.
                            user.attribute3="byname";
                            // The password kept on the user is the trimmed text of the password
                            // field when the reply arrives.
                            user.password = et_pwd.getEditableText().toString().trim();
                            ShopApp.getInstance().setCurrentUser(user);

                            // Only the refresh event is posted here, without the extra what 0
                            // event that the account-login screen sends.
                            RequestCompleteEvent refevt = new RequestCompleteEvent();
                            refevt.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
                            EventBus.getDefault().post(refevt);

                            SharedPreferencesUtils.setString("loginType", user.attribute3);
                            // The welcome message uses userName, read from real_name.
                            T.showShort(this, "登录成功！" + user.userName + ",欢迎回来");
                            finish();

                        } else {
                            // When login fails, the server's message is shown as it is.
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
        // Stops receiving replies once the activity is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
