/*
 * Carries a failed request's event code and error to EventBus subscribers.
 */
package com.dorlaria.request;

import java.util.HashMap;

/**
 * @Description 请求出错事件
 */
public class RequestErrorEvent {
   //请求标识
    public int what;
    public String errMsg;
    public HashMap<String,Object> parameters;
    public Object exception;
}
