/*
 * Cart response entity with a cart total and an item rec_id, both kept as strings.
 */
package com.hh.welfares.net.entity;

public class CartInfo {
    /**
     * The total is a String, so callers must parse it before doing arithmetic.
     */
    private String total_carts;
    //商品rec_id
    private String rec_id;
    public String getTotal_carts() {
        return total_carts;
    }

    public void setTotal_carts(String total_carts) {
        this.total_carts = total_carts;
    }

    public String getRec_id(){
        return rec_id;
    }

    public void setRec_id(String rec_id){
        this.rec_id = rec_id;
    }
}
