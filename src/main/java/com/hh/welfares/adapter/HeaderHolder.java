/*
 * Caches the title view and the "more" view of a header row when the holder is built.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hh.welfares.R;

/**
 * Holder for a group title row: the title text and the "more" view beside it.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public View openView;

    public HeaderHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.txt_title);
        // openView is kept as a plain View, so txt_more can be any view type in the layout.
        openView = itemView.findViewById(R.id.txt_more);
    }
}
