/*
 * Product review with the reviewer's name and avatar, a score, a time and the text content.
 */
package com.hh.welfares.beans;

public class ProductReviewsBean {
    public long id;
    public String name;
    public String avatar;
    public int score;
    public long time;
    public String content;
}
