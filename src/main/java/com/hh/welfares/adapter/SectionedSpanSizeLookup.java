/*
 * Asks the adapter, for each position, whether the row is a header or a footer, and gives those
 * rows the layout manager's full span count.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * SpanSizeLookup for a {@link GridLayoutManager} showing a {@link SectionedRecyclerViewAdapter}:
 * section headers and footers take the whole row, items one column.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
	protected SectionedRecyclerViewAdapter<?,?,?> adapter;
	protected GridLayoutManager layoutManager;

	public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?,?,?> adapter, GridLayoutManager layoutManager) {
		this.adapter = adapter;
		this.layoutManager = layoutManager;
	}

	@Override
	public int getSpanSize(int position)
	{
		// With 3 spans a header gets 3 and an item 1; each call may run the adapter's position
		// walk twice.
		return (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) ? layoutManager.getSpanCount() : 1;
	}
}
