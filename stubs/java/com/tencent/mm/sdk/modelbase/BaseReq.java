/*
 * Stand-in for the WeChat open SDK's request base class (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Has no members here, unlike the SDK's class, which declares transaction and an abstract getType.
 */
public abstract class BaseReq {
}
