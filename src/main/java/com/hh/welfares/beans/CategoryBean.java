/*
 * Category node with an id, a name and sub-categories of the same type, forming a tree.
 */
package com.hh.welfares.beans;

import java.util.List;

public class CategoryBean {
    public String id;
    public String name;
    public List<CategoryBean> sub;
}
