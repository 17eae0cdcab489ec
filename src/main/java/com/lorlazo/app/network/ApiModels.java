/*
 * Sends a request through the library's ApiRequest, which gets its LoginResponse from newResponse.
 * That response parses the answer body as JSON, takes any "error" text as its error message, and
 * gives out the "data" object.
 */
package com.lorlazo.app.network;

import android.content.Context;

import com.rustybrick.net.ApiRequest;
import com.rustybrick.net.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * A request to the congregation's app.json.php; its answer is a LoginResponse.
 */
public class ApiModels extends ApiRequest<ApiModels.LoginResponse> {

    public ApiModels(Context context, OkHttpClient client, String url, RequestParams params) {
        super(context, client, url, params);
    }

    @Override
    protected LoginResponse newResponse() {
        return new LoginResponse();
    }

    /**
     * The JSON answer: "data" holds the congregation data, "error" the server's error message.
     */
    public static class LoginResponse extends com.rustybrick.net.Request.Response {
        private JSONObject json;

        @Override
        protected void onResult(int code, String body) {
            super.onResult(code, body);
            try {
                json = new JSONObject(body);
                // errorMessage stays null when the body has no "error" key. A body that is not
                // JSON is stored as the exception and leaves json null, so getData then returns
                // null.
                errorMessage = json.optString("error", null);
            } catch (JSONException e) {
                exception = e;
            }
        }

        public JSONObject getData() {
            return json == null ? null : json.optJSONObject("data");
        }

        public JSONObject getJson() {
            return json;
        }
    }
}
