/*
 * SwipeRefreshLayout that lets a caller-supplied provider report that the content can still scroll
 * up, which stops a pull-to-refresh from starting. Without a provider, or when it answers false,
 * the built-in child check decides. Exceptions thrown by the parent's touch handling are
 * swallowed.
 */
package com.hh.welfares.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout{
    
    public IScrollupStateProvider getScrollupStateProvider() {
        return scrollupStateProvider;
    }

    public void setScrollupStateProvider(IScrollupStateProvider scrollupStateProvider) {
        this.scrollupStateProvider = scrollupStateProvider;
    }
    private IScrollupStateProvider scrollupStateProvider;

    public interface IScrollupStateProvider {
        boolean allowScrollUp();

    }
    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }
    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean canChildScrollUp() {
        // A true from the provider wins. A false falls back to super, so the provider can block a
        // refresh but never force one.
        if(scrollupStateProvider!=null){
            boolean r=scrollupStateProvider.allowScrollUp();
            if(r){
                return true;
            }
        }
        return super.canChildScrollUp();
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Defaults to true, so the event still counts as consumed when super throws.
        boolean result = true;
        try {
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return result;
    }
}
