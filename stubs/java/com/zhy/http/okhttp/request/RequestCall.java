/* Stand-in for the okhttputils library's RequestCall: per-request timeouts, then enqueues on OkHttp and answers the callback on the main looper. */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.RequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    /**
     * Every callback here gets id 0, while the library passes the id set on the request builder,
     * which is 0 unless id(...) was called.
     */
    private static final int REQUEST_ID = 0;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final RequestBuilder builder;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;

    public RequestCall(RequestBuilder builder) {
        this.builder = builder;
    }

    /** Connect timeout in milliseconds for this request only. */
    public RequestCall connTimeOut(long millis) {
        this.connTimeOut = millis;
        return this;
    }

    /** Read timeout in milliseconds for this request only. */
    public RequestCall readTimeOut(long millis) {
        this.readTimeOut = millis;
        return this;
    }

    /** Write timeout in milliseconds for this request only. */
    public RequestCall writeTimeOut(long millis) {
        this.writeTimeOut = millis;
        return this;
    }

    /**
     * The library also calls onBefore and onAfter, which this stub lacks, and it throws from
     * build() on a null or malformed url instead of reporting it through onError.
     */
    public <T> void execute(final Callback<T> callback) {
        Request request;
        try {
            request = builder.toRequest();
        } catch (final Exception e) {
            if (callback != null) {
                MAIN_HANDLER.post(() -> callback.onError(null, e, REQUEST_ID));
            }
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (callback != null) {
                    MAIN_HANDLER.post(() -> callback.onError(c, e, REQUEST_ID));
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (callback == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("HTTP " + response.code() + " for " + c.request().url());
                        MAIN_HANDLER.post(() -> callback.onError(c, e, REQUEST_ID));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, REQUEST_ID);
                    MAIN_HANDLER.post(() -> callback.onResponse(result, REQUEST_ID));
                } catch (final Exception e) {
                    MAIN_HANDLER.post(() -> callback.onError(c, e, REQUEST_ID));
                } finally {
                    response.close();
                }
            }
        });
    }

    private OkHttpClient client() {
        OkHttpClient shared = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut <= 0 && readTimeOut <= 0 && writeTimeOut <= 0) {
            return shared;
        }
        OkHttpClient.Builder b = shared.newBuilder();
        if (connTimeOut > 0) {
            b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        }
        if (readTimeOut > 0) {
            b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (writeTimeOut > 0) {
            b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }
        return b.build();
    }
}
