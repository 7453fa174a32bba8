/*
 * Builds a popup anchored to the bottom of the screen with two tabs, a calendar picker and a
 * clock-style time picker, and passes the chosen date, weekday and time to an
 * OnDateTimeSetListener when the confirm row is tapped. newInstance or initialize stores the year,
 * month, day, hour and minute fields, puts the current date or time in place of 0 or -1, and then
 * inflates and sizes the popup once. The child pickers report back through onCalenderSet and
 * onTimeSet, which update the shared fields and the tab labels. onClick switches the visible tab,
 * or on confirm hands the fields to the callback and dismisses. initialize must run before
 * setDate, setTime, setVibrate, setDateOrTimeFirst or show, because those use views it creates.
 */
package com.dorlaria.widget.datetimepicker.datetimepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.widget.datetimepicker.calenderpicker.CalenderPicker;
import com.dorlaria.widget.datetimepicker.calenderpicker.CustomDate;
import com.dorlaria.widget.datetimepicker.calenderpicker.DateUtil;
import com.dorlaria.widget.datetimepicker.calenderpicker.ViewTools;
import com.dorlaria.widget.datetimepicker.timepicker.RadialPickerLayout;
import com.dorlaria.widget.datetimepicker.timepicker.TimePicker;

public class DateTimePicker implements View.OnClickListener, TimePicker.OnTimeSetListener,
		CalenderPicker.OnCalenderSetListener {

	private Context mContext;
	private PopupWindow mPopupWindow;
	private RelativeLayout rl_sure;
	private TimePicker mTimePicker;
	private View view_time, view_calender;
	private View view_pop;
	private TextView tv_date, tv_time;
	private RelativeLayout rl_tab_date, rl_tab_time;
	private View img_isselect_time, img_isselect_date;
	private CalenderPicker mCalenderPicker;
	/**
	 * The weekday number from DateUtil is used directly as an index into this array, so it must
	 * fall in 0..6.
	 */
	private String[] str_weeks = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Label formed as 星期 plus a weekday name. It is set by initTabDate during initialize and again
	 * by onCalenderSet, and it is passed unchanged to the callback on confirm.
	 */
	private String str_week;
	private String TAG = "DateTimePicker";
	/** 日期时间 */
	private int year = 0, month = 0, day = 0, hour = -1, min = -1, week = 0;
	/**
	 * Anchor for showAtLocation. show does nothing but log while it is null.
	 */
	private View acthorView = null;
	// 默认展示日期
	private Mode4DataTime isDate = Mode4DataTime.DATE;
	/** 用于震动 */
	private Vibrator mVibrator;
	/**
	 * Uptime in milliseconds of the last vibration, used by tryVibrate to throttle. Starting at 0
	 * lets the first vibration through.
	 */
	private long mLastVibrate;
	private boolean mVibrate = true;
	/**
	 * onClick calls this without a null check when confirm is tapped, so it must be set by then.
	 */
	OnDateTimeSetListener callback;

	/**
	 * 实例化DateTimePicker对象
	 * 
	 * @param pActivity
	 *            调用此类的上下文
	 * @param pCaller
	 *            OnDateTimeSetListener回调接口对象，用于获取调用返回值
	 * @param pView
	 *            DateTimePicker显示的View的父View
	 * @param pYear
	 *            日期值
	 * @param pMonth
	 *            日期值
	 * @param pDay
	 *            日期值
	 * @return DateTimePicker实例
	 */
	public static DateTimePicker newInstance(Context pActivity, OnDateTimeSetListener pCaller, View pView, int pYear,
			int pMonth, int pDay) {
		DateTimePicker m = new DateTimePicker();
		// Hour and minute of -1 make initialize use the current time.
		m.initialize(pActivity, pView, pCaller, pYear, pMonth, pDay, -1, -1);
		return m;
	}

	/**
	 * 实例化DateTimePicker对象
	 * 
	 * @param pActivity
	 *            调用此类的上下文
	 * @param pCaller
	 *            OnDateTimeSetListener回调接口对象，用于获取调用返回值
	 * @param pView
	 *            DateTimePicker显示的View的父View
	 * @param pYear
	 *            日期值
	 * @param pMonth
	 *            日期值
	 * @param pDay
	 *            日期值
	 * @param pHour
	 *            小时值
	 * @param pMinute
	 *            分钟值
	 * @return DateTimePicker实例
	 */
	public static DateTimePicker newInstance(Context pActivity, OnDateTimeSetListener pCaller, View pView, int pYear,
			int pMonth, int pDay, int pHour, int pMinute) {
		DateTimePicker m = new DateTimePicker();
		m.initialize(pActivity, pView, pCaller, pYear, pMonth, pDay, pHour, pMinute);
		return m;
	}

	/**
	 * 实例化DateTimePicker对象
	 * 
	 * @param pActivity
	 *            调用此类的上下文
	 * @param pCaller
	 *            OnDateTimeSetListener回调接口对象，用于获取调用返回值
	 * @param pView
	 *            DateTimePicker显示的View的父View
	 * @return DateTimePicker实例
	 */
	public static DateTimePicker newInstance(Context pActivity, OnDateTimeSetListener pCaller, View pView) {
		DateTimePicker m = new DateTimePicker();
		// All zeros and -1s make initialize fill in today's date and the current time.
		m.initialize(pActivity, pView, pCaller, 0, 0, 0, -1, -1);
		return m;
	}

	public DateTimePicker() {

	}

	public void initialize(Context pActivity, View pView, OnDateTimeSetListener pCaller, int pYear, int pMonth,
			int pDay, int pHour, int pMinute) {
		// The context is cast to Activity here, so a non-Activity context throws
		// ClassCastException.
		ViewTools.getScreenWh((Activity) pActivity);
		this.mContext = pActivity;
		this.callback = pCaller;
		this.acthorView = pView;
		this.year = pYear;
		this.day = pDay;
		this.month = pMonth;
		this.hour = pHour;
		this.min = pMinute;
		// If any one part is 0, all three parts are replaced with today. A month of 0 with a valid
		// year and day therefore discards that year and day as well. The weekday is computed here
		// only in this branch; otherwise week stays 0 until initTabDate recomputes it.
		if (year == 0 || month == 0 || day == 0) {
			CustomDate date = new CustomDate();
			year = date.getYear();
			month = date.getMonth();
			day = date.getDay();
			week = DateUtil.getWeekdayOfDateTime(date);
		}
		// Either value being -1 replaces both with the current hour and minute.
		if (hour == -1 || min == -1) {
			hour = DateUtil.getHour();
			min = DateUtil.getMinute();
		}
		// The service may come back null; tryVibrate checks for that before use.
		mVibrator = (Vibrator) pActivity.getSystemService(Context.VIBRATOR_SERVICE);
		mLastVibrate = 0L;
		// Runs last because initView builds both pickers from the fields resolved above.
		initPopuwindow();
	}

	/**
	 * 绑定DateTimePicker对象和一个View对象
	 * 
	 * @param pView
	 *            要绑定的View对象
	 */
	public void setActhorId(View pView) {
		this.acthorView = pView;
	}

	public void setVibrate(boolean pVibrate) {
		// The time picker receives the flag directly, while mVibrate gates only the date-selection
		// vibration in tryVibrate.
		this.mTimePicker.setVibrate(pVibrate);
		this.mVibrate = pVibrate;
	}

	/**
	 * 设置OnDateTimeSetListener回调对象
	 * 
	 * @param pCallBack
	 */
	public void setOnDateTiemSetListener(OnDateTimeSetListener pCallBack) {
		this.callback = pCallBack;
	}

	/**
	 * 设置日期
	 * 
	 * @param pYear
	 * @param pMonth
	 * @param pDay
	 */
	public void setDate(int pYear, int pMonth, int pDay) {
		this.year = pYear;
		this.day = pDay;
		this.month = pMonth;
		// The calendar gets the values as passed. initTabDate then relabels the date tab and swaps
		// in today's date for the fields if any part is 0.
		mCalenderPicker.setDate(pYear, pMonth, pDay);
		((RelativeLayout) view_pop.findViewById(R.id.fr_tab_container)).refreshDrawableState();
		initTabDate();
	}

	/**
	 * 设置时间
	 * 
	 * @param pHour
	 * @param pMinute
	 */
	public void setTime(int pHour, int pMinute) {
		this.hour = pHour;
		this.min = pMinute;
		// initTabDate afterwards relabels the time tab and puts the current time in place of a -1
		// value.
		mTimePicker.setStartTime(pHour, pMinute);
		((RelativeLayout) view_pop.findViewById(R.id.fr_tab_container)).refreshDrawableState();
		initTabDate();
	}

	/**
	 * 设置用户是选择日期还是选择时间
	 * 
	 * @param pMode
	 */
	public void setDateOrTimeFirst(Mode4DataTime pMode) {
		isDate = pMode;
		// Any mode other than TIME, including null, shows the calendar tab.
		if (isDate == Mode4DataTime.TIME) {
			tv_time.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_light));
			tv_date.setTextColor(mContext.getResources().getColor(android.R.color.black));
			img_isselect_time.setVisibility(View.VISIBLE);
			img_isselect_date.setVisibility(View.INVISIBLE);
			view_calender.setVisibility(View.GONE);
			view_time.setVisibility(View.VISIBLE);
		} else {
			tv_date.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_light));
			tv_time.setTextColor(mContext.getResources().getColor(android.R.color.black));
			img_isselect_date.setVisibility(View.VISIBLE);
			img_isselect_time.setVisibility(View.INVISIBLE);
			view_calender.setVisibility(View.VISIBLE);
			view_time.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示日期时间选择器
	 */
	public void show() {
		// Also falls into the log branch when the popup is already showing, not only when the
		// anchor is null.
		if (mPopupWindow != null && !mPopupWindow.isShowing() && acthorView != null) {
			mPopupWindow.showAtLocation(acthorView, Gravity.BOTTOM, 0, 0);
		} else
			Log.e(TAG, "acthorView is null");
	}

	/**
	 * 隐藏DateTimePicker
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Order matters. initView creates the pickers and tab views, which setDateOrTimeFirst and
	 * initTabDate then use. Both picker views are then added to the same container, with their
	 * visibility already chosen, so only one of them shows.
	 */
	private void initPopuwindow() {
		mPopupWindow = null;
		view_pop = LayoutInflater.from(mContext).inflate(R.layout.layout_datetimepicker, null);
		initView(view_pop);
		setDateOrTimeFirst(isDate);
		initTabDate();
		((RelativeLayout) view_pop.findViewById(R.id.fr_tab_container)).addView(view_time);
		((RelativeLayout) view_pop.findViewById(R.id.fr_tab_container)).addView(view_calender);
		if (ViewTools.isScreenChange(mContext)) {
			// When isScreenChange is true, the popup fills the screen width and the full height
			// minus the value from getBarHeight.
			mPopupWindow = new PopupWindow(view_pop, ViewTools.SCREEN_WIDTH, ViewTools.SCREEN_HEIGHT
					- ViewTools.getBarHeight(mContext));
			mPopupWindow.setAnimationStyle(R.style.popupAnimation_land);
		} else {
			// Otherwise it takes 70% of the screen height. Multiplying before dividing keeps
			// integer precision: a height of 1920 gives 13440 / 10 = 1344.
			mPopupWindow = new PopupWindow(view_pop, ViewTools.SCREEN_WIDTH, ViewTools.SCREEN_HEIGHT * 7 / 10);
			mPopupWindow.setAnimationStyle(R.style.popupAnimation);
		}
		// Being focusable lets the popup receive key events such as back while it is shown.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 获取内部的popuwindow 这个返回对象与DateTimePicker对象弹出来的popuwindow对象是同一个
	 * 
	 * @return popuwindow对象
	 */

	public PopupWindow getPop() {
		return mPopupWindow;
	}

	/**
	 * Both branches create the same views and differ only in sizes. With isScreenChange true,
	 * sizes are scaled by width: 80 for the tab and confirm rows, and 920 minus the bar height for
	 * the container and both pickers. Otherwise sizes are scaled by height: 150 for the rows, 1620
	 * for the container and calendar, and the time picker matches its parent.
	 */
	private void initView(final View v) {
		if (ViewTools.isScreenChange(mContext)) {
			LinearLayout ll_tab = (LinearLayout) v.findViewById(R.id.ll_tab);
			LayoutParams lp = (RelativeLayout.LayoutParams) ll_tab.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = ViewTools.getActualSizeWithWidth(80);
			ll_tab.setLayoutParams(lp);
			rl_sure = (RelativeLayout) v.findViewById(R.id.rl_tab_sure);
			LayoutParams lp1 = (RelativeLayout.LayoutParams) rl_sure.getLayoutParams();
			lp1.width = LayoutParams.MATCH_PARENT;
			lp1.height = ViewTools.getActualSizeWithWidth(80);
			rl_sure.setLayoutParams(lp1);

			RelativeLayout rl_picker = (RelativeLayout) v.findViewById(R.id.fr_tab_container);
			LayoutParams lp2 = (RelativeLayout.LayoutParams) rl_picker.getLayoutParams();
			lp2.width = LayoutParams.MATCH_PARENT;
			lp2.height = ViewTools.getActualSizeWithWidth(920) - ViewTools.getBarHeight(mContext);
			rl_picker.setLayoutParams(lp2);

			// The pickers start from the fields as they stand, so defaults must already be
			// resolved.
			mTimePicker = TimePicker.newInstance(mContext, this, hour, min, true, true);
			view_time = mTimePicker.getView();
			view_time.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewTools
					.getActualSizeWithWidth(920) - ViewTools.getBarHeight(mContext)));
			mCalenderPicker = CalenderPicker.newInstance(mContext, this, year, month, day);
			view_calender = mCalenderPicker.getView();
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					ViewTools.getActualSizeWithWidth(920) - ViewTools.getBarHeight(mContext));
			lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
			view_calender.setLayoutParams(lp3);

		} else {
			LinearLayout ll_tab = (LinearLayout) v.findViewById(R.id.ll_tab);
			LayoutParams lp = (RelativeLayout.LayoutParams) ll_tab.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = ViewTools.getActualSizeWithHeight(150);
			ll_tab.setLayoutParams(lp);
			rl_sure = (RelativeLayout) v.findViewById(R.id.rl_tab_sure);
			LayoutParams lp1 = (RelativeLayout.LayoutParams) rl_sure.getLayoutParams();
			lp1.width = LayoutParams.MATCH_PARENT;
			lp1.height = ViewTools.getActualSizeWithHeight(150);
			rl_sure.setLayoutParams(lp1);

			RelativeLayout rl_picker = (RelativeLayout) v.findViewById(R.id.fr_tab_container);
			LayoutParams lp2 = (RelativeLayout.LayoutParams) rl_picker.getLayoutParams();
			lp2.width = LayoutParams.MATCH_PARENT;
			lp2.height = ViewTools.getActualSizeWithHeight(1620);
			rl_picker.setLayoutParams(lp2);

			mTimePicker = TimePicker.newInstance(mContext, this, hour, min, true, true);
			view_time = mTimePicker.getView();
			view_time.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			mCalenderPicker = CalenderPicker.newInstance(mContext, this, year, month, day);
			view_calender = mCalenderPicker.getView();
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					ViewTools.getActualSizeWithHeight(1620));
			lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
			view_calender.setLayoutParams(lp3);
		}
		// All three rows share this object as click listener, and onClick tells them apart by view
		// id.
		rl_tab_date = (RelativeLayout) v.findViewById(R.id.rl_tab_date);
		rl_tab_time = (RelativeLayout) v.findViewById(R.id.rl_tab_time);
		tv_date = (TextView) v.findViewById(R.id.text_tab_date);
		tv_time = (TextView) v.findViewById(R.id.text_tab_time);
		img_isselect_date = (View) v.findViewById(R.id.img_tab_date);
		img_isselect_time = (View) v.findViewById(R.id.img_tab_time);
		rl_tab_date.setOnClickListener(this);
		rl_tab_time.setOnClickListener(this);
		rl_sure.setOnClickListener(this);
	}

	/**
	 * Refreshes both tab labels from the fields, filling any missing parts with now. Minutes and
	 * hours get a leading zero, so hour 7 and minute 5 show as 07:05, while 12 and 30 show as
	 * 12:30.
	 */
	private void initTabDate() {
		if (year == 0 || month == 0 || day == 0) {
			CustomDate date = new CustomDate();
			year = date.getYear();
			month = date.getMonth();
			day = date.getDay();
			week = DateUtil.getWeekdayOfDate(date);
			str_week = "星期" + str_weeks[week];
			tv_date.setText(year + "年" + month + "月" + day + "日" + "  " + str_week);
		} else {
			// Recomputes week and str_week for the stored date, so they match values set through
			// setDate.
			CustomDate date = new CustomDate(year, month, day);
			week = DateUtil.getWeekdayOfDate(date);
			str_week = "星期" + str_weeks[week];
			tv_date.setText(year + "年" + month + "月" + day + "日" + "  " + "星期"
					+ str_weeks[DateUtil.getWeekdayOfDate(date)]);
		}
		if (hour == -1 || min == -1) {
			hour = DateUtil.getHour();
			min = DateUtil.getMinute();
			tv_time.setText((hour > 9 ? hour : ("0" + hour)) + ":" + (min > 9 ? min : ("0" + min)));
		} else
			tv_time.setText((hour > 9 ? hour : ("0" + hour)) + ":" + (min > 9 ? min : ("0" + min)));

	}

	@Override
	public void onClick(View v) {
		// The date and time tab branches mirror setDateOrTimeFirst: they highlight the chosen tab
		// text and marker and hide the other picker with GONE.
		if (v.getId() == R.id.rl_tab_date) {
			tv_date.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_light));
			tv_time.setTextColor(mContext.getResources().getColor(android.R.color.black));
			img_isselect_date.setVisibility(View.VISIBLE);
			img_isselect_time.setVisibility(View.INVISIBLE);
			view_calender.setVisibility(View.VISIBLE);
			view_time.setVisibility(View.GONE);
		} else if (v.getId() == R.id.rl_tab_time) {

			tv_time.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_light));
			tv_date.setTextColor(mContext.getResources().getColor(android.R.color.black));
			img_isselect_time.setVisibility(View.VISIBLE);
			img_isselect_date.setVisibility(View.INVISIBLE);
			view_calender.setVisibility(View.GONE);
			view_time.setVisibility(View.VISIBLE);

		} else if (v.getId() == R.id.rl_tab_sure) {
			// Sends the current fields, including the weekday number and label, then closes the
			// popup if it is showing.
			callback.onDateTimeSet(year, month, day, week, str_week, hour, min);

			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}

	}

	/**
	 * Receives the values exactly as stored. week is the DateUtil weekday index and str_week is
	 * its 星期 label.
	 */
	public interface OnDateTimeSetListener {

		public void onDateTimeSet(int year, int month, int day, int week, String str_week, int hour, int min);
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
		tv_time.setText((hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : ("0" + minute)));
		this.hour = hour;
		this.min = minute;
	}

	@Override
	public void onCalenderSet(int pYear, int pMonth, int pDay) {
		CustomDate date = new CustomDate(pYear, pMonth, pDay);
		year = pYear;
		day = pDay;
		month = pMonth;
		week = DateUtil.getWeekdayOfDate(date);
		str_week = "星期" + str_weeks[DateUtil.getWeekdayOfDate(date)];
		tv_date.setText(pYear + "年" + pMonth + "月" + pDay + "日" + "  " + str_week);
		tryVibrate();
	}

	/**
	 * Vibrates for 5 ms at most once per 125 ms of uptime. With the last vibration at 1000, a call
	 * at 1100 is skipped (100 < 125) and one at 1130 vibrates. Exceptions from the vibrator are
	 * caught and printed so date selection still completes.
	 */
	private void tryVibrate() {
		try {
			// Vibrate if enabled, at most once every 125 ms.
			if (mVibrate && mVibrator != null) {
				long now = SystemClock.uptimeMillis();
				if (now - mLastVibrate >= 125) {
					mVibrator.vibrate(5);
					mLastVibrate = now;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
