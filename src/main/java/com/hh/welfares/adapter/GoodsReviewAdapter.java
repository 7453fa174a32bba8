/*
 * Binds product reviews into a RecyclerView, one row per ProductReviewsBean, showing the reviewer
 * name, content, publish time and avatar. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder. Each holder remembers the position it was last bound to, so its own click
 * handler can pass that index to an optional OnRecyclerViewListener. setData swaps the whole list
 * and redraws every row.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.beans.ProductReviewsBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoodsReviewAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty rather than null, because getItemCount reads its size directly; setData must
     * likewise be given a non-null list.
     */
    private List<ProductReviewsBean> data = new ArrayList<>();
    private OnRecyclerViewListener onRecyclerViewListener;

    //构造方法
    public GoodsReviewAdapter(LayoutInflater inflater){
        mInflater = inflater;
    }
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public List<ProductReviewsBean> getData() {
        return data;
    }

    public void setData(List<ProductReviewsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getItemCount(){
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        // Recorded so the holder's click handler reports the row it currently shows, not the one
        // it was created for.
        holder.position = i;
        //绑定数据
        ProductReviewsBean item = data.get(i);
        holder.tv_name.setText(item.name);
        holder.tv_content.setText(item.content);
        // Appending three zeros turns a value in seconds into milliseconds, as text, before
        // parsing. For example, a time of 86400 becomes "86400000", which is one day after the
        // epoch. The value must render as digits only, or parseLong throws NumberFormatException.
        Date date = new Date(Long.parseLong(item.time + "000"));
        // A new formatter is made for each bind, using the default locale and time zone.
        SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        holder.tv_publishdate.setText(sdf.format(date));
        if(item.avatar != null) {
            ImageLoader.getInstance().displayImage(item.avatar, holder.img_header, ImageLoadUtils.imageOptions);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //创建ViewHolder，返回每一项的布局
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_goods_reivew,null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public int position;
        public View rootView;
        public TextView tv_name;
        public TextView tv_publishdate;
        public TextView tv_buydate;
        public TextView tv_content;
        public TextView tv_like;
        public TextView tv_review;
        public ImageView img_header;
        public LinearLayout ll_like;
        public LinearLayout ll_review;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_publishdate = (TextView)itemView.findViewById(R.id.tv_publishdate);
            tv_buydate = (TextView)itemView.findViewById(R.id.tv_buydate);
            tv_content = (TextView)itemView.findViewById(R.id.tv_content);
            tv_like = (TextView)itemView.findViewById(R.id.tv_like);
            tv_review = (TextView)itemView.findViewById(R.id.tv_review);
            img_header = (ImageView)itemView.findViewById(R.id.img_header);
            ll_like = (LinearLayout)itemView.findViewById(R.id.ll_like);
            ll_review = (LinearLayout)itemView.findViewById(R.id.ll_review);
            // The whole row is the click target, so a tap anywhere on it reaches onClick.
            itemView.setOnClickListener(this);
        }

        //为了实现item的点击，必须给给holder的布局设置一个点击事件
        @Override
        public void onClick(View v) {
            if(onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }
    }
    public interface OnRecyclerViewListener{
        //点击监听只需要item的位置即可
        void onItemClick(int position);
    }
}
