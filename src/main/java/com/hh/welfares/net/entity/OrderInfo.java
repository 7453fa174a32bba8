/*
 * Read-only order record whose money fields are doubles.
 */
package com.hh.welfares.net.entity;

/**
 * 扫码下单生成的订单
 */
public class OrderInfo {
    private String order_id;
    private String order_sn;
    // 还需支付的金额，0表示已用余额付清
    private double order_amount;
    private double goods_amount;
    private double shipping_fee;
    private double offer_fee;
    private double balance_fee;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    /**
     * goods + shipping - offer - balance, as for the shop's own orders.
     */
    public double calcOrderPayAmount() {
        // Example: goods 100, shipping 10, offer 5 and balance 20 give 85. The result does not
        // read order_amount, and it can be negative when offer and balance exceed the rest.
        return goods_amount + shipping_fee - offer_fee - balance_fee;
    }
}
