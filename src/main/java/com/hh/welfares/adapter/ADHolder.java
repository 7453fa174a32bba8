/*
 * Holds the views of one banner row, an image, a title text and the strip around that title,
 * looked up once when the holder is built.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh.welfares.R;

public class ADHolder extends RecyclerView.ViewHolder {
    public TextView txt_ad_title;
    public View lyt_ad_title;
    public ImageView img_ad;

    public ADHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        this.txt_ad_title = (TextView) itemView.findViewById(R.id.txt_ad_title);
        // BillboardAdapter hides this whole strip when the banner has no title.
        this.lyt_ad_title = itemView.findViewById(R.id.lyt_ad_title);
        this.img_ad = (ImageView) itemView.findViewById(R.id.img_ad);
    }
}
