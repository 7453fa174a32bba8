/*
 * Order record holding several order ids, status strings, the consignee and regional address, fee
 * amounts, payment and shipping times, and the list of ordered goods. calcOrderPayAmount derives a
 * payable amount from the fee fields.
 */
package com.hh.welfares.beans;

import java.util.List;

public class OrderBean {
    public long order_id;
    public String order_sn;
    public String sn_order_id;
    public String jd_order_id;
    public String jd_corder_ids;
    public String sn_confirm;
    public String goods_type;
    public long add_time;
    public double discount_amount;
    public int goods_number;
    public double goods_amount;
    public String payment_online;
    public String payment_status;
    public String shipping_status;
    public String refund_status;
    public String consignee;
    public String telephone;
    public String mobile;
    public String remark;
    public double order_amount;
    public double shipping_fee;
    public double offer_fee;
    public double balance_fee;
    public String address;
    public long province_id;
    public String province_name;
    public long city_id;
    public String city_name;
    public long district_id;
    public String district_name;
    public long town_id;
    public String town_name;
    public long payment_time;
    public long shipping_time;
    public String payment_name;
    public String payment_desc;
    public String delivery_sn;

    public List<OrderItemBean> order_goods;

    /**
     * Adds the shipping fee to the goods amount and subtracts the offer and balance fees, e.g. 100
     * + 10 - 5 - 20 = 85; discount_amount and order_amount take no part.
     */
    public double calcOrderPayAmount() {
        return goods_amount + shipping_fee - offer_fee - balance_fee;
    }
}
