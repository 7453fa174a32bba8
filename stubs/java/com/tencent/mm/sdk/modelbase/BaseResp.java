/*
 * Stand-in for the WeChat open SDK's response (see WXAPIFactory): its type (5 = pay) and errCode
 * (0 paid, -1 failed, -2 cancelled).
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete here, with the type set by the constructor; the SDK's class is abstract and each
 * response subclass answers getType.
 */
public class BaseResp {

    public int errCode;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
