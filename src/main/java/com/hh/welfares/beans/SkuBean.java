/*
 * SKU attribute entry holding a name and an integer level.
 */
package com.hh.welfares.beans;

public class SkuBean {
    public String name;
    public int level;
}
