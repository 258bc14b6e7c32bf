/* Stand-in for the okhttputils library's OkHttpUtils: request builders on one shared OkHttpClient; callbacks come on the main looper. */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.RequestBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static volatile OkHttpUtils instance;
    private final OkHttpClient okHttpClient;

    private OkHttpUtils(OkHttpClient client) {
        this.okHttpClient = client;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(new OkHttpClient());
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** A GET request; params go into the query string. */
    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    /** A POST request; params go into a form body. */
    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }
}
