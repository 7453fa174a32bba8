/*
 * Sends JSON requests through the app's Volley queue, turns replies into objects and builds
 * request URLs. The asynchronous rest overloads return silently when NetworkUtils reports no
 * network. Two of them report by posting RequestCompleteEvent or RequestErrorEvent on the default
 * EventBus with the caller's event code; the third calls the caller's listeners. syncRest blocks
 * the calling thread until the reply arrives. The convertToBean overloads parse with Gson, and the
 * URL helpers fill {name} placeholders and append query parameters from a params map.
 */
package com.dorlaria.request;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.BaseApp;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 网络请求工具，方便页面调用
 */
public class RequestUtils {

    /**
     * Volley's DefaultRetryPolicy adds timeout times multiplier on each retry, so after a first
     * try of 10000 ms the single retry waits 20000 ms.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10000;

    public static final int DEFAULT_MAX_RETRIES = 1;

    public static final float DEFAULT_BACKOFF_MULT = 1f;


    /**
     * 功能描述: 调用restFul接口
     *
     * @param method,请求方式,get post
     * @param url,请求地址
     * @param params,携带参数,无参则传null
     * @param eventCode,事件Id,服务于EventBus
     */
    public static void rest(final int method, final String url, final JSONObject params, final int eventCode) {
        //检测网络
        if (!NetworkUtils.checkNet(BaseApp.getApplicationInstance().getApplicationContext())) {
            // With no network there is no request and no event, so EventBus subscribers hear
            // nothing.
            return;
        }
        // Errors arrive as a RequestErrorEvent with the Volley error in exception; errMsg and
        // parameters stay unset.
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                RequestErrorEvent event = new RequestErrorEvent();
                event.what = eventCode;
                event.exception = e;
                EventBus.getDefault().post(event);
            }
        };
        // The JSON reply is posted unparsed, and subscribers tell events apart by what.
        Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                RequestCompleteEvent evt = new RequestCompleteEvent();
                evt.response = response;
                evt.what = eventCode;
                EventBus.getDefault().post(evt);
            }
        };
        try {
            JsonObjectRequest req = new JsonObjectRequest(method, url, params, resp, error);
            req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
            // Any exception while building or queueing is swallowed, so the caller gets neither
            // event.
            BaseApp.getApplicationInstance().getHttpManager().add(req);
        } catch (Exception e) {

        }
    }

    /**
     * 功能描述: 调用restFul接口
     *
     * @param url,请求地址
     * @param params,携带参数,无参则传null
     * @param respCallback,请求成功回调
     * @param errCallback,请求失败回调
     */
    public static void rest(final String url, final JSONObject params, Response.Listener<JSONObject> respCallback, final Response.ErrorListener errCallback) {
        //检测网络
        if (!NetworkUtils.checkNet(BaseApp.getApplicationInstance().getApplicationContext())) {
            // Offline, neither callback runs.
            return;
        }
        try {
            // Volley's constructor without a method sends POST when params is non-null and GET
            // when it is null.
            JsonObjectRequest req = new JsonObjectRequest(url, params, respCallback, errCallback);
            req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
            BaseApp.getApplicationInstance().getHttpManager().add(req);
        } catch (Exception e) {
        }
    }

    /**
     * 功能描述: 调用restFul接口
     *
     * @param url, 请求地址
     * @param params,携带参数,无参则传null
     * @param eventCode,事件Id,服务于EventBus
     */
    public static void rest(final String url, final JSONObject params, final int eventCode) {
        //检测网络
        if (!NetworkUtils.checkNet(BaseApp.getApplicationInstance().getApplicationContext())) {
            return;
        }
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                RequestErrorEvent event = new RequestErrorEvent();
                event.what = eventCode;
                event.exception = e;
                EventBus.getDefault().post(event);
            }
        };
        Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                RequestCompleteEvent evt = new RequestCompleteEvent();
                evt.response = response;
                evt.what = eventCode;
                EventBus.getDefault().post(evt);
            }
        };
        try {
            // Same POST-or-GET choice as above, decided by whether params is null.
            JsonObjectRequest req = new JsonObjectRequest(url, params, resp, error);
            req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
            BaseApp.getApplicationInstance().getHttpManager().add(req);
        } catch (Exception e) {
        }
    }

    //请求成功后的JSON数据转对象
    public static Object convertToBean(JSONObject json, Class clzz) {
        // Returns null for null json; dates in the JSON are parsed with the pattern yyyy-MM-dd.
        Object o = null;
        if (json != null) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd")
                    .create();
            o = gson.fromJson(json.toString(), clzz);
        }
        return o;
    }

    public static Object convertToBean(JSONObject json, String field, Class clzz) {
        Object o = null;
        // A missing or JSON-null field returns null, and so does any parse failure, which is only
        // logged.
        if (json != null && json.has(field) && !json.isNull(field)) {
            try {
                // For an array field clzz has to describe an array, for example Foo[].class. A
                // field that is neither array nor object makes getJSONObject throw, leaving null.
                if (json.get(field) instanceof JSONArray) {
                    JSONArray jarr = json.getJSONArray(field);
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd")
                            .create();
                    o = gson.fromJson(jarr.toString(), clzz);
                } else {
                    JSONObject jobj = json.getJSONObject(field);
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd")
                            .create();
                    o = gson.fromJson(jobj.toString(), clzz);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    //请求成功后的JSON数据转对象(泛型)
    public static Object convertToBean(JSONObject json, String field, Type type) {
        Object o = null;
        if (json != null && json.has(field) && !json.isNull(field)) {
            try {
                if (json.get(field) instanceof JSONArray) {
                    JSONArray jarr = json.getJSONArray(field);
                    // Array fields parse dates as yyyy-MM-dd HH:mm:ss; pass a Type such as new
                    // TypeToken<List<Foo>>(){}.getType() to get typed elements.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    o = gson.fromJson(jarr.toString(), type);
                } else {
                    JSONObject jobj = json.getJSONObject(field);
                    // Object fields use a default Gson, so their dates follow Gson's default
                    // format rather than either pattern above.
                    Gson gson = new Gson();
                    o = gson.fromJson(jobj.toString(), type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    /**
     * 功能描述: 同步调用
     *
     * @param url,请求地址
     * @param params,携带参数,无参则传null
     */
    public static JSONObject syncRest(String url, JSONObject params) throws InterruptedException, ExecutionException, TimeoutException {
        // The future serves as both listener and error listener, so get() returns the reply or
        // throws ExecutionException wrapping the VolleyError.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Always POST, unlike rest, and with no network check or exception catching.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params, future, future);
        req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        BaseApp.getApplicationInstance().getHttpManager().add(req);
        // get() without a time limit waits until Volley calls back, after its retry if needed, so
        // the calling thread blocks that long.
        return future.get();
    }

    /**
     * 功能描述: 全局变量替换
     *
     * @param token,WEB REST path
     * @return String
     */
    public static String replaceGlobalVar(String token) {

        // Replaces every literal {app.currentUserId} with the current user's id; with no user or a
        // null token, the token comes back unchanged. Example: /u/{app.currentUserId}/orders with
        // id 42 gives /u/42/orders.
        if (BaseApp.getInstance().getCurrentUser() != null && token != null) {
            try {
                token = token.replaceAll("\\{app.currentUserId\\}", BaseApp.getInstance().getCurrentUser().userId + "");
            } catch (Exception e) {
                //替换WEB path请求失败
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * 功能描述: 传递参数替换
     *
     * @param token,WEB REST path
     * @param params,用于根据项替换token
     * @return String
     */
    public static String replaceParamsToken(String token, HashMap<String, Object> params) {

        // Skips all work when the token has no '{'. Example: /item/{id} with id=5 gives /item/5,
        // and placeholders for keys not in the map stay.
        if (params != null && token != null && token.indexOf("{") >= 0) {
            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
            Map.Entry<String, Object> entry = null;
            String key = null;
            Object val = null;
            while (iter.hasNext()) {
                entry = iter.next();
                key = entry.getKey();
                val = entry.getValue();
                if (val == null) {
                    // A null value erases its placeholder, so /a/{x}/b with x=null gives /a//b.
                    token = token.replaceAll("\\{" + key + "\\}", "");
                    continue;
                }
                // Placeholders with non-simple values stay in the token. Values go in URL-encoded.
                if (isSimpleData(val)) {
                    token = token.replaceAll("\\{" + key + "\\}", Uri.encode(val.toString()));
                }
            }
        }
        return token;
    }

    /**
     * 功能描述: 构建GET请求
     *
     * @param token,WEB REST path
     * @param params
     * @return String
     */
    public static String buildGetMethodUrl(String token, HashMap<String, Object> params) {
        if (token != null) {
            // Global variables are filled before query parameters are appended; no {key}
            // placeholders are filled here, unlike replaceParamsToken.
            token = replaceGlobalVar(token);
            boolean hasFixParams = false;
            // A '?' already in the path means later parameters start with '&'.
            if (token.indexOf("?") >= 0) {
                hasFixParams = true;
            }
            if (params != null) {
                // Parameters follow the map's iteration order, which HashMap does not fix.
                Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
                Map.Entry<String, Object> entry = null;
                String key = null;
                Object val = null;
                while (iter.hasNext()) {
                    entry = iter.next();
                    key = entry.getKey();
                    val = entry.getValue();
                    // Null and non-simple values, such as maps or booleans, are left out of the
                    // query.
                    if (val == null) {
                        continue;
                    }
                    if (isSimpleData(val)) {
                        if (!hasFixParams) {
                            // For example, "/a" with y=2 gives "/a?y=2", and "/a?x=1" with y=2
                            // gives "/a?x=1&y=2". Values go in URL-encoded: "a b" gives "a%20b".
                            token += ("?" + key + "=" + Uri.encode(val.toString()));
                            hasFixParams = true;
                        } else {
                            token += ("&" + key + "=" + Uri.encode(val.toString()));
                        }
                    }
                }
            }
        }
        return token;
    }

    /**
     * 功能描述: 判断是否为简单数据类型
     *
     * @param object
     * @return boolean
     */
    public static boolean isSimpleData(Object object) {
        // Only these five boxed types count; Boolean, Short, Byte, Character and BigDecimal do
        // not, so they are neither substituted nor added to a query.
        return (object instanceof String || object instanceof Integer || object instanceof Long || object instanceof Float || object instanceof Double);
    }

    /**
     * 功能描述: 保存值到配置文件
     *
     * @param key,
     * @param value
     */
    public static void saveValueToPref(String key, Object value) {
        // Null removes the key, and an Integer is widened and stored with setLong like a Long. Any
        // other type is ignored without notice.
        if (value == null) {
            SharedPreferencesUtils.remove(key);
        } else if (value instanceof Integer) {
            int it = (Integer) value;
            SharedPreferencesUtils.setLong(key, it);
        } else if (value instanceof Long) {
            long it = (Long) value;
            SharedPreferencesUtils.setLong(key, it);
        }
    }
}
