/*
 * Builds a month calendar view from four parts: a month and year header, a row of weekday labels,
 * a CustomViewPager that cycles three GridViews over pager positions starting at 400, and a
 * DatePicker shown in place of the grid when the view toggle is tapped. The static day_select
 * holds the selected date and is shared with every CalenderGridViewAdapter, while the year and
 * month fields track the month on screen. initialize, or newInstance, must run before init or
 * getView, and setDate and the click and page handlers need the views that init creates. Paging
 * runs from January 1950 to December 2050, enforced by switching the pager's swipe flags for each
 * direction.
 */
package com.dorlaria.widget.datetimepicker.calenderpicker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.widget.datetimepicker.datepicker.DatePicker;

import java.util.ArrayList;
import java.util.List;

public class CalenderPicker implements View.OnClickListener,DatePicker.OnDateSetListener{
	private CustomViewPager mViewPager;
	private CalenderGridViewAdapter mCalenderGridViewAdapter;
	private CalenderViewPagerAdapter mCalenderAdapter;
	private TextView tv_month,tv_year;
	private LinearLayout ll_week,ll_calender;
	private DatePicker dp_date;
	private TextView tv_today,tv_view;
	private ImageView img_next,img_per;
	
	private GridView[] views;
	private GridView gv;
	/**
	 * Header labels in column order; initWeek colours index 0 red, matching the red first grid
	 * column.
	 */
	private String[] str_week = {"日","一","二","三","四","五","六"};
	
	/**
	 * Pager position shown last; onPageSelected compares the new position with it to tell a
	 * forward step from a backward one.
	 */
	private int mCurrent = 0;
	private int month = DateUtil.getMonth();
	private int year = DateUtil.getYear();
	private int day = DateUtil.getCurrentMonthDay();
	
	/**
	 * Because this field is static, every picker and every grid adapter reads and writes the same
	 * selected date.
	 */
	public static CustomDate day_select = new CustomDate();

	private Context mContext;
	private View view = null;
	OnCalenderSetListener callback = null;
	
	public interface OnCalenderSetListener{
		public void onCalenderSet(int year,int mounth,int day);
	}
	
	/**
	 * Creates the picker and applies initialize; init or getView must still be called to build the
	 * view.
	 */
	public static CalenderPicker newInstance(Context mContext,final OnCalenderSetListener listener,int year,int month,int day){
		CalenderPicker m = new CalenderPicker();
		m.initialize(mContext, listener, year, month, day);
		return m;
	}

	public void initialize(Context mContext,final OnCalenderSetListener listener,int year,int month,int day){
		this.mContext = mContext;
		this.callback = listener;
		// The header and the paging start from the given month, not today's.
		this.year = year;
		this.month = month;
		this.day = day;
		// Seeds the shared selection, which init then passes to the date picker and uses to fill
		// the three grids.
		this.day_select.setDay(day);
		this.day_select.setYear(year);
		this.day_select.setMonth(month);
	}
	
	public View init(){
		view = LayoutInflater.from(mContext).inflate(R.layout.layout_calenderpicker, null);
		
		tv_today = (TextView) view.findViewById(R.id.text_calender_date_today);
		tv_view = (TextView) view.findViewById(R.id.text_calender_date_view);
		
		img_next = (ImageView) view.findViewById(R.id.img_calender_date_next);
		img_per = (ImageView) view.findViewById(R.id.img_calender_date_per);
		
		img_next.setOnClickListener(this);
		img_per.setOnClickListener(this);
		tv_today.setOnClickListener(this);
		tv_view.setOnClickListener(this);
		
		tv_month = (TextView) view.findViewById(R.id.text_calender_month);
		tv_year = (TextView) view.findViewById(R.id.text_calender_year);
		
		tv_year.setText(year+"");
		tv_month.setText(month+"");
		
		if(ViewTools.isScreenChange(mContext)){
			RelativeLayout rl_calender = (RelativeLayout) view.findViewById(R.id.rl_calender_date);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rl_calender.getLayoutParams();
			lp.height = ViewTools.getActualSizeWithWidth(100);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.setMargins(0, 0,0, 0);
			rl_calender.setLayoutParams(lp);
		}
		
		dp_date = (DatePicker) view.findViewById(R.id.datepicker_calender);
		dp_date.setDate(day_select.getYear(), day_select.getMonth(), day_select.getDay());
		dp_date.setOnCalenderSetListener(this);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)dp_date.getLayoutParams();
		lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dp_date.setLayoutParams(lp1);
		ll_calender = (LinearLayout) view.findViewById(R.id.ll_calender);
		ll_week = (LinearLayout) view.findViewById(R.id.ll_calender_week);
		
