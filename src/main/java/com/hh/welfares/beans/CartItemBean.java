/*
 * One cart line: product and SKU ids, display data, both prices and quantity.
 */
package com.hh.welfares.beans;

public class CartItemBean {
    public long rec_id;
    public long sku_id;
    public long goods_id;
    public String goods_name;
    public String goods_sn;
    public String goods_image;
    public String goods_attr;
    public double shop_price;
    public double market_price;
    public int goods_from;
    public int goods_number;

    /**
     * Transient, so the selection state stays out of Java serialization and out of Gson's default
     * output.
     */
    public transient boolean selected;
}
