package com.dorlaria.request;

/**
 * @Description 请求完成事件
 */
public class RequestCompleteEvent {
   //请求标识码
    public int what;
    //数据
    public Object response;
}
