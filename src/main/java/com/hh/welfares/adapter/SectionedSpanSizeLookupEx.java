package com.hh.welfares.adapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * SpanSizeLookup to be used with a {@link GridLayoutManager} in order for it to work with the {@link SectionedRecyclerExAdapter}. In order for the pager, headers
 * and footers to take a full row, this {@link GridLayoutManager.SpanSizeLookup} {@link #getSpanSize(int)} method
 * will return the span count if the position is a pager, header or footer position, otherwise 1.
 *
 */
public class SectionedSpanSizeLookupEx extends GridLayoutManager.SpanSizeLookup
{
	protected SectionedRecyclerExAdapter<?,?,?,?> adapter;
	protected GridLayoutManager layoutManager;

	/**
	 * {@link GridLayoutManager.SpanSizeLookup} to be used in order to layout a {@link GridLayoutManager} with a {@link SectionedRecyclerExAdapter}. This
	 * {@link GridLayoutManager.SpanSizeLookup#getSpanSize(int)} method will return the span count for items that are pager/header/footer, otherwise 1, so that they occupy an entire row.
	 *
	 * @param adapter The SectionedRecyclerExAdapter that will be set for the RecyclerView.
	 * @param layoutManager The GridLayoutManager that will be set for the RecyclerView.
	 */
	public SectionedSpanSizeLookupEx(SectionedRecyclerExAdapter<?,?,?,?> adapter, GridLayoutManager layoutManager) {
		this.adapter = adapter;
		this.layoutManager = layoutManager;
	}

	@Override
	public int getSpanSize(int position)
	{
		// The pager row comes before every section row, so header and footer checks use the
		// position shifted down by one when a pager exists. For example, with a pager, position 5
		// is checked as section position 4. Those rows span the full width; all others span 1.
		return ((adapter.isPagerPosition(position) || adapter.isSectionFooterPosition(position-(adapter.hasPager()?1:0)) || adapter.isSectionHeaderPosition(position - (adapter.hasPager()?1:0)))) ? layoutManager.getSpanCount() : 1;
	}
}
