/* Stand-in for the okhttputils library's Callback: parses the response on OkHttp's thread; the other methods run on the main looper. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on OkHttp's thread for a 2xx response; what it returns goes to onResponse. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** call is null when the request could not be built (e.g. a bad url). */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Download progress, 0..1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}
