/*
 * Builds its view in the constructor, so setData can be called any time after construction, before
 * or after show. The confirm handler reads mCallback when clicked, so a later setCallback still
 * applies.
 */
package com.hh.welfares.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hh.welfares.R;

/**
 * Message with one confirm button. Confirm closes the dialog, then tells the callback if one is set.
 */
public class HintDialog extends Dialog {

    private TextView tv_hint = null;
    private Button btn_confirm = null;

    private Callback mCallback = null;

    public HintDialog(@NonNull Context context) {
        super(context);
        // Must come before setContentView, because a window feature can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_hint);

        tv_hint = findViewById(R.id.tv_hint);
        btn_confirm = findViewById(R.id.btn_confirm);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss has already run, so the dialog is closing when onConfirm runs; with no
                // callback set, the button only closes it.
                if (mCallback != null) {
                    mCallback.onConfirm();
                }
            }
        });
    }

    public void setData(String msg) {
        tv_hint.setText(msg);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void onConfirm();
    }
}
