/*
 * Fills a grid of liked goods from a list of LikeGoodsBean, one inflated product cell per entry,
 * with an image, a name, a current price and a struck-through older price. The list, the Context
 * used to inflate cells and one shared click listener are all set from outside. setFavorites
 * refreshes the grid at once, while a new listener or Context only shows on cells bound
 * afterwards. Cells are recycled through a holder kept in each view's tag, so the lookups by id
 * happen once per inflated view.
 */
package com.hh.welfares.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.beans.LikeGoodsBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteGridAdapter extends BaseAdapter {

    private List<LikeGoodsBean> favorites;
    private Context context;
    private View.OnClickListener onGoodsClick;

    public List<LikeGoodsBean> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<LikeGoodsBean> favorites) {
        this.favorites = favorites;
        notifyDataSetChanged();
    }

    public View.OnClickListener getOnGoodsClick() {
        return onGoodsClick;
    }

    public void setOnGoodsClick(View.OnClickListener onGoodsClick) {
        this.onGoodsClick = onGoodsClick;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before any data arrives.
        return favorites == null? 0 : favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteGridAdapter.LikeItemHolder holder;
        if(convertView == null){
            // Needs setContext to have been called, since inflation uses that Context rather than
            // the parent's.
            convertView = View.inflate(context, R.layout.grid_item_product_info, null);
            holder = new FavoriteGridAdapter.LikeItemHolder();
            convertView.setTag(holder);
            holder.img_item = (ImageView)convertView.findViewById(R.id.img_item);
            holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
            holder.txt_new_price = (TextView)convertView.findViewById(R.id.txt_new_price);
            holder.txt_old_price = (TextView)convertView.findViewById(R.id.txt_old_price);
        }else{
            holder = (FavoriteGridAdapter.LikeItemHolder)convertView.getTag();
        }

        LikeGoodsBean bean = favorites.get(position);
        ImageLoader.getInstance().displayImage(bean.goods_image, holder.img_item, ImageLoadUtils.imageOptions);
        // Adds a line break and two spaces after the name, which gives the text a second line even
        // for a short name.
        holder.tv_desc.setText(bean.goods_name + "\n  ");
        holder.txt_new_price.setText("\u00A5" + bean.shop_price);
        holder.txt_old_price.setText("\u00A5" + bean.market_price);
        // setFlags replaces every paint flag with the strike-through flag alone, rather than
        // adding it to the existing ones.
        holder.txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        convertView.setOnClickListener(onGoodsClick);
        // The clicked cell carries the holder in its tag, while the row index goes on the image
        // view's tag.
        holder.img_item.setTag(position);
        return convertView;
    }

    private class LikeItemHolder {
        public long goods_id;
        public ImageView img_item;
        public TextView tv_desc;
        public TextView txt_new_price;
        public TextView txt_old_price;
    }
}
