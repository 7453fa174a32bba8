/*
 * Keeps a cart section header's name text and select-all image, looked up once by id when the
 * holder is built so binding needs no further searches.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh.welfares.R;

public class MyCartHeadHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public ImageView img_selectall;

    public MyCartHeadHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView(){
        tv_name=(TextView)itemView.findViewById(R.id.tv_name);
        img_selectall=(ImageView)itemView.findViewById(R.id.img_selectall);
    }
}
