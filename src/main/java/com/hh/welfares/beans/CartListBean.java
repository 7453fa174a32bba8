/*
 * Cart contents held as three separate lists of cart items.
 */
package com.hh.welfares.beans;

import java.util.List;

public class CartListBean {
    public List<CartItemBean> zyCarts;
    public List<CartItemBean> snCarts;
    public List<CartItemBean> jdCarts;
}
