/*
 * Same shape as the complete event: a what code and String payload.
 */
package com.hh.welfares.utils;

public class ShopDataLoadErrorEvent {
    public int what;
    public String payload;
    
}
