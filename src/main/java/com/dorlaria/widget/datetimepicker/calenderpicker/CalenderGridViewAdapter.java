/*
 * Supplies one GridView cell per CustomDate of a single month, where entries with day 0 are the
 * leading blanks before the first day. Month and year come from the first entry, and each cell
 * compares its position with the static CalenderPicker.day_select to decide whether it is
 * highlighted. A tap on a dated cell writes year, month and day into that shared selection,
 * redraws the grid and reports the date to the listener.
 */
package com.dorlaria.widget.datetimepicker.calenderpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlaria.R;

import java.util.List;

public class CalenderGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<CustomDate> list;
	private CalenderPicker.OnCalenderSetListener callback = null;
	private int year = 0;
	private int month = 0;
	private int cell_grid = 0;
	
	public CalenderGridViewAdapter(Context con,CalenderPicker.OnCalenderSetListener callback,
			List<CustomDate> list) {
		this.mContext = con;
		this.callback = callback;
		this.list = list;
		// Month and year are read from the first entry, so the list must hold at least one entry;
		// every entry built by initDays carries the same month and year.
		this.month = Integer.valueOf(list.get(0).getMonth());
		this.year = Integer.valueOf(list.get(0).getYear());
		cell_grid = 830 - ViewTools.getBarHeight(mContext);
	}

	/**
	 * Swaps in another month's list while keeping this adapter, as CalenderPicker does when the
	 * pager reuses one of its three grids.
	 */
	public void notifyDataSetChanged(List<CustomDate> list){
		this.list = list;
		this.month = Integer.valueOf(list.get(0).getMonth());
		this.year = Integer.valueOf(list.get(0).getYear());
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null && list.size() > 0) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (list != null && list.size() > 0) ? position : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_calender_grid, null);
			vh.tv_day = (TextView) convertView.findViewById(R.id.tv_calendar_day);

			if(ViewTools.isScreenChange(mContext)){
				if(ViewTools.SCREEN_HEIGHT >1000)		
					convertView.setLayoutParams(new AbsListView.LayoutParams(ViewTools.SCREEN_WIDTH/7,ViewTools.getActualSizeWithWidth(310)/7));
				else
					convertView.setLayoutParams(new AbsListView.LayoutParams(ViewTools.SCREEN_WIDTH/7,ViewTools.getActualSizeWithWidth(288)/7));
			}
			else{
				// Outside screen-change mode each cell is a seventh of the screen wide and 95/900
				// of its width tall, e.g. a 900-pixel width gives 128 by 95.
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewTools.SCREEN_WIDTH/7,ViewTools.SCREEN_WIDTH*95/900));
			}

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 日期设置
		if (Integer.valueOf(list.get(position).getDay()) == 0) {
			// Only the text is hidden for blank entries; the cell itself keeps its slot, so the
			// dated cells stay in their columns.
			vh.tv_day.setVisibility(View.INVISIBLE);
		} else {
			vh.tv_day.setVisibility(View.VISIBLE);
			vh.tv_day.setText(String.valueOf(list.get(position).getDay()));
		}

		// A day's cell index is the day minus one plus the blank count from getWeekdayOfDateTime,
		// e.g. with 3 blanks day 5 sits at position 7. The selected cell takes priority over the
		// column colouring below.
		if (year == CalenderPicker.day_select.getYear() && month == CalenderPicker.day_select.getMonth()
				&& position == CalenderPicker.day_select.getDay()+ DateUtil.getWeekdayOfDateTime(CalenderPicker.day_select)- 1) {//得到当前选择时间,星期日为一周首天，所以起始数为DateUtil.getWeekdayOfDateTime(day_select)-1
			convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_blue_bright));
			vh.tv_day.setTextColor(Color.WHITE);
		}
		else if(position%7 == 0){
			// Positions divisible by 7 form the first column, drawn red like the first week header
			// label.
			vh.tv_day.setTextColor(Color.RED);
			convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		}
		else{
			vh.tv_day.setTextColor(Color.BLACK);
			convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Integer.valueOf(list.get(position).getDay()) != 0) {
					// Year and month are set before the day because the blank count is read from
					// day_select itself; e.g. position 7 with 3 blanks gives day 5.
					CalenderPicker.day_select.setYear(year);
					CalenderPicker.day_select.setMonth(month);
					CalenderPicker.day_select.setDay(position+1 - DateUtil.getWeekdayOfDateTime(CalenderPicker.day_select));//位置从0开始，减去首日前的空格数
					notifyDataSetChanged();
					if(callback != null)
						callback.onCalenderSet(CalenderPicker.day_select.getYear(), CalenderPicker.day_select.getMonth(), CalenderPicker.day_select.getDay());
				}

			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tv_day;
	}
}
