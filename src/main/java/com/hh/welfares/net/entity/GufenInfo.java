/*
 * Read-only holder with getters only; balance stays a String, and getData returns null when no
 * data object was set.
 */
package com.hh.welfares.net.entity;

/**
 * 股份信息（stock/index 返回的 result）
 */
public class GufenInfo {
    // 是否开通股份
    private boolean status;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        // 可划转余额
        private String balance;

        public String getBalance() {
            return balance;
        }
    }
}
