/*
 * Wraps a styled Dialog around an inflated layout with a title, a read-only text field as content,
 * and left and right buttons. Every constructor funnels into init, where resource ids of 0 and
 * empty strings keep the layout's own default texts. Pressing either button runs its listener and
 * then dismisses; cancelling runs only the right listener. showDialog attaches the layout to the
 * window and displays it.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;

public class PublicDialog {
    private Context mContext;
    private Button leftBT = null, rightBT = null;
    private TextView titleTV = null;
    private EditText contentTV = null;
    private View lineView = null, view = null;

    /**
     * Read at click time rather than captured in init, so setLeftButtonClick and
     * setRightButtonClick can replace them later.
     */
    private  OnClickListener mLeftOl=null, mRightOl=null;
    private Dialog alertDialog = null;
    private LinearLayout content_layout = null;

    /**
     * Becomes true once setContent(View) swaps in a custom view.
     */
    private boolean isCustomContentView = false;

    public PublicDialog(Context context) {
        this(context, 0, 0);
    }

    public PublicDialog(Context context, int titleId, int contentId) {
        this(context, titleId, contentId, 0, 0);
    }

    public PublicDialog(Context context, String title, String content) {
        this(context, title, content, "", "");
    }

    public PublicDialog(Context context, int titleId, int contentId, int leftButtonId, int rightButtonId) {
        this(context, titleId, contentId, leftButtonId, rightButtonId, null, null);
    }

    public PublicDialog(Context context, int titleId, int contentId, int leftButtonId, int rightButtonId,
        final PublicDialog.OnClickListener leftOl, final PublicDialog.OnClickListener rightOl) {
        // An id of 0 maps to an empty string, which init treats as "keep the layout default".
        init(context, titleId != 0 ? context.getString(titleId) : "", contentId != 0 ? context.getString(contentId) : "",
            leftButtonId != 0 ? context.getString(leftButtonId) : "", rightButtonId != 0 ? context.getString(rightButtonId) : "", leftOl,
            rightOl);
    }

    public PublicDialog(Context context, String title, String content, String leftButton, String rightButton) {
        this(context, title, content, leftButton, rightButton, null, null);
    }

    public PublicDialog(Context context, String title, String content, String leftButton, String rightButton, final PublicDialog.OnClickListener leftOl,
        final PublicDialog.OnClickListener rightOl) {
        init(context, title, content, leftButton, rightButton, leftOl, rightOl);
    }

    private void init(Context context, String title, String content, String leftButton, String rightButton,
        final PublicDialog.OnClickListener leftOl, final PublicDialog.OnClickListener rightOl) {
        mContext = context;
        alertDialog = new Dialog(context, R.style.CustomDialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.public_dialog, null);
        leftBT = (Button) view.findViewById(R.id.public_dialog_left_bt);
        rightBT = (Button) view.findViewById(R.id.public_dialog_right_bt);
        titleTV = (TextView) view.findViewById(R.id.public_dialog_title);
        content_layout = (LinearLayout) view.findViewById(R.id.public_dialog_content_layout);
        // init runs from the constructor while this flag is still false, so the built-in field is
        // always looked up here.
        if (!isCustomContentView) {
            contentTV = (EditText) view.findViewById(R.id.public_dialog_content);
            // An empty content string keeps whatever text the layout already gives the field.
            setContent(content.equals("") ? contentTV.getText().toString() : content);
            // Disabled so the content reads as plain text. setContentEnabled can turn editing back
            // on.
            contentTV.setEnabled(false);
        }
        lineView = view.findViewById(R.id.public_dialog_line);
        // The listener runs first and the dialog is dismissed after, so the callback still sees
        // the dialog open.
        leftBT.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (mLeftOl != null)
                    mLeftOl.onClick(v);
                alertDialog.dismiss();
            }
        });
        rightBT.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (mRightOl != null)
                    mRightOl.onClick(v);
                alertDialog.dismiss();
            }
        });

        // cancelling the dialog acts like pressing the right button
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            // There is no dismiss here because cancelling already closes the dialog. The right
            // button view is passed as the source, so one listener can handle both the button and
            // the cancel path.
            public void onCancel(DialogInterface dialog) {
                if (mRightOl != null)
                    mRightOl.onClick(rightBT);

            }
        });
        setTitle(title.equals("") ? titleTV.getText().toString() : title);
        setLeftButton(leftButton.equals("") ? leftBT.getText().toString() : leftButton);
        setRightButton(rightButton.equals("") ? rightBT.getText().toString() : rightButton);
        setLeftButtonClick(leftOl);
        setRightButtonClick(rightOl);
    }

    public void showDialog() {
        // With the right button hidden, the left one takes the middle-button background and the
        // line3 separator is hidden, so it appears as a single button.
        if (rightBT.getVisibility() == View.GONE) {
            leftBT.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_public_middlebtn_bg));
            view.findViewById(R.id.public_dialog_line3).setVisibility(View.GONE);
        }
        // The layout becomes the window content here rather than in init, so showDialog is where
        // the views join the dialog.
        alertDialog.getWindow().setContentView(view);
        alertDialog.show();
    }

    public void dismissDialog() {
        alertDialog.dismiss();
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }
    public void setTitleFontSize(float fontsize){
    	titleTV.setTextSize(fontsize);
    }

    public void setTitle(int stringId) {
        titleTV.setText(stringId);
    }

    /**
     * Same effect as setTitleVisible: hides or shows both the title and the line view together.
     */
    public void setTitle(boolean isVisible) {
        if (!isVisible) {
            titleTV.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);

        } else {
            titleTV.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the text field out of the content area and adds the given view in its place.
     */
    public void setContent(View view) {
        content_layout.removeView(contentTV);
        content_layout.addView(view);
        isCustomContentView = true;
    }

    /**
     * Html.fromHtml turns simple markup into styled text before it is set.
     */
    public void setHTMLContent(String content) {
        this.contentTV.setText(Html.fromHtml(content));
    }

    public void setContent(String content) {
        this.contentTV.setText(content);
    }

    public void setContentMaxLines(int lines) {
        this.contentTV.setMaxLines(lines);
    }

    public void setContent(CharSequence content) {
        contentTV.setText(content);
    }

    public void setContent(int stringId) {
        contentTV.setText(stringId);
    }

    public void setLeftButton(String leftButton) {
        leftBT.setText(leftButton);
    }

    public void setLeftButton(int stringId) {
        leftBT.setText(stringId);
    }

    public void setLeftButtonVisible(boolean isVisible) {
        if (isVisible) {
            leftBT.setVisibility(View.VISIBLE);
        } else {
            leftBT.setVisibility(View.GONE);
        }
    }

    public void setRightButton(String rightButton) {
        rightBT.setText((rightButton));
    }

    public void setRightButton(int stringId) {
        rightBT.setText(stringId);
    }

    public void setRightButtonVisible(boolean isVisible) {
        if (isVisible) {
            rightBT.setVisibility(View.VISIBLE);
        } else {
            rightBT.setVisibility(View.GONE);
        }
    }

    public void setTitleVisible(boolean isVisible) {
        if (isVisible) {
            titleTV.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            titleTV.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    public interface OnClickListener {
        public void onClick(View v);
    }

    public void setLeftButtonClick(final OnClickListener ol) {
        mLeftOl = ol;
    }

    public void setRightButtonClick(final OnClickListener ol) {
        mRightOl = ol;
    }

    /**
     * Cancelling, for instance with the back key, also fires the right-button listener through the
     * cancel listener set in init.
     */
    public void setCancelable(boolean isCancel) {
        if (alertDialog != null) {
            alertDialog.setCancelable(isCancel);
        }
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public Dialog getDialog() {

        return alertDialog;

    }

    /**
     * 设置左边按钮颜色
     * 
     * @param color
     */
    public void setLeftButtonColor(String color) {
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException on text it cannot parse.
        if (leftBT != null)
            leftBT.setTextColor(Color.parseColor(color));
    }

    /**
     * 设置右边按钮颜色
     * 
     * @param color
     */
    public void setRightButtonColor(String color) {
        // Same parsing rules and exception as the left-button colour.
        if (rightBT != null)
            rightBT.setTextColor(Color.parseColor(color));
    }
    /**
     * Passing true lets the user edit the content field, which init disables.
     */
    public void setContentEnabled(boolean isEdit){
    	contentTV.setEnabled(isEdit);
    }

}
