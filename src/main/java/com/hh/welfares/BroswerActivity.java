/*
 * Reads everything from the starting Intent. The cookies are written before the first loadUrl, so
 * that request already carries them.
 */
package com.hh.welfares;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hh.welfares.activity.BaseActivity;

/**
 * Web page screen: a toolbar showing extra "title" and a WebView loading extra "url". The extras
 * cookie_userid, cookie_username, cookie_usertoken and cookie_fromApp are set for the url first as
 * the cookies userid, username, usertoken and fromApp.
 */
public class BroswerActivity extends BaseActivity {

    private static final String[] COOKIES = {"userid", "username", "usertoken", "fromApp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broswer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A missing title extra leaves the toolbar without a title.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_grey));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        CookieManager cookieManager = CookieManager.getInstance();
        for (String name : COOKIES) {
            String value = getIntent().getStringExtra("cookie_" + name);
            // Only extras that are present are set; an absent one leaves any cookie already stored
            // for the url untouched.
            if (value != null) {
                // Sets one name=value cookie for the url; for example, the extra cookie_userid
                // with value 42 becomes userid=42.
                cookieManager.setCookie(url, name + "=" + value);
            }
        }

        WebView webview = (WebView) findViewById(R.id.webview);
        // Pages may run JavaScript.
        webview.getSettings().setJavaScriptEnabled(true);
        // Followed links stay inside this WebView.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here stops the system from opening it in
                // another app.
                view.loadUrl(url);
                return true;
            }
        });
        webview.loadUrl(url);
    }
}
