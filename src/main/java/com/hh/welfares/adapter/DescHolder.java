/*
 * Looks up the four child views once, when the holder is made, so binding a recycled row only sets
 * their content.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh.welfares.R;

/**
 * Holder for one goods cell: image, name, price and struck-out old price.
 */
public class DescHolder extends RecyclerView.ViewHolder {
    /**
     * Each field is null if the item layout lacks that id.
     */
    public ImageView img_item;
    public TextView descView;
    public TextView txt_new_price;
    public TextView txt_old_price;

    public DescHolder(View itemView) {
        super(itemView);
        img_item = (ImageView) itemView.findViewById(R.id.img_item);
        // descView takes tv_desc, not an id matching its own name.
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        txt_new_price = (TextView) itemView.findViewById(R.id.txt_new_price);
        txt_old_price = (TextView) itemView.findViewById(R.id.txt_old_price);
    }
}
