/*
 * Holds one status flag with a getter only; it defaults to false.
 */
package com.hh.welfares.net.entity;

/**
 * 操作结果（stock/transfer 返回的 result）
 */
public class ResultInfo {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
