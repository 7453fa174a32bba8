/*
 * Stand-in for okhttputils' callback base class (see OkHttpUtils): the three methods that the
 * app's callbacks in com.zhy.http.okhttp.callback implement.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lacks the library's onBefore, onAfter and inProgress hooks.
 */
public abstract class Callback<T> {

    /** Runs on a worker thread; turns the reply into T. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Runs on the main thread when the request or the parsing fails. */
    public abstract void onError(Call call, Exception e, int id);

    /** Runs on the main thread with what parseNetworkResponse returned. */
    public abstract void onResponse(T response, int id);
}
