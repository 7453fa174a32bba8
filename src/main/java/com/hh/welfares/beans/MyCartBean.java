/*
 * Plain mutable holder. setGoods stores the list it is given, so later changes to that list show
 * through getGoods.
 */
package com.hh.welfares.beans;

import java.util.List;

/**
 * One cart group (a channel such as 京东商品 or 自营商品) with its goods and the group's
 * select-all state. CartFragment builds it from one key of the cart/get reply.
 */
public class MyCartBean {
    private int id;
    private String name;
    private List<CartItemBean> goods;
    /**
     * Stays false until setSelected is called.
     */
    private boolean selected;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null until setGoods has been called.
     */
    public List<CartItemBean> getGoods() {
        return goods;
    }

    public void setGoods(List<CartItemBean> goods) {
        this.goods = goods;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
