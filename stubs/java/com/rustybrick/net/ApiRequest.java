// Replacement for the maker's unpublished library: a Request to the congregation's API.
package com.rustybrick.net;

import android.content.Context;

import okhttp3.OkHttpClient;

public abstract class ApiRequest<T extends Request.Response> extends Request<T> {
    public interface Callback<T> extends Request.Callback<T> {
    }

    public ApiRequest(Context context, OkHttpClient client, String url, RequestParams params) {
        super(context, client, url, params);
    }
}
