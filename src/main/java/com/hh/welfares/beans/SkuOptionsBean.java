/*
 * SKU option group with an id, a name and its child SKU choices.
 */
package com.hh.welfares.beans;

import java.util.List;

public class SkuOptionsBean {
    public long id;
    public String name;
    public List<SkuChildBean> child;
}
