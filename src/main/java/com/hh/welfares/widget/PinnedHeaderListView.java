/*
 * Paints a section header over the list once the rows have been drawn. The adapter maps the first
 * visible position to its section, and that section's header view is measured and laid out without
 * being attached. The header is then drawn straight onto the canvas at the top padding. Because it
 * is never added as a child, it only draws and receives no touches.
 */
package com.hh.welfares.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the topmost visible section drawn
 * at its top. When the next section's header scrolls up against it, the pinned header is pushed up
 * out of the way.
 */
public class PinnedHeaderListView extends ListView {
    private View pinnedHeader;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter a = getAdapter();
        if (!(a instanceof SectionedBaseAdapter) || getChildCount() == 0) {
            return;
        }
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) a;
        int first = getFirstVisiblePosition();
        int section = adapter.getSectionForPosition(first);
        if (section < 0) {
            return;
        }
        // The same view is handed back as convertView each time, so it is built only once.
        pinnedHeader = adapter.getSectionHeaderView(section, pinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedHeader.getMeasuredHeight();
        pinnedHeader.layout(0, 0, width, height);

        int offset = 0;
        // The header is pushed only when the second visible child is the next section's header.
        // nextTop is that child's top below the padding: with a 40px header and nextTop 25, the
        // offset is -15, so the pinned header's bottom meets the incoming one.
        if (getChildCount() > 1 && adapter.isSectionHeader(first + 1)) {
            int nextTop = getChildAt(1).getTop() - getPaddingTop();
            if (nextTop < height) {
                offset = nextTop - height;
            }
        }

        // save and restoreToCount undo the translate, leaving the list's canvas state as it was.
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }
}
