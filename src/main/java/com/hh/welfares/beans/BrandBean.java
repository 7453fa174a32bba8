/*
 * Brand entry with a string id and a display name.
 */
package com.hh.welfares.beans;

public class BrandBean {
    public String id;
    public String name;
}
