/*
 * Collects a new payment password, plus the old one when the intent extra "type" is 1, checks it
 * locally and sends it with RequestUtils.rest. The reply comes back as a RequestCompleteEvent on
 * the EventBus. onCreate reads type before initToolBar, because the title and the old-password row
 * depend on it. submit shows one toast and returns at the first failed check. onEvent picks its
 * reply by request constant and closes the screen only on success, and onDestroy unregisters.
 */
package com.hh.welfares;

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
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwdActivity extends AppCompatActivity implements View.OnClickListener{
    EditText et_newpwd;
    EditText et_oldpwd;
    EditText et_comfirpwd;
    Button btn_login;

    private Toolbar toolbar;
    //0:表示要设置支付密码 1：表示要修改密码
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd);
        // Unregistered in onDestroy, so replies reach this screen only while it exists.
        EventBus.getDefault().register(this);
        type = getIntent().getIntExtra("type",0);
        if(type == 1)
            findViewById(R.id.lyt_oldpwd).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.lyt_oldpwd).setVisibility(View.GONE);
        initToolBar();
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
        et_comfirpwd = (EditText) findViewById(R.id.et_comfirpwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    void initToolBar(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(type == 0)
            toolbar.setTitle("设置支付密码");
        else
            toolbar.setTitle("修改支付密码");
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Replaces the grey icon set above; the navigation listener set in between stays.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));

        // setStatusBarColor exists only from API 21. It needs the translucent flag cleared and the
        // bar-background flag set to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_login){
            submit();
        }
    }

    void submit(){
        // Checked first, so an offline tap shows only the network toast.
        if(!NetworkUtils.checkNet(this)){
            Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
            return;
        }
        String oldpwd = et_oldpwd.getEditableText().toString().trim();
        String newpwd = et_newpwd.getEditableText().toString().trim();
        String comfirpwd = et_comfirpwd.getEditableText().toString().trim();
        String pwdRegex="^[0-9_a-zA-Z]*$";
        Pattern pwdPattern=Pattern.compile(pwdRegex);
        // The matcher reads the untrimmed field, so leading or trailing spaces pass the trimmed
        // length check but fail the pattern.
        Matcher pwdMatcher=pwdPattern.matcher(et_newpwd.getEditableText());
        // The old password is required whenever type is not 0, and the field's own hint is shown
        // as the prompt.
        if(type != 0 && (oldpwd == null || "".equals(oldpwd))){
            T.showShort(this,et_oldpwd.getHint());
            return;
        }
        if(newpwd == null || "".equals(newpwd)){
            T.showShort(this,et_newpwd.getHint());
            return;
        }
        // For example, 5 characters are rejected, 6 to 18 are accepted and 19 are rejected.
        if(newpwd.length()<6 || newpwd.length() > 18){
            T.showShort(this,"请输入6~18位的密码,且只能是字母或数字或下划线组合");
            return;
        }
        if(!pwdMatcher.matches()){
            T.showShort(this,"请输入6~18位的密码,且只能是字母或数字或下划线组合");
            return;
        }
        if(comfirpwd == null || "".equals(comfirpwd)){
            T.showShort(this,et_comfirpwd.getHint());
            return;
        }
        // Both sides are trimmed, so "abc123 " confirms "abc123".
        if(!comfirpwd.equals(newpwd)){
            T.showShort(this,"两次输入的密码不一致!");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", ShopApp.getCurrentUserId());
            params.put("token",ShopApp.getInstance().getCurrentUser().attribute1);
            // When setting a password, old_passwd is still sent, as an empty string.
            if(type == 1)
                params.put("old_passwd",oldpwd);
            else
                params.put("old_passwd","");
            params.put("new_passwd",newpwd);
            // The reply arrives in onEvent tagged with the same constant.
            RequestUtils.rest(1,
                    "https://api.welfare.example/user/updatepaypwd", params,
                    Constants.REQUEST_EVENT_UPDATE_PAYPWD_DATA);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Takes Object, so every posted event arrives here and is filtered by class and by what. MAIN
     * mode runs toasts and finish on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            // Events with a null response are dropped without a message.
            if (evt.response != null) {
                if (evt.what == Constants.REQUEST_EVENT_UPDATE_PAYPWD_DATA) {
                    try {
                        JSONObject json = (JSONObject)evt.response;
                        // A reply without a "success" flag counts as failure and only its "message"
                        // is shown. The flag alone decides; no "result" is needed.
                        if(!json.has("success")){
                            T.showShort(this,json.getString("message"));
                            return;
                        }
                        boolean result = json.getBoolean("success");
                        if(result){
                            if(type == 1)
                                T.showShort(this,"支付密码修改成功！");
                            else
                                T.showShort(this,"支付密码设置成功！");
                            // Closing happens only on success; after a failure the entries stay
                            // for another try.
                            this.finish();
                        }
                        else
                            T.showShort(this,json.getString("message"));
                    } catch (Exception e) {
                        // Covers a failed cast, a missing key or a non-boolean flag.
                        T.showShort(this, "数据出错了");
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
