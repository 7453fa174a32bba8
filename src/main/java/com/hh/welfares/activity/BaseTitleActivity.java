/*
 * Gives subclasses a screen made of a TitleView above a content container. onCreate installs the
 * shared layout, wires the title's button callback and colours the status bar. Subclasses then
 * place their own layout with setContentLayout and set the title with setTitleText. Both of these
 * need onCreate to have run first, because they use the views looked up in init.
 */
package com.hh.welfares.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.hh.welfares.R;
import com.hh.welfares.view.TitleView;

public class BaseTitleActivity extends BaseActivity {

    private TitleView hhtv_title = null;
    private LinearLayout ll_content = null;

    private View layout = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_title);

        init();

        initToolbar();
    }

    private void init() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        hhtv_title = (TitleView) findViewById(R.id.hhtv_title);

        hhtv_title.setCallback(new TitleView.Callback() {
            @Override
            public void onBtnClick(int id) {
                // Button id 0 goes to onBtnBackClick, and any other id is ignored.
                switch (id) {
                    case 0:
                        onBtnBackClick();
                        break;
                }
            }
        });
    }

    /**
     * Subclasses can override this to change what the back button does. By default it finishes the
     * activity.
     */
    protected void onBtnBackClick() {
        finish();
    }

    protected void setContentLayout(int id) {
        // The layout is inflated with no parent, so its layout params are supplied here. Clearing
        // the container first means each call replaces the previous content instead of stacking.
        layout = LayoutInflater.from(this).inflate(id, null);
        ll_content.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_content.addView(layout, params);
    }

    void initToolbar() {
        // The status bar colour can only be set on API 21 and above, and the translucent flag is
        // cleared so the colour shows.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common_red));
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitleText(String title) {
        hhtv_title.setTitle(title);
    }
}
