/*
 * Caches the views of one cart row, found by id once at construction: name, price, image,
 * subtitle, the quantity controls, and the select and remove images.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh.welfares.R;

public class MyCartItemHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public TextView tv_price;
    public ImageView img_image;
    public TextView txt_sub_title;
    public TextView img_decrease;
    public TextView img_increase;
    public TextView txt_qty;
    public ImageView img_select;
    public ImageView img_remove;

    public MyCartItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView(){
        tv_name=(TextView)itemView.findViewById(R.id.tv_name);
        tv_price=(TextView)itemView.findViewById(R.id.tv_price);
        img_image=(ImageView)itemView.findViewById(R.id.img_image);
        txt_sub_title=(TextView)itemView.findViewById(R.id.txt_sub_title);
        // img_decrease and img_increase are cast to TextView, so the layout must declare them as a
        // TextView or a subclass, or construction throws ClassCastException.
        img_decrease = (TextView)itemView.findViewById(R.id.img_decrease);
        img_increase = (TextView)itemView.findViewById(R.id.img_increase);
        txt_qty = (TextView)itemView.findViewById(R.id.txt_qty);
        img_select = (ImageView)itemView.findViewById(R.id.img_select);
        img_remove = (ImageView)itemView.findViewById(R.id.img_remove);
    }
}
