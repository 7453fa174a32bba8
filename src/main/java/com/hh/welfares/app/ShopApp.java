/*
 * Application subclass that, on startup, records itself as the static instance and creates one
 * Volley request queue for the app. It also copies the screen's density and size, in pixels and
 * dip, into DisplayUtil's static fields. showRegiest opens one of three login screens, chosen by
 * the login type last saved in shared preferences.
 */
package com.hh.welfares.app;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hh.welfares.LoginByAccountActivity;
import com.hh.welfares.LoginByNameActivity;
import com.hh.welfares.LoginByNoActivity;
import com.uuzuche.lib_zxing.DisplayUtil;
import com.dorlaria.app.BaseApp;
import com.dorlaria.utils.SharedPreferencesUtils;

public class ShopApp extends BaseApp {
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    protected static ShopApp instance;
    private RequestQueue httpManager;

    @Override
    public RequestQueue getHttpManager() {
        return httpManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created once here and returned by getHttpManager, so every caller shares a single queue.
        httpManager = createHttpManager();
        initDisplayOpinion();
    }
    private void initDisplayOpinion() {
        // 初始化屏幕宽高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayUtil.density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenhightPx = dm.heightPixels;
        // The dip sizes are derived from the same pixel counts through DisplayUtil.px2dip.
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(getApplicationContext(), dm.widthPixels);
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(getApplicationContext(), dm.heightPixels);
    }

    @Override
    public RequestQueue createHttpManager() {
        return Volley.newRequestQueue(getApplicationContext());
    }

    public static ShopApp getInstance() {
        return instance;
    }

    /**
     * 打开登陆界面
     */
    public static void showRegiest(Context context) {
        Intent it = null;
        // Falls back to byaccount when no type is stored; a stored value other than the three
        // known names leaves the intent null, and nothing is started.
        String loginType = SharedPreferencesUtils.getString("LAST_LOGIN_TYPE", "byaccount");

        if (loginType.equals("byname")) {
            it = new Intent(context, LoginByNameActivity.class);
        } else if (loginType.equals("byno")) {
            it = new Intent(context, LoginByNoActivity.class);
        } else if (loginType.equals("byaccount")) {
            // 账号登陆
            it = new Intent(context, LoginByAccountActivity.class);
        }

        if (it != null) {
            // Required because context may not be an Activity, and starting an activity from a
            // non-Activity context needs a new task flag.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