		initWeek();
		
		mViewPager = (CustomViewPager) view.findViewById(R.id.viewpager_calender);
		views = new GridView[3];
		// All three grids start with the selected month, and mCalenderGridViewAdapter is left
		// holding the last adapter created.
		for(int i=0;i<3;i++){
			gv = new GridView(mContext);
			gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			gv.setNumColumns(7);
			gv.setSelector(new BitmapDrawable());
			mCalenderGridViewAdapter = new CalenderGridViewAdapter(mContext,callback,initDays(day_select.getYear(), day_select.getMonth(), day_select.getDay()));
			gv.setAdapter(mCalenderGridViewAdapter);
			views[i] = gv;
		}

		
		setViewPager();
		return view;
	}
	
	
	/**
	 * Moves the header, the selection and whichever of the grid or the date picker is visible to
	 * the given date, then sets the swipe bounds. It uses views that init creates, so init must
	 * run first.
	 */
	public void setDate(int year,int month,int day){
		this.month = month;
		this.year = year;

		tv_year.setText(year+"");
		tv_month.setText(month+"");
		
		day_select.setYear(year);
		day_select.setMonth(month);
		day_select.setDay(day);
		
		if(ll_calender.getVisibility() == View.VISIBLE){
			for(int i=0;i<3;i++){
				// Each grid gets a fresh adapter for the new month, so whichever of the three is
				// on screen shows it.
				mCalenderGridViewAdapter = new CalenderGridViewAdapter(mContext,callback,initDays(day_select.getYear(), day_select.getMonth(), day_select.getDay()));
				views[i].setAdapter(mCalenderGridViewAdapter);
			}
			
			mCalenderAdapter.notifyDataSetChanged();
		}else{
			dp_date.setDate(year, month, day);
		}
		
		// At December 2050 only forward swipes are blocked and at January 1950 only backward ones;
		// any other month re-enables both.
		if(month == 12&&year==2050)
			mViewPager.setHasSlideRight(false);
		else if(month == 1&&year==1950)
			mViewPager.setHasSlideLeft(false);
		else{
			mViewPager.setHasSlideRight(true);
			mViewPager.setHasSlideLeft(true);
		}
		
	}
	
	public View getView(){
		return init();
	}
	
	/** 
     * 填充的天数
     * @param day 
     *  */
 	private List<CustomDate> initDays(int year,int month,int day){
		CustomDate date = new CustomDate(year, month, day);
		// 该月第一天是星期几
		int week = DateUtil.getWeekdayOfDateTime(date);
		
		List<CustomDate> list = new ArrayList<CustomDate>();
		
		// 存储空格的数量
		for (int i = 0; i < week; i++) {
			CustomDate mCustomDate = new CustomDate();
			mCustomDate.setDay(0);
			mCustomDate.setMonth(month);
			mCustomDate.setYear(year);
			list.add(mCustomDate);
		}
		for (int i = 0; i < DateUtil.getDaysByYearMonth(year, month); i++) {
			CustomDate mCustomDate = new CustomDate();
			mCustomDate.setDay(i + 1);
			mCustomDate.setMonth(month);
			mCustomDate.setYear(year);
			list.add(mCustomDate);
		}
		
		return list;
	}
	
	private void setViewPager(){		
		mCalenderAdapter = new CalenderViewPagerAdapter(views);
		mViewPager.setAdapter(mCalenderAdapter);
		// Starting at position 400 leaves room to page backward. mCurrent must hold the same value
		// so the first onPageSelected can tell the direction.
		mViewPager.setCurrentItem(400);
		
		mCurrent = 400;//选取中间页面作为起始页面
		mViewPager.setOnPageChangeListener(listener);
	}
	
	private void initWeek(){
		// Clearing first keeps a repeated init from adding a second row of labels.
		ll_week.removeAllViews();
		if(ViewTools.isScreenChange(mContext)){
			ViewTools.getViewWH(ll_week);
			for(int i=0;i<7;i++){
				TextView tv = new TextView(mContext);
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewTools.SCREEN_WIDTH/7,ViewTools.getActualSizeWithWidth(320)/7));
				tv.setTextAppearance(mContext, android.R.attr.textAppearanceSmall);
				tv.setGravity(Gravity.CENTER);
				tv.setText(str_week[i]);
				tv.setTextColor(mContext.getResources().getColor(android.R.color.black));
				if(i==0) 
					tv.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
				ll_week.addView(tv);
			}
		}else{
			for(int i=0;i<7;i++){
				TextView tv = new TextView(mContext);
				// Outside screen-change mode each label is a seventh of the screen wide and a
				// tenth tall, e.g. 128 by 90 for a 900-pixel width.
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewTools.SCREEN_WIDTH/7,ViewTools.SCREEN_WIDTH/10));
				tv.setTextAppearance(mContext, android.R.attr.textAppearanceSmall);
				tv.setGravity(Gravity.CENTER);
				tv.setText(str_week[i]);
				tv.setTextColor(mContext.getResources().getColor(android.R.color.black));
				if(i==0) 
					tv.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
				ll_week.addView(tv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.img_calender_date_per){
			// At the lower bound the tap only blocks backward swipes and leaves the page where it
			// is.
			if(month == 1&&year==1950){
				mViewPager.setHasSlideLeft(false);//阻止右滑事件
			}else{
				mViewPager.setHasSlideLeft(true);
				// Moving one position back fires onPageSelected, which does the month arithmetic
				// and refills a grid.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
				img_per.setClickable(true);
			}
				
		}else if(v.getId() == R.id.img_calender_date_next){
			if(month == 12&&year==2050){
				mViewPager.setHasSlideRight(false);
			}else{
				mViewPager.setHasSlideRight(true);
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
			}
			
		}else if(v.getId() == R.id.text_calender_date_today){
			year = DateUtil.getYear();
			month = DateUtil.getMonth();
			day_select.setYear(year);
			day_select.setMonth(month);
			day_select.setDay(DateUtil.getCurrentMonthDay());
			tv_year.setText(year+"");
			tv_month.setText(month+"");
			// With the grid visible, setDate rebuilds all three grids and the listener is told;
			// with the date picker visible, only the picker is updated and no callback fires.
			if(ll_calender.getVisibility() == View.VISIBLE){
				setDate(day_select.getYear(), day_select.getMonth(), day_select.getDay());
				if(callback != null)
					callback.onCalenderSet(day_select.getYear(), day_select.getMonth(), day_select.getDay());
			}else{
				dp_date.setDate(year, month, DateUtil.getCurrentMonthDay());
			}
		}else if(v.getId() == R.id.text_calender_date_view){
			if(dp_date.getVisibility() == View.VISIBLE){
				// The grids are rebuilt only when the selection differs from the stored fields,
				// e.g. after a date was picked in the date picker.
				if(month != day_select.getMonth() || year != day_select.getYear() || day != day_select.getDay()){
					for(int i=0;i<3;i++){
						mCalenderGridViewAdapter = new CalenderGridViewAdapter(mContext, callback, initDays(day_select.getYear(), day_select.getMonth(), day_select.getDay()));
						views[i].setAdapter(mCalenderGridViewAdapter);
					}
					year = day_select.getYear();
					month = day_select.getMonth();
					mCalenderAdapter.notifyDataSetChanged();
				}
				
				dp_date.setVisibility(View.GONE);
				ll_calender.setVisibility(View.VISIBLE);
			}else{
				dp_date.setVisibility(View.VISIBLE);
				ll_calender.setVisibility(View.GONE);
				// Switching to the date picker copies the selection into the fields and pushes it
				// to the picker only if it changed.
				if(month != day_select.getMonth() || year != day_select.getYear() || day != day_select.getDay()){
					month = day_select.getMonth();
					year = day_select.getYear();
					day = day_select.getDay();

					dp_date.setDate(year, month, day);
				}
			}
			
		}
	}
	
	
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Maps the pager position onto one of the three grids, e.g. 401 % 3 selects views[2];
			// that grid is refilled below with the month reached.
			int r = position%views.length;
			// This check runs before the month moves. Stepping forward from November 2050 or back
			// from February 1950 lands on a bound, so that direction is blocked; the branches
			// below then re-open the opposite direction.
			if(month == 11&&year==2050)
				mViewPager.setHasSlideRight(false);
			else if(month == 2&&year==1950)
				mViewPager.setHasSlideLeft(false);
			else{
				mViewPager.setHasSlideRight(true);
				mViewPager.setHasSlideLeft(true);
			}
			
			if(position > mCurrent){
				mViewPager.setHasSlideLeft(true);
				if(month == 12&&year==2050){
					mViewPager.setHasSlideRight(false);
					((CalenderGridViewAdapter) views[r].getAdapter()).notifyDataSetChanged(initDays(year, month, 0));
				}else{
					// Forward step with year rollover, e.g. December 2049 becomes January 2050.
					month++;
					if(month > 12){
						month = 1;
						year++;
					}
					((CalenderGridViewAdapter) views[r].getAdapter()).notifyDataSetChanged(initDays(year, month, 0));
				}
				
			}
			else if(position < mCurrent){
				// 日历范围为1950年至2050年
				mViewPager.setHasSlideRight(true);
				// At January 1950 the month stays the same and that month is reloaded into the
				// grid.
				if(month == 1&&year==1950){
					mViewPager.setHasSlideLeft(false);
					((CalenderGridViewAdapter) views[r].getAdapter()).notifyDataSetChanged(initDays(year, month, 0));
				}else{
					// Backward step with year rollover, e.g. January 2000 becomes December 1999.
					month--;
					if(month == 0){
						month = 12;
						year--;
					}
					((CalenderGridViewAdapter) views[r].getAdapter()).notifyDataSetChanged(initDays(year, month, 0));
				}
			}

			tv_year.setText(year+"");
			tv_month.setText(month+"");

			// Stored so the direction of the next page change is measured from this page.
			mCurrent = mViewPager.getCurrentItem();
			
			if(dp_date.getVisibility() == View.VISIBLE)
				dp_date.setDate(year, month, day_select.day);

		}
		
	};

	@Override
	public void onDateSet(int year, int month, int day) {
		tv_year.setText(year+"");
		tv_month.setText(month+"");
		if(callback != null)
			callback.onCalenderSet(day_select.getYear(), day_select.getMonth(), day_select.getDay());
		
		if(day_select.getMonth() == 12&&day_select.getYear()==2050)
			mViewPager.setHasSlideRight(false);
		else if(day_select.getMonth() == 1&&day_select.getYear()==1950)
			mViewPager.setHasSlideLeft(false);
		else{
			mViewPager.setHasSlideRight(true);
			mViewPager.setHasSlideLeft(true);
		}
	}
	
	
}
