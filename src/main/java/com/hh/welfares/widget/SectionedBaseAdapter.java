/*
 * Maps a flat list onto sections, where each section takes one header slot plus its item count.
 * Every lookup rescans the sections from the start, so each call costs time in proportion to the
 * section count. getView and the view-type methods split positions into header and item and
 * forward them to the abstract per-section methods. getSectionForPosition and isSectionHeader are
 * package-private so PinnedHeaderListView can use them.
 */
package com.hh.welfares.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections. Each section shows one header row followed by its own rows, so
 * the flat list position counts every header too. PinnedHeaderListView asks it which section a
 * position belongs to, to keep that section's header at the top.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            // Item counts of 2, 0 and 3 give 3 + 1 + 4 = 8 positions; an empty section still takes
            // its header slot.
            count += 1 + getCountForSection(i);
        }
        return count;
    }

    /**
     * Section of the flat list position, or -1 if the position lies past the end.
     */
    int getSectionForPosition(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + 1 + getCountForSection(i);
            if (position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /**
     * Row index inside its section of the flat list position, or -1 for a header row.
     */
    private int getPositionInSection(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + 1 + getCountForSection(i);
            if (position < end) {
                // With counts 2, 0 and 3, position 4 falls in section 2, whose start is 4, so 4 -
                // 4 - 1 = -1 marks its header, while position 6 gives index 1. Positions past the
                // end also return -1, so isSectionHeader is true for them.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    boolean isSectionHeader(int position) {
        return getPositionInSection(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int index = getPositionInSection(position);
        return index == -1 ? null : getItem(section, index);
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int index = getPositionInSection(position);
        return index == -1 ? 0 : getItemId(section, index);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep header views and item views in separate recycling pools. As a
        // result, getSectionHeaderView only receives a header's convertView and getItemView only
        // an item's.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int index = getPositionInSection(position);
        if (index == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, index, convertView, parent);
    }
}
