/*
 * Parses a response body straight into the constructor's class with fastjson and wraps each
 * outcome in a Result: a parsed value becomes a success with a fixed message and empty code, and a
 * call error becomes a failure with a fixed busy message.
 */
package com.zhy.http.okhttp.callback;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hh.welfares.net.entity.Result;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 返回单个实体结果
 */
public abstract class EntityCallback<T> extends Callback<T>
{
    Class<T> c;

    public EntityCallback(Class<T> cls)
    {
        c = cls;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception
    {
        // OkHttp bodies can be read only once, so the text is kept for both logging and parsing.
        String string = response.body().string();
        Log.d("HttpRequest", response.toString());
        Log.d("HttpRequest", string);
        return JSONObject.parseObject(string, c);
    }

    @Override
    public void onError(Call call, Exception e, int id)
    {
        Result<T> result=new Result<T>();
        result.setSuccess(false);
        result.setMessage("服务器繁忙，请稍候重试...");
        onError(result,id);
    }

    @Override
    public void onResponse(T response, int id)
    {
        Result<T> result=new Result<T>();
        result.setMessage("请求成功");
        result.setCode("");
        result.setSuccess(true);
        result.setData(response);
        onsucceed(result,id);
    }

    public abstract void onsucceed(Result<T> result, int id);
    public abstract void onError(Result result, int id);
}
