/*
 * Settings screen: initSetting wires the rows and onClick routes taps by view id. The
 * payment-password row takes its label and type from the current user's attribute8 and passes that
 * type to SetPayPwdActivity. The notice and help rows carry a title and a URL in a String[] tag,
 * which normalItemClick opens in BroswerActivity. Logging out asks for confirmation, clears the
 * stored last user id and the current user, then posts a refresh event and closes. This class
 * posts to the EventBus but never registers on it.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hh.welfares.app.ModComm;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.utils.T;
import com.hh.welfares.utils.CheckAppVersion;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.widget.PublicDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    //0:表示要设置支付密码 1：表示要修改密码
    int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        initSetting();
    }

    void initSetting(){
        findViewById(R.id.tv_checkversion).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
        findViewById(R.id.tv_changepwd).setOnClickListener(this);
        TextView tv_changepaypwd = (TextView) findViewById(R.id.tv_changepaypwd);
        MpUsers user = ShopApp.getInstance().getCurrentUser();
        // With no current user, the payment-password row gets no label and no listener.
        if(user != null){
            String payPwdState = user.attribute8;
            // The literal-first equals keeps a null attribute8 from throwing.
            if("0".equals(payPwdState)){
                tv_changepaypwd.setText("修改支付密码");
                type = 1;
            }else{
                tv_changepaypwd.setText("设置支付密码");
                type = 0;
            }
            // The listener reads type at tap time, so it passes the value initSetting stored.
            tv_changepaypwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(SettingActivity.this,SetPayPwdActivity.class);
                    it.putExtra("type",type);
                    startActivity(it);
                }
            });
        }
        TextView tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_notice.setOnClickListener(new normalItemClick());
        // Element 0 is the title and element 1 the URL; normalItemClick reads both by index.
        tv_notice.setTag(new String[]{"通知", "https://m.welfare.example/vuser/notice/"});
        TextView tv_help = (TextView) findViewById(R.id.tv_help);
        tv_help.setOnClickListener(new normalItemClick());
        tv_help.setTag(new String[]{"帮助", "https://m.welfare.example/vuser/provision/"});
    }

    /**
     * Shared by the notice and help rows; each row gets its own instance and reads its own tag.
     */
    class normalItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String[] args = (String[]) v.getTag();
            Intent it = new Intent(SettingActivity.this, BroswerActivity.class);
            // Each cookie value defaults to an empty string when it is not stored.
            it.putExtra("cookie_userid", SharedPreferencesUtils.getString("cookie_userid",""));
            it.putExtra("cookie_username", SharedPreferencesUtils.getString("cookie_username",""));
            it.putExtra("cookie_usertoken", SharedPreferencesUtils.getString("cookie_usertoken",""));
            it.putExtra("title", args[0]);
            it.putExtra("url", args[1]);
            startActivity(it);
        }
    }

    void logOut(){
       new PublicDialog(this,"提示", "确定要退出登录吗？", "是", "否", new PublicDialog.OnClickListener() {
           @Override
           public void onClick(View arg0) {
               // Both the stored id and the in-memory user are cleared before the event is posted.
               SharedPreferencesUtils.setLong("LAST_USER_ID",0L);
               ShopApp.getInstance().setCurrentUser(null);
               //通知刷新页面
               RequestCompleteEvent refevt = new RequestCompleteEvent();
               refevt.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
               EventBus.getDefault().post(refevt);
               SettingActivity.this.finish();
           }
       }, new PublicDialog.OnClickListener() {
           @Override
           public void onClick(View arg0) {
           }
       }).showDialog();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_checkversion){
            ModComm.NeedToReply = true;
            // The new instance is not kept; only its constructor runs here.
            new CheckAppVersion(this);
        }else if(v.getId() == R.id.tv_exit){
            logOut();
        }else if(v.getId() == R.id.tv_about){
            //关于界面
            Intent it = new Intent(this,AboutActivity.class);
            startActivity(it);
        }else if(v.getId() == R.id.tv_changepwd){
            // The stored loginType wins. The current user's attribute3 is only the fallback, and
            // none when nobody is logged in.
            MpUsers user = ShopApp.getInstance().getCurrentUser();
            String loginType = SharedPreferencesUtils.getString("loginType",
                    user == null ? null : user.attribute3);
            // Only "byaccount" opens ForgetPwdActivity with type 1. Any other value, null
            // included, only shows the toast.
            if("byaccount".equals(loginType)) {
                Intent it = new Intent(this, ForgetPwdActivity.class);
                it.putExtra("type", 1);
                startActivity(it);
            }else
            {
                T.showShort(this,"员工账号密码与E网账号同步，请您前往E网账号修改密码。");
            }
        }
    }

    void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("设置");
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SettingActivity.this.finish();
            }
        });
        // Replaces the grey icon set above; the finish listener stays.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }
}
