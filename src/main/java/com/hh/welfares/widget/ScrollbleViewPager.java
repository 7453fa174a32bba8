/*
 * Gates both touch entry points on one flag. While it is false, the pager neither steals touches
 * from its pages nor scrolls from touches sent to it.
 */
package com.hh.welfares.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still works while it is off.
 */
public class ScrollbleViewPager extends ViewPager {

    private boolean scrollble = true;

    public ScrollbleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with the flag off ViewPager's own handling is never called.
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }
}
