/*
 * Three-button dialog on a styled Dialog, with a layout that init inflates. init must run before
 * showDialog, which otherwise has no dialog to show. The setters only touch views that init has
 * found, so they do nothing if called earlier. No button closes the dialog by itself; each click
 * listener has to call dismiss when the dialog should close.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlaria.R;

public class YesNoCancelDialog {
    private Dialog alertDialog = null;
    private View view = null;
    private Button leftBT = null;
    private Button rightBT = null;
    private Button centerBT = null;
    private TextView titleTV = null;
    private TextView contentTV = null;

    /**
     * Calling this again builds a new dialog and new views, dropping texts and listeners set on
     * the old ones.
     */
    public void init(Context context) {
        alertDialog = new Dialog(context, R.style.CustomDialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.yes_no_cancel_dialog, null);
        leftBT = (Button) view.findViewById(R.id.public_dialog_left_bt);
        rightBT = (Button) view.findViewById(R.id.public_dialog_right_bt);
        centerBT = (Button) view.findViewById(R.id.public_dialog_center_bt);
        titleTV = (TextView) view.findViewById(R.id.public_dialog_title);
        contentTV = (TextView) view.findViewById(R.id.public_dialog_content);
    }

    public void showDialog() {
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
    }

    public void setTitle(String title) {
        if (titleTV != null) {
            titleTV.setText(title);
        }
    }

    public void setDesc(String desc) {
        if (contentTV != null) {
            contentTV.setText(desc);
        }
    }

    /**
     * Replaces any earlier listener. Passing null leaves the button with no click action.
     */
    public void setLeftButtonClick(View.OnClickListener onclick) {
        if (leftBT != null) {
            leftBT.setOnClickListener(onclick);
        }
    }

    public void setRightButtonClick(View.OnClickListener onclick) {
        if (rightBT != null) {
            rightBT.setOnClickListener(onclick);
        }
    }

    public void setCenterButtonClick(View.OnClickListener onclick) {
        if (centerBT != null) {
            centerBT.setOnClickListener(onclick);
        }
    }

    public void setLeftButtonText(String txt) {
        if (leftBT != null) {
            leftBT.setText(txt);
        }
    }

    public void setRightButtonText(String txt) {
        if (rightBT != null) {
            rightBT.setText(txt);
        }
    }

    public void setCenterButtonText(String txt) {
        if (centerBT != null) {
            centerBT.setText(txt);
        }
    }

    /**
     * Does nothing before init. Dismissing a dialog that is not showing has no effect.
     */
    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
