/*
 * A ViewPager that can refuse horizontal drags in one direction. It records the x position at
 * ACTION_DOWN; on ACTION_MOVE it refuses a positive offset when hasSlideLeft is false and a
 * negative one when hasSlideRight is false. CalenderPicker switches these flags at its month
 * bounds.
 */
package com.dorlaria.widget.datetimepicker.calenderpicker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private boolean hasSlideLeft = true;
	private boolean hasSlideRight = true;
	private float pos_x = 0;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) { // 拖动开始
			pos_x = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) { //拖动中
			// 相对按下位置的水平位移
			float target = event.getX() - pos_x;
			// 判断首页或末页边界
			if (target > 0 && !hasSlideLeft || target < 0 && !hasSlideRight){
				// Returning true routes the rest of the gesture to onTouchEvent below, which then
				// refuses it as well.
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pos_x = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float target = event.getX() - pos_x;
			// 判断边界
			if ((target > 0 && !hasSlideLeft) || (target < 0 && !hasSlideRight)) {
				// Consuming the move without calling super keeps the pager from scrolling, e.g. a
				// press at x 100 followed by a move to 140 is refused when hasSlideLeft is false.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	// 提供获得和设置方法。
	
	public boolean isHasSlideLeft() {
		return hasSlideLeft;
	}

	public void setHasSlideLeft(boolean hasSlideLeft) {
		this.hasSlideLeft = hasSlideLeft;
	}

	public boolean isHasSlideRight() {
		return hasSlideRight;
	}

	public void setHasSlideRight(boolean hasSlideRight) {
		this.hasSlideRight = hasSlideRight;
	}
}
