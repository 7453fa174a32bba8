/*
 * Reads a response as a ServerResult envelope and unpacks it into a Result<T> for subclasses.
 * parseNetworkResponse maps the whole body with fastjson. onResponse copies message, code and
 * success, sends failures to the Result-based onError, and otherwise parses the envelope's payload
 * into the constructor's class with Gson. A call-level error becomes a failed Result with a fixed
 * busy message.
 */
package com.zhy.http.okhttp.callback;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.hh.welfares.net.entity.Result;
import com.hh.welfares.net.entity.ServerResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 返回传入类型实体
 * @param <T> 传入类型实体
 */
public abstract class ResultCallback<T> extends Callback<ServerResult>
{
    Class<T> c;

    public ResultCallback(Class<T> cls)
    {
        c = cls;
    }

    @Override
    public ServerResult parseNetworkResponse(Response response, int id) throws IOException
    {
        String string = response.body().string();
        Log.d("HttpRequest", response.toString());
        Log.d("HttpRequest", string);
        return JSONObject.parseObject(string, ServerResult.class);
    }

    @Override
    public void onError(Call call, Exception e, int id)
    {
        Result<T> result=new Result<T>();
        result.setSuccess(false);
        result.setMessage("服务器繁忙，请稍候重试...");
        // This resolves to the abstract onError(Result, int) overload, since result is not a Call.
        onError(result,id);
    }

    @Override
    public void onResponse(ServerResult response, int id)
    {
        Result<T> result=new Result<T>();
        result.setMessage(response.getMessage());
        result.setCode(response.getCode());
        result.setSuccess(response.isSuccess());
        if(!result.isSuccess())
        {
            onError(result,id);
        }
        else
        {
            // A null payload still counts as success, and the subscriber gets a Result whose data
            // stays null.
            if(response.getResult()==null)//如果不需要data
            {
                onsucceed(result,id);
                return;
            }
            T t=null;
            try {
                Gson gson = new Gson();
                  // Gson parses the payload's toString text, so that text must be JSON matching
                  // the constructor's class.
                  t = gson.fromJson(response.getResult().toString(), c);
            }catch (Exception e){
                // Any parse exception replaces the server message and routes to onError instead of
                // onsucceed.
                result.setMessage("数据解析失败");
                onError(result,id);
                return;
            }
            result.setData(t);
            onsucceed(result,id);
        }
    }

    /**
     * 成功回调
     */

    public abstract void onsucceed(Result<T> result, int id);

    /**
     * 失败回调
     */
    public abstract void onError(Result result, int id);
}
