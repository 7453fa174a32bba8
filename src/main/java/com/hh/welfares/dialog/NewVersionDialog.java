/*
 * Presents an available app update. setData fills in the version name, shows or hides the
 * description block, and hides the cancel button when the update is forced. Both buttons only
 * forward to a Callback, and the dialog cannot be cancelled, so the callback owner must call
 * dismiss itself. UpdateManager creates the dialog, sets the callback and data, then shows it.
 */
package com.hh.welfares.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.net.entity.AppInfo;

public class NewVersionDialog extends Dialog{

    private Context mContext = null;

    private Button btn_confirm = null;
    private Button btn_cancel = null;

    private Callback mCallback = null;

    private TextView tv_version = null;
    private TextView tv_version_desc = null;
    private LinearLayout ll_version_desc = null;
    private View v_line_bottom = null;

    public NewVersionDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NewVersionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected NewVersionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        setContentView(R.layout.layout_dialog_new_version);
        // Back presses cannot close the dialog, so a forced update can only be left through the
        // confirm button.
        setCancelable(false);

        tv_version = findViewById(R.id.tv_version);
        tv_version_desc = findViewById(R.id.tv_version_desc);
        ll_version_desc = findViewById(R.id.ll_version_desc);
        v_line_bottom = findViewById(R.id.v_line_bottom);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, neither button does anything, and the dialog cannot be closed
                // by the user.
                if(mCallback != null){
                    mCallback.onConfirm();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null){
                    mCallback.onCancel();
                }
            }
        });
    }

    public void setData(AppInfo appInfo){
        tv_version.setText(appInfo.getVersion().getVersionName());
        // TextUtils.isEmpty treats both null and "" as empty, and in that case the whole
        // description container is hidden.
        if(TextUtils.isEmpty(appInfo.getVersion().getDistributeDesc())){
            ll_version_desc.setVisibility(View.GONE);
        }else{
            ll_version_desc.setVisibility(View.VISIBLE);
            tv_version_desc.setText(appInfo.getVersion().getDistributeDesc());
        }

        // Matched case-insensitively, so "Y" and "y" force the update, while anything else, such
        // as "N", keeps cancel available. A null flag throws here.
        if(appInfo.getVersion().getForceUpdate().equalsIgnoreCase("Y")){
            // The divider is hidden together with the cancel button, so a lone confirm button is
            // left.
            v_line_bottom.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        }else{
            // Both views are set back to visible so that a later setData call undoes an earlier
            // forced layout.
            v_line_bottom.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
        }
    }

    public void setCallback(Callback callback){
        this.mCallback = callback;
    }

    public interface Callback{
        void onConfirm();
        void onCancel();
    }
}
