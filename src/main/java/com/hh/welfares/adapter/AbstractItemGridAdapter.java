/*
 * Adapter for a product grid that can show a pager row above the items: with hasHeader set,
 * position 0 becomes a PagerHolder bound to pgAdapter and every item position shifts down by one.
 * getItemCount, getItemViewType and onBindViewHolder share that one-slot offset, and
 * onCreateViewHolder builds item rows from the configurable itemLayout. Item rows show the name,
 * the current price, the struck-through old price and an image loaded through the shared
 * ImageLoader.
 */
package com.hh.welfares.adapter;

import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hh.welfares.R;
import com.hh.welfares.beans.ItemBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AbstractItemGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private PagerAdapter pgAdapter;
    /**
     * Layout resource for item rows; it must be set before the first item row is created, since
     * onCreateItemViewHolder inflates it.
     */
    private int itemLayout;
    private LayoutInflater mInflater;
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    /**
     * Replaces the list and redraws all rows; a null list shows no items.
     */
    public void setItems(List<ItemBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public PagerAdapter getPgAdapter() {
        return pgAdapter;
    }

    public int getItemLayout() {
        return itemLayout;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setPgAdapter(PagerAdapter pgAdapter) {
        this.pgAdapter = pgAdapter;
    }

    public AbstractItemGridAdapter(LayoutInflater inflater){
        mInflater = inflater;
    }

    private boolean hasHeader;
    public boolean isHasHeader() {
        return hasHeader;
    }

    /**
     * Does not notify the RecyclerView, so it needs to be set before the rows are first shown.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    @Override
    public int getItemCount() {      //获得列表项数目
        // Example: three items with a header give 4 rows, without a header 3.
        int result = items==null ? 0 : items.size();
        if(hasHeader)
            result += 1;
        return result;
    }

    @Override
    public int getItemViewType(int position) {        //根据类别获得列表项的类型值
        return position==0 && hasHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {   //对列表项中的子控件的值进行显示
        if(position==0 && hasHeader){
            onBindHeaderHolder((PagerHolder)holder,position);
        }else{
            // Shifts past the header, so row 1 binds items.get(0).
            if(hasHeader)
                onBindItemHolder((DescHolder) holder, position-1);
            else
                onBindItemHolder((DescHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {   //用于创建列表项View和其相应的ViewHolder对象
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType==VIEW_TYPE_HEADER){
            viewHolder = onCreateHeaderViewHolder(parent,viewType);
        }else{
            viewHolder = onCreateItemViewHolder(parent,viewType);
        }
        return viewHolder;
    }

    /**
     * 创建贴图类型
     */
    protected PagerHolder onCreateHeaderViewHolder(ViewGroup parent,
                                                       int viewType){
        return new PagerHolder(
                mInflater.inflate(R.layout.holder_item_pager, parent, false));
    }

    /**
     * 创建内容展示类型
     */
    protected DescHolder onCreateItemViewHolder(ViewGroup parent,int viewType){
        return new DescHolder(
                mInflater.inflate(itemLayout, parent, false));
    }

    /**
     * 展示贴图类型
     */
    protected void onBindHeaderHolder(PagerHolder holder,int position){
        // Hands the same pgAdapter to the pager each time the header row is bound.
        holder.setAdapter(pgAdapter);
    }

    /**
     * 展示内容展示类型
     */
    protected void onBindItemHolder(DescHolder holder,int position){
        ItemBean bean = items.get(position);
        holder.descView.setText(bean.goods_name);
        // Prices are joined as they are after the currency sign, with no number formatting.
        holder.txt_new_price.setText("¥"+bean.shop_price);
        holder.txt_old_price.setText("¥"+bean.market_price);
        holder.txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (bean.goods_image != null) {
            ImageLoader.getInstance().displayImage(bean.goods_image,
                    holder.img_item, ImageLoadUtils.imageOptions);
        } else {
            // A recycled row drops the picture of its last item, and any load of it still running.
            ImageLoader.getInstance().cancelDisplayTask(holder.img_item);
            holder.img_item.setImageDrawable(null);
        }
    }
}
