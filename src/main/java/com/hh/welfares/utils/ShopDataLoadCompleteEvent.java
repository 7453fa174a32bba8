/*
 * Public mutable holder of a what code and a String payload.
 */
package com.hh.welfares.utils;

public class ShopDataLoadCompleteEvent {
    public int what;
    public String payload;
    
}
