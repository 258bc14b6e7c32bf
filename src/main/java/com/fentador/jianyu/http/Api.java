/*
 * Single Retrofit client for the server API. It uses one OkHttpClient with 30-second connect, read
 * and write timeouts, plus Gson conversion and RxJava 2 call adapters, and is exposed as
 * ApiService through a lazily built singleton.
 */
package com.fentador.jianyu.http;

import com.fentador.jianyu.constant.AppConstant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 服务端接口(Retrofit)
 */
public class Api {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built Api.
     */
    private static volatile Api instance;

    private final ApiService apiService;

    private Api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // The base URL gets a trailing slash because Retrofit rejects base URLs that do not end in
        // one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.APP_SERVER_URL_PREFIX + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
