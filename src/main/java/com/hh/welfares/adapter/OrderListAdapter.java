/*
 * Flattens a list of orders into one RecyclerView list. Each order becomes a header row with its
 * number and payment and shipping status, then one row per ordered item, then a summary row with
 * the item count, the total and action buttons. getItemCount, getItemViewType and onBindViewHolder
 * each walk the orders the same way to map a flat position to an order and a row within it, so a
 * change to one must be made to all three. Binding stores the order or item bean in each button's
 * tag. The click listeners read that tag back to open an order, product or web page, or to post a
 * cancel or confirm event on the default EventBus.
 */
package com.hh.welfares.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hh.welfares.BroswerActivity;
import com.hh.welfares.Constants;
import com.hh.welfares.OrderPayedActivity;
import com.hh.welfares.OrderUnpayActivity;
import com.hh.welfares.ProductsActivity;
import com.hh.welfares.R;
import com.hh.welfares.beans.OrderBean;
import com.hh.welfares.beans.OrderItemBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Always prints two decimals and at least one integer digit, e.g. 18.5 becomes "18.50" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private LayoutInflater mInflater;
    private List<OrderBean> orders;
    /**
     * Row kinds returned by getItemViewType and switched on by onCreateViewHolder; each order
     * yields one header, then its item rows, then one summary.
     */
    private static int VIEW_TYPE_HEADER = 1;
    private static int VIEW_TYPE_ITEM = 2;
    private static int VIEW_TYPE_SUMMARY = 3;

    /**
     * Set on an item's image with the OrderItemBean as tag. Its goods_type is copied from the
     * order in bindItem; "1" leaves the click without effect, and any other value opens the
     * product page with the item's goods and stock ids.
     */
    private View.OnClickListener onImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderItemBean b = (OrderItemBean)view.getTag();
            if (!b.goods_type.equals("1")) {
                Intent it = new Intent();
                it.setClass(mInflater.getContext(), ProductsActivity.class);
                it.putExtra("goods_id", b.goods_id);
                it.putExtra("stock_id", b.stock_id);
                mInflater.getContext().startActivity(it);
            }
        }
    };

    /**
     * The tag must be an OrderBean. payment_status "2", which bindHeader shows as paid, opens the
     * paid-order screen and any other value opens the unpaid one; both screens receive order_sn.
     */
    private View.OnClickListener onOrderDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent it = new Intent();
            OrderBean b = (OrderBean) view.getTag();
            it.putExtra("order_sn", b.order_sn);
            if("2".equalsIgnoreCase(b.payment_status)){
                it.setClass(mInflater.getContext(), OrderPayedActivity.class);
            }else{
                it.setClass(mInflater.getContext(), OrderUnpayActivity.class);
            }
            mInflater.getContext().startActivity(it);
        }
    };

    /**
     * Reuses the detail handler, so the view's tag must also be an OrderBean.
     */
    private View.OnClickListener onPayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onOrderDetailClick.onClick(view);
        }
    };

    /**
     * Does not cancel anything itself: it wraps order_id in a JSON object and posts it as a
     * RequestCompleteEvent with the cancel code, for whatever EventBus subscriber handles that
     * code. A null tag is ignored.
     */
    private View.OnClickListener onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderBean b = (OrderBean)view.getTag();
            if (b != null) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("order_id", b.order_id);
                    RequestCompleteEvent evt = new RequestCompleteEvent();
                    evt.what = Constants.REQUEST_EVENT_ORDER_CANCEL_CLICK;
                    evt.response = jo;
                    EventBus.getDefault().post(evt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The tag is the OrderItemBean, whose order_id is filled only by bindItem, which copies it
     * from the order before this listener is set.
     */
    private View.OnClickListener onRejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderItemBean b = (OrderItemBean)view.getTag();
            if (b != null) {
                goH5("退货/换货","http://m.shop.example/vuser/apply?order_id=" + b.order_id + "&goods_id=" + b.goods_id);
            }
        }
    };

    /**
     * Opens BroswerActivity with the given title and URL, plus the four cookie values read from
     * SharedPreferences, each an empty string when its key is absent.
     */
    public void goH5(String title, String url){
        Intent it = new Intent(mInflater.getContext(), BroswerActivity.class);
        it.putExtra("cookie_userid", SharedPreferencesUtils.getString("cookie_userid", ""));
        it.putExtra("cookie_username", SharedPreferencesUtils.getString("cookie_username", ""));
        it.putExtra("cookie_usertoken", SharedPreferencesUtils.getString("cookie_usertoken", ""));
        it.putExtra("cookie_fromApp", SharedPreferencesUtils.getString("cookie_fromApp", ""));
        it.putExtra("title", title);
        it.putExtra("url", url);
        mInflater.getContext().startActivity(it);
    }

    /**
     * Picks the tracking page by which id the order carries: jd_order_id first, then sn_order_id,
     * else the plain order_id. An order holding both external ids therefore uses the first.
     */
    private View.OnClickListener onLogisticsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderBean b = (OrderBean)view.getTag();
            if (b != null) {
                String url;
                if (b.jd_order_id != null) {
                    url = "http://m.shop.example/vuser/order/jd?jd_order_id=" + b.jd_order_id;
                }
                else if (b.sn_order_id != null) {
                    url = "http://m.shop.example/vuser/order/sn?sn_order_id=" + b.sn_order_id;
                }
                else {
                    url = "http://m.shop.example/vuser/order/logistic?order_id=" + b.order_id;
                }
                goH5("查看物流",url);
            }
        }
    };

    /**
     * Same pattern as cancel but with the receive code: order_id goes out in a posted event, and a
     * null tag is ignored.
     */
    private View.OnClickListener onConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderBean b = (OrderBean)view.getTag();
            if (b != null) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("order_id", b.order_id);
                    RequestCompleteEvent evt = new RequestCompleteEvent();
                    evt.what = Constants.REQUEST_EVENT_ORDER_RECEIVE_CLICK;
                    evt.response = jo;
                    EventBus.getDefault().post(evt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnClickListener onServiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(mInflater.getContext(), "该功能没有实现", Toast.LENGTH_LONG).show();
        }
    };

    private View.OnClickListener onComplaintClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnClickListener onCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(mInflater.getContext(), "该功能没有实现", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The inflater's context is used for every activity start, toast and resource lookup, so it
     * must stay valid for the adapter's whole life.
     */
    public OrderListAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public int getItemCount() {

        // Each order adds one header row, its item rows and one summary row. Orders with 2 and 0
        // items give (1+2+1)+(1+0+1) = 6 rows; a null list gives 0.
        int result = 0;
        int len = orders == null ? 0 :  orders.size();
        for (int i = 0; i < len; i++) {
            result++;
            OrderBean b = orders.get(i);
            if (b.order_goods != null) {
                result += b.order_goods.size();
            }
            result++;
        }
        return  result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder. onBindViewHolder casts to these holder
        // classes, so the type chosen here must match getItemViewType for the same position.
        if (viewType == VIEW_TYPE_ITEM) {

            View itemView = mInflater.inflate(R.layout.holder_order_item, parent, false);
            OrderItemHolder holder = new OrderItemHolder(itemView);
            return holder;
        }

        if (viewType == VIEW_TYPE_HEADER) {

            View itemView = mInflater.inflate(R.layout.holder_order_item_header, parent, false);
            OrderHeaderHolder holder = new OrderHeaderHolder(itemView);
            return holder;
        }

        if (viewType == VIEW_TYPE_SUMMARY) {

            View itemView = mInflater.inflate(R.layout.holder_order_item_summary, parent, false);
            OrderSummaryHolder holder = new OrderSummaryHolder(itemView);
            return holder;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // index is the flat position where the current order's rows begin. With orders of 2 and 0
        // items, position 5: the first order spans 0 to 3, so index is 4 for the second; its
        // header is 4, it has no items, and 5 is its summary.
        int index = 0;
        if (orders != null) {
            int len = orders.size();
            for (int i = 0; i < len; i++) {
                if (index == position)
                    return VIEW_TYPE_HEADER;
                index++;

                OrderBean od = orders.get(i);
                // Any position from index to index + size - 1 is an item row; the second test
                // covers the rows after the first, e.g. index 1 and size 2 cover positions 1 and
                // 2.
                if (od.order_goods != null && od.order_goods.size() > 0) {
                    if (index == position)
                        return VIEW_TYPE_ITEM;
                    else if (od.order_goods.size() + index > position)
                        return VIEW_TYPE_ITEM;
                    index += od.order_goods.size();
                }

                if (index == position)
                    return VIEW_TYPE_SUMMARY;

                index++;
            }
        }
        // Reached only when position lies past the rows of every order.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // p counts down through each order's rows until it lands on one. The casts below rely on
        // getItemViewType giving the same kind for this position; e.g. position 2 with a first
        // order of 2 items drops to p = 1 and binds that order's second item.
        int p = position;
        int len = orders == null ? 0 :  orders.size();
        for (int i = 0; i < len; i++) {
            if (p == 0) {
                bindHeader((OrderHeaderHolder) holder, orders.get(i));
                return;
            }
            p--;

            OrderBean od = orders.get(i);
            if (od.order_goods != null && od.order_goods.size() > 0) {
                if (p < od.order_goods.size()) {
                    bindItem((OrderItemHolder) holder, od, od.order_goods.get(p));
                    return;
                }
                p -= od.order_goods.size();
            }

            if (p == 0) {
                bindSummary((OrderSummaryHolder) holder, od);
                return;
            }
            p--;
        }
    }

    private void bindHeader(OrderHeaderHolder holder, OrderBean order) {

        holder.txt_order_no.setText("订单号:" + order.order_sn);

        // Colours the status with HTML font tags. payment_status "2" shows paid in blue and
        // anything else unpaid in red; shipping_status "2" shows received and "1" awaiting
        // receipt, both in blue, and anything else not shipped in red.
        StringBuffer buff = new StringBuffer();
        if ("2".equalsIgnoreCase(order.payment_status)) {

            buff.append("<font color=\"blue\">");
            buff.append("已付款");
            buff.append("</font>");
        }
        else {

            buff.append("<font color=\"red\">");
            buff.append("未付款");
            buff.append("</font>");
        }

        if ("2".equalsIgnoreCase(order.shipping_status)) {

            buff.append("<font color=\"blue\">");
            buff.append(",已收货");
            buff.append("</font>");
        }
        else if ("1".equalsIgnoreCase(order.shipping_status)) {

            buff.append("<font color=\"blue\">");
            buff.append(",待收货");
            buff.append("</font>");
        }
        else {

            buff.append("<font color=\"red\">");
            buff.append(",未发货");
            buff.append("</font>");
        }

        holder.txt_order_status.setText(Html.fromHtml(buff.toString()));
    }

    private void bindItem(OrderItemHolder holder, OrderBean order, OrderItemBean item) {

        // The image listener and tag are set only when the item has an image URL.
        if (!StringUtils.isNullOrEmpty(item.goods_image)) {
            ImageLoader.getInstance().displayImage(item.goods_image, holder.img_goods, ImageLoadUtils.imageOptions);
            holder.img_goods.setOnClickListener(onImageClick);
            holder.img_goods.setTag(item);
        }

        // The image and return handlers get only the item bean from the view tag, so the order's
        // id and goods type are copied onto it here.
        item.order_id=order.order_id;
        item.goods_type=order.goods_type;
        holder.txt_item_desc.setText(item.goods_name);
        // Shows unit price and quantity, e.g. price 9.9 and goods_number 2 read "￥9.9  *2".
        holder.txt_new_price.setText("￥" + item.shop_price + "  *" + item.goods_number);
        holder.img_goods.setTag(item);

        // Reset first because holders are recycled: a row for an unshipped order must not keep the
        // button of an earlier shipped one. The return/exchange button shows only for
        // shipping_status "1" or "2".
        holder.txt_op1.setVisibility(View.GONE);
        holder.txt_op1.setOnClickListener(null);
        if ("1".equalsIgnoreCase(order.shipping_status) || "2".equalsIgnoreCase(order.shipping_status)) {
            holder.txt_op1.setVisibility(View.VISIBLE);
            holder.txt_op1.setText("退货/换货");
            holder.txt_op1.setOnClickListener(onRejectClick);
            holder.txt_op1.setTag(item);
        }
    }

    private void bindSummary(OrderSummaryHolder holder, OrderBean order) {

        // count sums goods_number over the items, not the number of rows. amount is goods_amount
        // plus shipping_fee, e.g. 12.5 + 6 is shown as "18.50".
        int count = 0;
        double freight = 0;
        double amount = order.goods_amount + order.shipping_fee;

        if (order.order_goods != null) {

            int len = order.order_goods.size();
            for (int i = 0; i < len; i++) {
                count += order.order_goods.get(i).goods_number;
            }
        }

        String summary = "共<font color=\"red\">"
                + count
                + "</font>件商品 合计：<font color=\"red\">¥"
                + df.format(amount)
                + "</font>(含运费<font color=\"red\">￥"
                + df.format(freight)
                + "</font>)";
        holder.txt_summary.setText(Html.fromHtml(summary));

        String payment_status = order.payment_status;
        // All buttons start without a listener and all but op4 start hidden, so a recycled holder
        // shows only what this order's state sets below.
        holder.txt_op1.setVisibility(View.GONE);
        holder.txt_op2.setVisibility(View.GONE);
        holder.txt_op3.setVisibility(View.GONE);
        holder.txt_op4.setVisibility(View.VISIBLE);

        holder.txt_op1.setOnClickListener(null);
        holder.txt_op2.setOnClickListener(null);
        holder.txt_op3.setOnClickListener(null);
        holder.txt_op4.setOnClickListener(null);


        // goods_type "1" hides the whole button bar, so the detail button and any cancel,
        // logistics or confirm button set below stay off screen for such orders.
        if("1".equals(order.goods_type)){
                holder.v_line.setVisibility(View.GONE);
                holder.ll_bottom.setVisibility(View.GONE);
        }
        else {
            holder.v_line.setVisibility(View.VISIBLE);
            holder.ll_bottom.setVisibility(View.VISIBLE);
            holder.txt_op4.setText("订单详情");
            holder.txt_op4.setOnClickListener(onOrderDetailClick);
            holder.txt_op4.setTag(order);
        }

        //payment_status = 待付款
        if ("0".equalsIgnoreCase(order.payment_status)) {
            // Unpaid orders get only the cancel button; the shipping branch below is tried only
            // when payment_status is not "0".
            holder.txt_op3.setVisibility(View.VISIBLE);
            holder.txt_op3.setText("取消订单");
            holder.txt_op3.setOnClickListener(onCancelClick);
            holder.txt_op3.setTag(order);
        }

        //shipping_status = 待收货或已收货
        else if ("1".equalsIgnoreCase(order.shipping_status) || "2".equalsIgnoreCase(order.shipping_status)) {
            // Shipped or received orders get a grey-bordered logistics button and a
            // confirm-receipt button, both tagged with the order.
            holder.txt_op2.setVisibility(View.VISIBLE);
            holder.txt_op2.setBackgroundResource(R.drawable.shape_gray_border_all);
            holder.txt_op2.setTextColor(mInflater.getContext().getResources().getColor(R.color.txt_grey));
            holder.txt_op2.setText("查看物流");
            holder.txt_op2.setOnClickListener(onLogisticsClick);
            holder.txt_op2.setTag(order);
            holder.txt_op3.setVisibility(View.VISIBLE);
            holder.txt_op3.setText("确认收货");
            holder.txt_op3.setOnClickListener(onConfirmClick);
            holder.txt_op3.setTag(order);
        }

        else if ("1".equalsIgnoreCase(order.refund_status)) {
        }
    }

    /**
     * Returns the list the adapter reads from, so changes to it change what the adapter shows.
     */
    public List<OrderBean> getOrders() {
        return orders;
    }

    /**
     * Keeps the caller's list and does not notify the RecyclerView, so the caller must call a
     * notify method after setting or changing it.
     */
    public void setOrders(List<OrderBean> orders) {
        this.orders = orders;
    }
}
