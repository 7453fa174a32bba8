/*
 * SKU choice with its id, name, shop and market prices and stock number.
 */
package com.hh.welfares.beans;

public class SkuChildBean {
    public long sku_id;
    public String name;
    public double shop_price;
    public double market_price;
    public int stock_number;
}
