// Replacement for the maker's unpublished HTTP request class (com.rustybrick.net.Request), written
// on OkHttp: posts the form params with the added headers, reads the answer into the response
// type, and calls back on the main thread; a failed request gives a response with an error.
package com.rustybrick.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public abstract class Request<T extends Request.Response> {
    public interface Callback<T> {
        void onResult(T response);
    }

    public static class Response {
        protected int statusCode;
        protected Exception exception;
        protected String errorMessage;

        protected void onResult(int code, String body) {
            statusCode = code;
        }

        public boolean hasError() {
            return exception != null || statusCode >= 400 || errorMessage != null;
        }

        public String getErrorMessage(Context context) {
            return errorMessage;
        }
    }

    private final OkHttpClient client;
    private final String url;
    private final RequestParams params;
    private final okhttp3.Headers.Builder headers = new okhttp3.Headers.Builder();

    public Request(Context context, OkHttpClient client, String url, RequestParams params) {
        this.client = client;
        this.url = url;
        this.params = params;
    }

    protected abstract T newResponse();

    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    public T executeSync() {
        T response = newResponse();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entries())
            if (p.getValue() != null)
                form.add(p.getKey(), p.getValue());
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).headers(headers.build()).post(form.build()).build();
        try (okhttp3.Response r = client.newCall(request).execute()) {
            response.onResult(r.code(), r.body().string());
        } catch (Exception e) {
            response.exception = e;
        }
        return response;
    }

    public void executeAsync(final Callback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T response = executeSync();
                if (callback != null)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(response);
                        }
                    });
            }
        }).start();
    }
}
