/*
 * Wraps one order; getOrder returns null if none was set.
 */
package com.hh.welfares.net.entity;

/**
 * 扫码下单返回的result：{order:{...}}
 */
public class OrderResult {
    private OrderInfo order;

    public OrderInfo getOrder() {
        return order;
    }
}
