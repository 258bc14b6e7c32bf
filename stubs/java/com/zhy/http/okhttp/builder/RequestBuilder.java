/* Stand-in for the okhttputils library's request builders (what OkHttpUtils.get()/post() return). */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestBuilder {

    private final boolean post;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        // A null key or value is dropped here, while the library stores it and OkHttp's
        // Headers.Builder then throws when the request is built.
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return this;
    }

    /** A null value is sent as "". */
    public RequestBuilder addParams(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * Builds the OkHttp request; throws IllegalArgumentException for a missing or bad url
     * (RequestCall hands that to the callback's onError).
     */
    public Request toRequest() {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IllegalArgumentException("bad url: " + url);
            }
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(urlBuilder.build()).get();
        }
        return builder.build();
    }
}
