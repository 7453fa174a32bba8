/*
 * Lays out product channels as the sections of a SectionedRecyclerViewAdapter, with no footers.
 * Each ChannelBean gives a header with its tag name and a "more" link, followed by one product
 * cell per entry in its goodses list. A null data list yields no sections, and a null goodses list
 * yields an empty section. Header taps open SearchResultActivity and image taps open
 * GoodsActivity, each with a bare Intent that carries no extras, so neither target learns which
 * channel or product was chosen.
 */
package com.hh.welfares.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hh.welfares.GoodsActivity;
import com.hh.welfares.R;
import com.hh.welfares.SearchResultActivity;
import com.hh.welfares.beans.ChannelBean;
import com.hh.welfares.beans.ItemBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ItemAdapter extends SectionedRecyclerViewAdapter<HeaderHolder, DescHolder, RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<ChannelBean> data;

    /**
     * One listener is shared by all headers, since it ignores which header was tapped.
     */
    private View.OnClickListener onMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            it.setClass(v.getContext(), SearchResultActivity.class);
            v.getContext().startActivity(it);
        }
    };
    public ItemAdapter(LayoutInflater inflater){
        mInflater = inflater;
    }

    public List<ChannelBean> getData() {
        return data;
    }

    public void setData(List<ChannelBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return data==null ? 0:data.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        ChannelBean c=data.get(section);
        return c.goodses==null ?0: c.goodses.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(mInflater.inflate(R.layout.holder_item_product_group_title, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // FOOTER不支持！
        return null;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        // 绑定Header
        holder.openView.setOnClickListener(onMoreClick);
        holder.titleView.setText(data.get(section).tagName);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(DescHolder holder, int section, int position) {
        ItemBean bean =  data.get(section).goodses.get(position);
        holder.descView.setText(bean.goods_name);
        holder.txt_new_price.setText("\u00A5" + bean.shop_price);
        holder.txt_old_price.setText("\u00A5" + bean.market_price);
        // setFlags leaves the strike-through flag as the only paint flag on the old-price text.
        holder.txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // When goods_image is null, neither the image nor its click listener is set, so a recycled
        // holder keeps what its previous binding left.
        if(bean.goods_image != null) {
            ImageLoader.getInstance().displayImage(bean.goods_image, holder.img_item, ImageLoadUtils.imageOptions);

            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), GoodsActivity.class);
                    v.getContext().startActivity(it);
                }
            });
        }

    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Item cells are inflated against the parent without attaching to it, as RecyclerView
        // requires.
        return new DescHolder(mInflater.inflate(R.layout.holder_item_product_info, parent, false));
    }
}
