// Replacement for the maker's unpublished library: builds the OkHttpClient whose every request
// carries the factory's default params (in the query) and its name as the user agent.
package com.rustybrick.net;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpClientFactory {
    private final String name;
    private final Map<String, String> defaults = new LinkedHashMap<>();

    public HttpClientFactory(String name) {
        this.name = name;
    }

    public void putString(String key, String value) {
        defaults.put(key, value);
    }

    public void put(String key, Object value) {
        defaults.put(key, String.valueOf(value));
    }

    public OkHttpClient build(Context context) {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                HttpUrl.Builder url = chain.request().url().newBuilder();
                for (Map.Entry<String, String> d : defaults.entrySet())
                    url.addQueryParameter(d.getKey(), d.getValue());
                return chain.proceed(chain.request().newBuilder().url(url.build()).header("User-Agent", name).build());
            }
        }).build();
    }
}
