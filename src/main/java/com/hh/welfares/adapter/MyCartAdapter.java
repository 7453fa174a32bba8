/*
 * Shows a shopping cart as sections: one per MyCartBean with its name as the header, followed by
 * one row per CartItemBean from getGoods showing name, price and image. A null data list gives no
 * sections, and a null goods list gives an empty section. hasFooterInSection answers false for
 * every section, though a footer holder type is still defined. Tapping a row image opens
 * ProductsActivity through a bare Intent with no extras.
 */
package com.hh.welfares.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hh.welfares.ProductsActivity;
import com.hh.welfares.R;
import com.hh.welfares.beans.CartItemBean;
import com.hh.welfares.beans.LikeGoodsBean;
import com.hh.welfares.beans.MyCartBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyCartAdapter extends SectionedRecyclerViewAdapter<MyCartHeadHolder, MyCartItemHolder, MyCartFootHolder> {

    private LayoutInflater mInflater;
    private List<MyCartBean> data;
    private List<LikeGoodsBean> items;
    private OnRecyclerViewListener onRecyclerViewListener;

    public List<LikeGoodsBean> getItems() {
        return items;
    }

    public void setItems(List<LikeGoodsBean> items) {
        this.items = items;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }
    public MyCartAdapter(LayoutInflater inflater){
        mInflater = inflater;
    }

    public List<MyCartBean> getData() {
        return data;
    }

    public void setData(List<MyCartBean> data) {
        this.data = data;
        // Only setData refreshes the view; setItems stores its list without notifying.
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return data == null? 0 : data.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        MyCartBean c = data.get(section);
        // Sections are read by index straight from data, so section must be below getSectionCount.
        return c.getGoods() == null? 0 : c.getGoods().size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected MyCartHeadHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new MyCartHeadHolder(mInflater.inflate(R.layout.layout_mycart_item_header, parent, false));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(MyCartHeadHolder holder, int section) {
        // 绑定Header
        holder.tv_name.setText(data.get(section).getName());
    }

    @Override
    protected MyCartItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new MyCartItemHolder(mInflater.inflate(R.layout.list_item_mycart, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(MyCartItemHolder holder, int section, int position) {
        // When the holder is null, the row is left unbound.
        if(holder != null) {
            CartItemBean bean = data.get(section).getGoods().get(position);
            holder.tv_name.setText(bean.goods_name);
            holder.tv_price.setText("\u00A5" + bean.shop_price);
            // The image is loaded only for a non-null URL, but the click listener below is set on
            // every row.
            if(bean.goods_image != null) {
                ImageLoader.getInstance().displayImage(bean.goods_image, holder.img_image, ImageLoadUtils.imageOptions);
            }

            // A fresh listener is made on each bind. It opens the same screen for every product,
            // because the Intent does not name the item.
            holder.img_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(v.getContext(), ProductsActivity.class);
                    v.getContext().startActivity(it);
                }
            });
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(MyCartFootHolder holder, int section) {

    }

    @Override
    protected MyCartFootHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // Footer holders are built on the product-info layout, which MyCartFootHolder searches for
        // a grid with the id grd_items.
        return new MyCartFootHolder(mInflater.inflate(R.layout.holder_item_product_info, parent, false));
    }

    public interface OnRecyclerViewListener{
        //点击监听只需要item的位置即可
        void onItemClick(int position);
    }
}
