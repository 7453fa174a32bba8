/*
 * Shows a short text message. For a BaseActivity context it delegates to showHint and ignores
 * toastTime; otherwise it inflates a custom toast layout, sets the text and shows a Toast for
 * toastTime.
 */
package com.hh.welfares.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hh.welfares.R;
import com.hh.welfares.activity.BaseActivity;

public class CustomerToast {
    public static void makeText(Context context, String content, int toastTime) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showHint(content);
        } else {
            // Inflating with a null parent drops the layout root's layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_customer_toast, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setText(content);

            Toast toast = new Toast(context);

            // toastTime goes straight to setDuration, so it should be a Toast duration constant.
            toast.setDuration(toastTime);
            toast.setView(view);
            toast.show();
        }
    }
}
