/*
 * Runs on a pool thread and dispatches its stored item through RequestCenter. A bare Integer is
 * sent as a key without params, and a RequestWrapper with its own params; anything else is
 * ignored.
 */
package com.dorlaria.request;

public class RequestHandle implements Runnable
{
    private Object cfg;
    public Object getCfg(){
        return cfg;
    }

    public void setCfg(Object cfg){
        this.cfg = cfg;
    }
    @Override
    public void run()
    {
        if(cfg instanceof Integer){
            Integer tk = (Integer) cfg;
            RequestCenter.getInstance().dispatch(tk, null);
        }else if(cfg instanceof RequestWrapper){
            RequestWrapper wrapper = (RequestWrapper) cfg;
            RequestCenter.getInstance().dispatch(wrapper.requestKey, wrapper.params);
        }
    }
}
