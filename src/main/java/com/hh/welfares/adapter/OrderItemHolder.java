/*
 * Caches the views of one order line: its description, its price, a text view named txt_op1 and a
 * goods image. They are found by id once at construction, so binding can fill them without further
 * lookups.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh.welfares.R;

public class OrderItemHolder extends RecyclerView.ViewHolder {

    public TextView txt_item_desc;
    public TextView txt_new_price;
    public TextView txt_op1;
    public ImageView img_goods;

    public OrderItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView(){
        txt_item_desc = (TextView)itemView.findViewById(R.id.txt_item_desc);
        txt_new_price = (TextView)itemView.findViewById(R.id.txt_new_price);
        txt_op1 = (TextView)itemView.findViewById(R.id.txt_op1);
        img_goods = (ImageView)itemView.findViewById(R.id.img_goods);
    }
}
