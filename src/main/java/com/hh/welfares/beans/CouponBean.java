/*
 * Coupon offer with its id, code, discount type, amount, discount, minimum amount, start and end
 * times, and category name.
 */
package com.hh.welfares.beans;

public class CouponBean {
    public long offer_id;
    public String offer_code;
    public int discount_type;
    public double amount;
    public double discount;
    public double min_amount;
    public long begin_time;
    public long end_time;
    public String cate_name;
}
