/*
 * Shows a list of delivery addresses in one of two modes chosen at construction: edit mode with
 * default, edit and delete buttons on each row, or select mode (1), where the button bar is hidden
 * and tapping the whole row picks the address. Each holder wires its click listeners once, when it
 * is created, and each listener looks up data by the holder's position field, which
 * onBindViewHolder updates on every bind. The picked AddressBean goes to the OnAddressHandler. The
 * context used for drawables is captured in onCreateViewHolder and used later in onBindViewHolder.
 */
package com.hh.welfares.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.beans.AddressBean;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter {

    public AddressAdapter() {
        super();
    }

    /**
     * Any value other than 1 gives the edit layout.
     */
    private int showType = 0; //0:编辑模式

    public AddressAdapter(int _showType) {
        super();
        showType = _showType;
    }

    /**
     * Starts empty so getItemCount works before setData is called.
     */
    private List<AddressBean> data = new ArrayList<AddressBean>();

    private Context context;

    private View.OnClickListener itemClicklistener;

    /**
     * Must be set before rows are created: a holder attaches its listeners only if this is
     * non-null when the holder is built, and does not check again later.
     */
    private OnAddressHandler addressHandler;

    public OnAddressHandler getAddressHandler() {
        return addressHandler;
    }

    public void setAddressHandler(OnAddressHandler addressHandler) {
        this.addressHandler = addressHandler;
    }

    /**
     * Returns null only when data is null; otherwise the usual List.get index rules apply.
     */
    public AddressBean getItem(int position) {
        AddressBean b = null;
        if (data != null) {
            b = data.get(position);
        }
        return b;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Remembered so the listeners attached in the holder's constructor act on the address this
        // holder now shows.
        holder.position = i;
        AddressBean item = data.get(i);
        // A null field prints as an empty string after its label.
        holder.tv_name.setText("收货人:" + (item.consignee == null ? "" : item.consignee));
        holder.tv_name.setTag(Integer.valueOf(i));
        holder.tv_phone.setText("手机号:" + (item.telephone == null ? "" : item.telephone));
        // Address parts are joined with no separators, in the order province, city, district,
        // town, street; a null part is skipped.
        holder.tv_address.setText("地址:"+(item.province_name == null ? "" : item.province_name)
                +(item.city_name == null ? "" : item.city_name)
                +(item.district_name == null ? "" : item.district_name)
                +(item.town_name == null ? "" : item.town_name)
                +(item.address == null ? "" : item.address));
        Drawable img_check = null;
        // An is_default of 0 shows the unselected mark; any other value shows the selected one.
        if (item.is_default == 0) {
            img_check = context.getResources().getDrawable(R.drawable.contact_unselect);
        } else {
            img_check = context.getResources().getDrawable(R.drawable.contact_select);
        }
        /// 这一步必须要做,否则不会显示.
        holder.img_default.setCompoundDrawablesWithIntrinsicBounds(img_check, null, null, null);
        // The separator is hidden only under the last row: with 3 addresses, row 2 has none.
        if (i == getItemCount() - 1) {
            holder.lyt_spaceline.setVisibility(View.GONE);
        } else {
            holder.lyt_spaceline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stored for onBindViewHolder, which runs only after some holder has been created.
        context = viewGroup.getContext();
        // Inflating with a null root drops the layout's own params, so full-width, wrap-height
        // params are set by hand.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_address, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tv_name;
        public TextView tv_phone;
        public TextView tv_address;
        public TextView img_default;//默认的地址
        public TextView img_edit;//修改
        public TextView img_delete;//删除
        public int position;
        public LinearLayout lyt_spaceline;
        public RelativeLayout lyt_button;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            this.tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            this.img_default = (TextView) itemView.findViewById(R.id.img_default);
            this.img_edit = (TextView) itemView.findViewById(R.id.img_edit);
            this.img_delete = (TextView) itemView.findViewById(R.id.img_delete);
            this.lyt_spaceline = (LinearLayout) itemView.findViewById(R.id.lyt_spaceline);
            this.lyt_button = (RelativeLayout) itemView.findViewById(R.id.lyt_button);

            // In select mode the whole row reports its address; in edit mode the three buttons
            // each report it to a separate handler method.
            if (showType == 1) {//选择地址
                lyt_button.setVisibility(View.GONE);
                if (addressHandler != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            addressHandler.OnItemClick(data.get(position));
                        }
                    });
                }
            } else {
                lyt_button.setVisibility(View.VISIBLE);
                if (addressHandler != null) {
                    img_default.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            addressHandler.OnDefaultClick(data.get(position));
                        }
                    });
                    img_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            addressHandler.OnEditClick(data.get(position));
                        }
                    });
                    img_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            addressHandler.OnDeleteClick(data.get(position));
                        }
                    });
                }
            }
        }
    }

    public List<AddressBean> getData() {
        return data;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setData(List<AddressBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public interface OnAddressHandler {
        void OnDefaultClick(AddressBean address);

        void OnEditClick(AddressBean address);

        void OnDeleteClick(AddressBean address);

        void OnItemClick(AddressBean address);
    }
}
