/*
 * Feeds a sectioned grid of product channels: each ChannelBean in the data list becomes one
 * section, whose header shows its tagName and whose items are its goodses. There is also a pager
 * row, bound to a PagerAdapter supplied from outside, and no section has a footer. Clicking a
 * header's open view starts SearchResultActivity, and clicking an item starts ProductsActivity
 * with that item's goods id. Sections have content only after setData has been called.
 */
package com.hh.welfares.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hh.welfares.ProductsActivity;
import com.hh.welfares.R;
import com.hh.welfares.SearchResultActivity;
import com.hh.welfares.beans.ChannelBean;
import com.hh.welfares.beans.ItemBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.utils.StringUtils;

import java.util.List;

public class ShopItemAdapter extends SectionedRecyclerExAdapter<PagerHolder,HeaderHolder,DescHolder,RecyclerView.ViewHolder> {
    /**
     * Channel list backing the sections; null until setData is called, which getSectionCount
     * treats as zero sections.
     */
    private List<ChannelBean> data;
    private PagerAdapter     pgAdapter;
    private LayoutInflater mInflater;

    public ShopItemAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    public PagerAdapter getPgAdapter() {
        return pgAdapter;
    }

    public void setPgAdapter(PagerAdapter pgAdapter) {
        this.pgAdapter = pgAdapter;
    }

    public List<ChannelBean> getData() {
        return data;
    }

    public void setData(List<ChannelBean> data) {
        this.data = data;
        // Assigning the list alone would not redraw anything; notifyDataSetChanged makes the
        // RecyclerView rebind its rows against the new list.
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Assumes data is non-null, which holds whenever getSectionCount has reported at least one
        // section; a channel with no goodses list counts as zero items.
        ChannelBean c = data.get(section);
        return c.goodses == null ? 0 : c.goodses.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer, so the footer create and bind methods below are left as null
        // and empty to match.
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(mInflater.inflate(R.layout.holder_item_product_group_title, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    private View.OnClickListener onMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            it.setClass(v.getContext(), SearchResultActivity.class);
            v.getContext().startActivity(it);
        }
    };

    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            it.setClass(v.getContext(), ProductsActivity.class);
            // The tag is the Long set in onBindItemViewHolder, passed on as its decimal string
            // under the goods_id extra, e.g. tag 1024L becomes "1024".
            it.putExtra("goods_id", String.valueOf(v.getTag()));
            v.getContext().startActivity(it);
        }
    };

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        holder.openView.setOnClickListener(onMoreClick);
        holder.titleView.setText(data.get(section).tagName);
    }

    @Override
    protected void onBindItemViewHolder(DescHolder holder, int section, int position) {
        ItemBean bean = data.get(section).goodses.get(position);
        holder.descView.setText(bean.goods_name);
        // Each price is shown as a yuan sign followed by the double's default string, e.g. 59.0
        // shows as ¥59.0.
        holder.txt_new_price.setText("¥" + bean.shop_price);
        holder.txt_old_price.setText("¥" + bean.market_price);
        // Strikes through the market price; setFlags replaces all of the paint's flags rather than
        // adding this one.
        holder.txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Image loading, the goods id tag and the click listener are applied only when the item
        // has an image URL, so an item without one gets no tag or listener from this method.
        if (!StringUtils.isNullOrEmpty(bean.goods_image)) {
            ImageLoader.getInstance().displayImage(bean.goods_image, holder.img_item, ImageLoadUtils.imageOptions);
            holder.itemView.setTag(Long.valueOf(bean.goods_id));
            holder.itemView.setOnClickListener(onItemClick);
        }
    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DescHolder(mInflater.inflate(R.layout.holder_item_product_info, parent, false));
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected PagerHolder onCreatePagerViewHolder(ViewGroup parent, int viewType) {
        return new PagerHolder(mInflater.inflate(R.layout.holder_item_pager, parent, false));
    }

    @Override
    protected void onBindPagerViewHolder(PagerHolder holder) {
        // Hands the pager row whatever pgAdapter holds at bind time, which is null if setPgAdapter
        // was never called.
        holder.setAdapter(pgAdapter);
    }
}
