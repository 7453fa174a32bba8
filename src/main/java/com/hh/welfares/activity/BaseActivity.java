/*
 * Base activity that reports its creation and destruction to ActivityManager. It gives subclasses
 * one reusable hint dialog and one reusable loading dialog, each built on first use and kept for
 * the activity's life. The show methods call show() only when the dialog is not already open.
 * cancelLoading dismisses the dialog without discarding it, so later calls reuse the same
 * instance.
 */
package com.hh.welfares.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.dialog.HintDialog;
import com.hh.welfares.manager.ActivityManager;

public class BaseActivity extends AppCompatActivity {

    private Dialog mLoadingDialog = null;

    /**
     * This view is created together with mLoadingDialog and is read only after that dialog exists.
     */
    private View mContentView = null;

    private HintDialog mHintDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().onActivityCreate(this);
    }

    /**
     * 设置提示框
     *
     * @param msg
     */
    public void showHint(String msg) {
        if(mHintDialog == null)
            mHintDialog = new HintDialog(this);

        // Clearing the callback stops one left by the two-argument overload from applying to a
        // plain hint.
        mHintDialog.setCallback(null);
        mHintDialog.setData(msg);
        // If the dialog is already open, only its data and callback change.
        if(!mHintDialog.isShowing())
            mHintDialog.show();
    }

    /**
     * 设置提示框
     *
     * @param msg
     */
    public void showHint(String msg,HintDialog.Callback callback) {
        if(mHintDialog == null)
            mHintDialog = new HintDialog(this);

        mHintDialog.setCallback(callback);
        mHintDialog.setData(msg);
        if(!mHintDialog.isShowing())
            mHintDialog.show();
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        // If the dialog is already showing, the call does nothing.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this);
                mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mContentView = View.inflate(this, R.layout.dialog_progress_wheel, null);
                mLoadingDialog.setContentView(mContentView);
                // The dialog cannot be cancelled, so the back key or an outside tap will not close
                // it. Only cancelLoading does.
                mLoadingDialog.setCancelable(false);
                TextView tt = (TextView) mContentView.findViewById(R.id.txt_title);
                tt.setVisibility(View.GONE);
                TextView tc = (TextView) mContentView.findViewById(R.id.txt_content);
                // This text is written only when the dialog is built. After showLoading(String)
                // has run, this overload shows the last text given.
                tc.setText("努力加载中...");
            }
            mLoadingDialog.show();
        }
    }

    /**
     * 显示加载框
     *
     * @param title 提示内容
     */
    public void showLoading(String title) {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this);
                mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mContentView = View.inflate(this, R.layout.dialog_progress_wheel, null);
                mLoadingDialog.setContentView(mContentView);
                mLoadingDialog.setCancelable(false);
                TextView tt = (TextView) mContentView.findViewById(R.id.txt_title);
                tt.setVisibility(View.GONE);
            }
            // The text is replaced on each call made while the dialog is hidden. A call made while
            // it is showing leaves the text unchanged.
            TextView tc = (TextView) mContentView.findViewById(R.id.txt_content);
            tc.setText(title);
            mLoadingDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    public void cancelLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is told after the framework's own teardown.
        ActivityManager.getInstance().onActivityFinish(this);
    }
}
