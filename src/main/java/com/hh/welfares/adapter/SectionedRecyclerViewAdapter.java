/*
 * Maps each flat adapter position to a row kind, a section and an item index by walking the
 * sections from the start on every lookup, so each getItemViewType and bind costs time in
 * proportion to the section count. Subclasses supply the counts and the create and bind steps for
 * three holder kinds. This class picks the kind by view type and casts the holder back.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over sections. Each section is a header row (H), then its item rows (VH),
 * then a footer row (F) when hasFooterInSection says so. Rows are located from the counts the
 * subclass reports at the time of the call, so notifyDataSetChanged is all a data change needs.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative view types, one per row kind; onCreateViewHolder passes them on to the subclass
     * unchanged.
     */
    private static final int TYPE_SECTION_HEADER = -1;
    private static final int TYPE_SECTION_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    /**
     * Zero is allowed and gives a section made of only its header and its optional footer.
     */
    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // Example: section 0 with 2 items and a footer, and section 1 with 1 item and no
            // footer, gives 4 + 2 = 6 rows.
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    /**
     * Finds the row at position: {view type, section, index of the item in its section}.
     * A position past the last row gives null.
     */
    private int[] locate(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            if (position == start) {
                return new int[]{TYPE_SECTION_HEADER, s, -1};
            }
            int items = getItemCountForSection(s);
            // Positions start+1 through start+items are items; when items is 0 this test never
            // holds, because position is already past start.
            if (position <= start + items) {
                // With the sections above, position 5 reaches section 1 with start 4, so it is
                // item 5 - 4 - 1 = 0.
                return new int[]{TYPE_ITEM, s, position - start - 1};
            }
            start += 1 + items;
            if (hasFooterInSection(s)) {
                if (position == start) {
                    return new int[]{TYPE_SECTION_FOOTER, s, -1};
                }
                start += 1;
            }
        }
        return null;
    }

    public boolean isSectionHeaderPosition(int position) {
        int[] row = locate(position);
        return row != null && row[0] == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        int[] row = locate(position);
        return row != null && row[0] == TYPE_SECTION_FOOTER;
    }

    @Override
    public int getItemViewType(int position) {
        // Precondition: position must be below getItemCount; otherwise locate gives null and
        // indexing it throws NullPointerException.
        return locate(position)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        // Every type other than header or footer is treated as an item.
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder made this holder for the same view type that
        // locate reports now.
        int[] row = locate(position);
        if (row[0] == TYPE_SECTION_HEADER) {
            onBindSectionHeaderViewHolder((H) holder, row[1]);
        } else if (row[0] == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, row[1]);
        } else {
            onBindItemViewHolder((VH) holder, row[1], row[2]);
        }
    }
}
