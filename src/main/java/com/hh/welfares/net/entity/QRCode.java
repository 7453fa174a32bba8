/*
 * Read-only ids kept as Strings; being Serializable, the object can travel in an Intent extra or a
 * Bundle.
 */
package com.hh.welfares.net.entity;

import java.io.Serializable;

/**
 * Goods named by a scanned payment QR code (the reply's result).
 */
public class QRCode implements Serializable {

    private String goods_id;
    private String stock_id;

    public String getGoods_id() {
        return goods_id;
    }

    public String getStock_id() {
        return stock_id;
    }
}
