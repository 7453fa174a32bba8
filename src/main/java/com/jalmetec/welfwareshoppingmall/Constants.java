/*
 * Holds app-wide constants, currently just the base URL for H5 pages.
 */
package com.jalmetec.welfwareshoppingmall;

public class Constants {
    //h5
    public static final String H5_URL = "http://m.mall.example";

}
