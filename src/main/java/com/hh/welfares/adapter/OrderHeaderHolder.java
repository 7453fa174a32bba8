/*
 * Caches an order header's number and status text views, looked up once by id when the holder is
 * built so binding can set them directly.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hh.welfares.R;

public class OrderHeaderHolder extends RecyclerView.ViewHolder {

    public TextView txt_order_no;
    public TextView txt_order_status;

    public OrderHeaderHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView(){
        txt_order_no = (TextView)itemView.findViewById(R.id.txt_order_no);
        txt_order_status = (TextView)itemView.findViewById(R.id.txt_order_status);
    }
}
