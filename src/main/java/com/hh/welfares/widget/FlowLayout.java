/*
 * Measures and places children in rows with the same wrap rule in both passes. onMeasure sums
 * child widths per row to find the widest row and the total height. onLayout then walks the
 * children again using the final width, so its rows match the measured ones when that width equals
 * the measured width. GONE children are skipped in both passes and take no space.
 */
package com.hh.welfares.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row whenever the next child would not fit
 * in the remaining width. Each row is as tall as its tallest child.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every child fits on one row. Otherwise the limit is the spec size
        // minus the horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The rowWidth > 0 test keeps an over-wide child from leaving an empty row behind it.
            // With maxWidth 100 and widths 60, 50 and 120, the rows are [60], [50] and [120], and
            // the 120 child sits alone even though it overflows.
            if (rowWidth > 0 && rowWidth + w > maxWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                usedHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row never reaches the wrap test inside the loop, so it is counted here.
        usedWidth = Math.max(usedWidth, rowWidth);
        usedHeight += rowHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY spec replace the content size and an AT_MOST spec cap it.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This mirrors onMeasure's rowWidth > 0 test: while x is still at the left padding the
            // row is empty, so the child is placed there even if it overflows maxRight.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
