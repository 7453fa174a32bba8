/*
 * Liked product record with stock and goods ids, name, serial, image, tips and both prices.
 */
package com.hh.welfares.beans;

public class LikeGoodsBean {
    public long stock_id;
    public long goods_id;
    public String goods_name;
    public String goods_sn;
    public String goods_image;
    public String goods_tips;
    public double shop_price;
    public double market_price;
}
