/*
 * Wraps a custom-styled Dialog around an inflated layout with a title, content text and two
 * buttons. The constructor builds the views once. Callers then set texts, button visibility and
 * click listeners through the setters and call showDialog, which installs the layout as the window
 * content. The same Dialog and views are reused across show and dismiss, so anything set earlier
 * persists into later showings.
 */
package com.hh.welfares.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hh.welfares.R;

public class UpdateDialog {

	private Context mContext;
	private Button leftBT = null;
	private Button rightBT = null;
	private TextView titleTV = null;
	private TextView contentTV = null;
	private View view = null;
	/**
	 * Divider between the two buttons; it is shown and hidden together with the right button.
	 */
	private View view_divide_btn = null;
	private Dialog alertDialog = null;

	public UpdateDialog(Context context) {
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		alertDialog = new Dialog(context,R.style.CustomDialogStyle);
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it becomes the dialog's content only in showDialog.
		view = mLayoutInflater.inflate(R.layout.layout_updatedialog, null);
		leftBT = (Button) view.findViewById(R.id.update_dialog_left_bt);
		rightBT = (Button) view.findViewById(R.id.update_dialog_right_bt);
		titleTV = (TextView) view.findViewById(R.id.update_dialog_title);
		contentTV = (TextView) view
				.findViewById(R.id.update_dialog_content);
		view_divide_btn = view.findViewById(R.id.update_dialog_line3);
		
		//按返回键取消时关闭对话框
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Back-press cancel closes the dialog. setCancelable(false) stops this path from
				// running at all.
				alertDialog.dismiss();
			}
		});
		
	}

	public void showDialog() {

		// Button styling is decided here at show time, so setRightButtonVisible must be called
		// before showDialog. With the right button gone, the left one gets the middle-button
		// background.
		if (rightBT.getVisibility()==View.GONE) {
			leftBT.setBackground(mContext.getResources().getDrawable(R.drawable.selector_public_middlebtn_bg));
		}
		alertDialog.show();
		// The inflated layout is put on the window after show(), replacing any default content.
		alertDialog.getWindow().setContentView(view);
	}
	
	public void dismissDialog(){
		alertDialog.dismiss();
	}

	public void setTitle(String title) {
		titleTV.setText(title);
	}

	public void setContent(String content) {
		contentTV.setText(content);
	}
	
	public void setContent(CharSequence content) {
		contentTV.setText(content);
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
		rightBT.setText(rightButton);
	}
	
	public void setRightButton(int stringId) {
		rightBT.setText(stringId);
	}
	
	/**
	 * The divider follows the right button, so hiding it leaves no stray line.
	 */
	public void setRightButtonVisible(boolean isVisible) {
		if (isVisible) {
			rightBT.setVisibility(View.VISIBLE);
			view_divide_btn.setVisibility(View.VISIBLE);
			view_divide_btn.setVisibility(View.VISIBLE);
		} else {
			rightBT.setVisibility(View.GONE);
			view_divide_btn.setVisibility(View.GONE);
		}	
	}

	public void setLeftButtonClick(View.OnClickListener ol) {
		leftBT.setOnClickListener(ol);
	}
	
	public void setRightButtonClick(View.OnClickListener ol) {
		rightBT.setOnClickListener(ol);
	}
	
	/**
	 * The null check is defensive; init always creates the dialog in the constructor.
	 */
	public void setCancelable(boolean isCancel){
		if(alertDialog!=null){
			alertDialog.setCancelable(isCancel);
		}
	}
	
	public boolean isShowing(){
		if (alertDialog!=null) {
			return alertDialog.isShowing();
		}
		return false;
	}
	
	public void setLeftButtonClickable(boolean clickable){
		if (leftBT!=null) {
			leftBT.setClickable(clickable);
		}
	}
}
