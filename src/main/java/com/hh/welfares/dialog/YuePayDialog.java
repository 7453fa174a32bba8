/*
 * Asks for a password to pay a shown amount. setData shows the formatted amount and clears the
 * password field. Confirm passes the typed password to the Callback unless it is empty. Cancel
 * dismisses the dialog, while confirm leaves closing to the callback. Calling setData before each
 * show keeps an earlier entry from carrying over.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hh.welfares.R;
import com.hh.welfares.utils.FormUtil;

public class YuePayDialog extends Dialog{

    private Context mContext = null;

    private EditText et_password = null;
    private Button btn_confirm = null;
    private Button btn_cancel = null;

    private Callback mCallback = null;

    private TextView tv_amount = null;

    public YuePayDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public YuePayDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected YuePayDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        setContentView(R.layout.layout_dialog_yue_pay);

        et_password = findViewById(R.id.et_password);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);
        tv_amount = findViewById(R.id.tv_amount);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, confirm does nothing, not even the empty-password toast.
                if(mCallback != null){
                    // Only a truly empty field is refused, so a password made only of spaces still
                    // reaches the callback.
                    if(TextUtils.isEmpty(et_password.getText().toString())){
                        Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
                    }else{
                        mCallback.onConfirm(et_password.getText().toString());
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData(float amount){
        tv_amount.setText(FormUtil.formFloat(amount));
        // The field is cleared on every setData call, so the user re-enters the password each time
        // the dialog is reused.
        et_password.setText("");
    }

    public void setCallback(Callback callback){
        this.mCallback = callback;
    }

    public interface Callback{
        void onConfirm(String password);
    }
}
