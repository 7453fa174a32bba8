package com.dorlaria.db;

/**
 * 客户端ID前缀记录
 */
public class MpClientKey {
}
