/*
 * Shows one row per coupon, filling in its code, usage note, validity times and discount line from
 * CouponBean. A fixed discount is shown as is, while any other discount type is converted into an
 * amount as a percentage of the minimum spend. Row clicks reach OnCouponHandler only when the
 * handler was set before the row's holder was created, because the listener is attached in the
 * holder constructor.
 */
package com.hh.welfares.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.beans.CouponBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter{

	private Context context;
	private List<CouponBean> data = new ArrayList<CouponBean>();
	DecimalFormat df = new DecimalFormat("######0.00");
	SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private View.OnClickListener itemClicklistener;
	private OnCouponHandler couponHandler;
	
	public interface OnCouponHandler{
		void OnItemClick(CouponBean bean);
	}
	
	public OnCouponHandler getCouponHandler() {
		return couponHandler;
	}

	public void setCouponHandler(OnCouponHandler couponHandler) {
		this.couponHandler = couponHandler;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
	
	/**
	 * data.get still throws for a position out of range; only a null list is guarded.
	 */
	public CouponBean getItem(int position){
		CouponBean item = null;
		if(data != null){
			item = data.get(position);
		}
		return item;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ItemViewHolder holder = (ItemViewHolder) viewHolder;
		// Stored so that the click listener created in the holder constructor looks up the coupon
		// currently bound to this row.
		holder.position = position;
		CouponBean item = data.get(position);
		holder.tv_code.setText("券编码："+ (item.offer_code == null ? "" : item.offer_code));
		holder.tv_code.setTag(position);
		holder.tv_name.setText("使用说明："+ (item.cate_name == null ? "" : item.cate_name));
		holder.tv_begintime.setText(spf.format(item.begin_time));
		holder.tv_endtime.setText("- "+spf.format(item.end_time));
		double discount_amount = 0.0;
		// Example: with discount 15 and discount_type 0, the row shows 15.00. With a non-zero
		// type, min_amount 100 and discount 15, the amount is 100 * 15 / 100 = 15.00.
		if(item.discount_type == 0){//0代表精确值，其他代表百分比
			holder.tv_amount.setText("\u00a5 " + df.format(item.discount));
			discount_amount = item.discount;
		}else{
			discount_amount = item.min_amount * item.discount/100.0;
			holder.tv_amount.setText("\u00a5 " + df.format(discount_amount));
		}
		// min_amount is concatenated as it is, while only the computed amount goes through df.
		String str_discount = "【满 "+item.min_amount+" 直减 "+df.format(discount_amount)+"】";
		holder.tv_discount.setText(str_discount);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		context = viewGroup.getContext();
        // Inflated without a parent, so explicit layout params are set next to make the row match
        // the parent's width.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_coupon, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new ItemViewHolder(view);
	}

	public List<CouponBean> getData() {
		return data;
	}

	public void setData(List<CouponBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	class ItemViewHolder extends RecyclerView.ViewHolder{

		public int position;
		public View rootView;
		public TextView tv_name;
		public TextView tv_code;
		public TextView tv_amount;
		public TextView tv_discount;
		public TextView tv_endtime;
		public TextView tv_begintime;
        public ItemViewHolder(final View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_code= (TextView) itemView.findViewById(R.id.tv_code);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_discount = (TextView) itemView.findViewById(R.id.tv_discount);
            tv_endtime = (TextView) itemView.findViewById(R.id.tv_endtime);
            tv_begintime = (TextView) itemView.findViewById(R.id.tv_begintime);
            
            
            // The handler is checked once, at holder creation, so a handler set later has no
            // effect on holders that already exist.
            if (couponHandler!=null){
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						couponHandler.OnItemClick(data.get(position));
					}
				});
			}
        }
	}
}
