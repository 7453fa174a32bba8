/*
 * Collects a whole-number amount and passes it to a Callback when confirm is pressed, while a
 * label shows a balance taken from a GufenInfo. Callers set the callback and call setData before
 * showing it. Cancel dismisses the dialog, but confirm does not, so the callback decides when to
 * close it.
 */
package com.hh.welfares.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.net.entity.GufenInfo;
import com.hh.welfares.utils.FormUtil;

public class GufenDialog extends Dialog{

    private Context mContext = null;

    private EditText et_amount = null;
    private Button btn_confirm = null;
    private Button btn_cancel = null;

    private Callback mCallback = null;

    private TextView tv_amount = null;

    public GufenDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GufenDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected GufenDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        setContentView(R.layout.layout_dialog_gufen);

        et_amount = findViewById(R.id.et_amount);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);
        tv_amount = findViewById(R.id.tv_amount);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, pressing confirm does nothing at all.
                if(mCallback != null){
                    int amount = 0;
                    try {
                        // For example, "15" gives 15, while "1.5", "" or a number beyond int range
                        // throws, so amount stays at its default.
                        amount = Integer.parseInt(et_amount.getText().toString());
                    } catch (NumberFormatException e) {
                        // empty or not a whole number: 0, which the callback refuses
                    }
                    mCallback.onConfirm(amount);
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

    public void setData(GufenInfo gufenInfo){
        // The balance goes through Float.valueOf and FormUtil.formFloat. The empty-string
        // concatenation turns the formatted result into text for the label.
        tv_amount.setText(""+ FormUtil.formFloat(Float.valueOf(gufenInfo.getData().getBalance())));
    }

    public void setCallback(Callback callback){
        this.mCallback = callback;
    }

    public interface Callback{
        void onConfirm(int amount);
    }
}
