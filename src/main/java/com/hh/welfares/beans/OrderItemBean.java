/*
 * One line of an order: order, goods and stock ids, name, serials, attributes, shop and market
 * prices, quantity, image and goods type.
 */
package com.hh.welfares.beans;

public class OrderItemBean {
	public long order_id;
	public long goods_id;
	public long stock_id;
	public String goods_name;
	public String goods_sn;
	public String goods_attr;
	public double shop_price;
	public double market_price;
	public int goods_number;
	public String stock_sn;
	public String goods_image;
	public String goods_type;
}
