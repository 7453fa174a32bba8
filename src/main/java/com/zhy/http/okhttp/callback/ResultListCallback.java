/*
 * Unpacks a ServerResult envelope, which fastjson parses from the body, into a Result holding a
 * List<T>. onResponse copies message, code and success, and sends failed envelopes to the
 * Result-based onError. Otherwise it parses the payload with Gson as an ArrayList of the
 * constructor's class. Call-level errors become a failed Result with a fixed busy message.
 */
package com.zhy.http.okhttp.callback;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.net.entity.Result;
import com.hh.welfares.net.entity.ServerResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 返回List<T>结果
 */
public abstract class ResultListCallback<T> extends Callback<ServerResult>
{
    Class<T> c;

    public ResultListCallback(Class<T> cls)
    {
        c = cls;
    }

    @Override
    public ServerResult parseNetworkResponse(Response response, int id) throws IOException
    {
        // Reading the body consumes it, so the string is kept for both logging and parsing.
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
        onError(result,id);
    }

    @Override
    public void onResponse(ServerResult response, int id)
    {
        Result<List<T>> result=new Result<List<T>>();
        result.setMessage(response.getMessage());
        result.setCode(response.getCode());
        result.setSuccess(response.isSuccess());
        // This stays null when the payload is null, so a successful Result may carry no list.
        List<T> t=null;
        if(!result.isSuccess())
        {
            onError(result,id);
        }
        else
        {
            if(response.getResult()==null)//如果不需要data
            {
                onsucceed(result,id);
                return;
            }
            try {
                Gson gson = new Gson();

                //通过TypeToken获取列表的泛型类型，避免泛型擦除
                Type type = TypeToken.getParameterized(ArrayList.class, c).getType();
                 // For a payload like [{...},{...}] this yields an ArrayList of two instances of
                 // the constructor's class, while a non-array payload throws and is caught below.
                 t = gson.fromJson(response.getResult().toString(), type);
        }catch (Exception e){
            // Only the message is overwritten, and the code stays as copied from the envelope.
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

    public abstract void onsucceed(Result<List<T>> result, int id);

    /**
     * 失败回调
     */
    public abstract void onError(Result result, int id);
}
