/*
 * Product listing record: goods, SKU and stock ids, image gallery and main image, name, serial and
 * tips, market and shop prices, start and end times, multiSKU and like_status values, stock count
 * and service tip.
 */
package com.hh.welfares.beans;

public class ItemBean {
    public long goods_id;
    public long sku_id;
    public long stock_id;
    public String[] gallery;
    public String goods_image;
    public String goods_name;
    public String goods_sn;
    public String goods_tips;
    public double market_price;
    public double shop_price;
    public long start_time;
    public long end_time;
    public int multiSKU;
    public int like_status;
    public String stock_number;
    public String serviceTip;
}
