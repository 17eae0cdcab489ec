/*
 * Builds requests to the app's single server script, "app.json.php" under the configured base URL.
 * Each public method fills in action-specific parameters, then sendRequest adds common device and
 * app parameters, the stored session token and any push token, and wraps them in an ApiModels
 * object with the shared HTTP client. WebView cookies for the base URL are attached as a Cookie
 * header and copied into the parameters. The session token lives in default SharedPreferences;
 * saveToken writes it and every request reads it back.
 */
package com.lorlazo.app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.rustybrick.app.AppInfo;
import com.rustybrick.util.AppLogger;
import com.rustybrick.net.HttpClientFactory;
import com.rustybrick.net.RequestParams;
import com.lorlazo.app.MyApplication;

import java.util.Locale;

import okhttp3.OkHttpClient;

public class ApiClient {
    /**
     * Built lazily by getHttpClient and then shared by every request in the process.
     */
    private static OkHttpClient httpClient;

    /**
     * Returns null until saveToken has run, and that null is what addCommonParams sends as _token.
     */
    private static String getToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("PREF_KEY_TOKEN", null);
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes to disk in the background, but the in-memory preferences update at once,
        // so the getToken call below already sees the new value.
        prefs.edit().putString("PREF_KEY_TOKEN", token).apply();
        com.rustybrick.log.LogValues.put("token", getToken(context));
    }

    private static OkHttpClient getHttpClient(Context context) {
        // The client is built once and then reused. The "lorlazo" flag therefore reflects the
        // base URL seen on the first call, and later config changes do not rebuild it.
        if (httpClient == null) {
            HttpClientFactory builder = new HttpClientFactory("RBWebService");
            builder.putString("_app_version", AppInfo.appVersion);
            builder.putString("_os", AppInfo.osName);
            builder.put("_os_version", Build.VERSION.SDK_INT);
            builder.put("_apiversion", 1);

            MyApplication app = MyApplication.get(context);
            // The extra "lorlazo"="cos" value is added only when the base URL contains
            // ".apphost.example".
            if (app.config.baseUrl.contains(".apphost.example")) {
                builder.put("lorlazo", "cos");
            }

            httpClient = builder.build(context);
        }
        return httpClient;
    }

    /**
     * Adds these keys to the caller's parameters, so a caller value under the same key may be
     * replaced.
     */
    private static void addCommonParams(Context context, RequestParams rbq) {
        rbq.put("app", "com.lorlazo.app1252");
        rbq.put("app_version", 30);
        rbq.put("os", "Android");
        rbq.put("os_version", Build.VERSION.SDK_INT);
        rbq.put("_apiversion", 1);
        // The locale's display name, not a language code.
        rbq.put("locale", Locale.getDefault().getDisplayName());
        rbq.put("device_name", "");
        // A manufacturer "acme" with model "X1" gives "acme:X1".
        rbq.put("device_model", Build.MANUFACTURER + ":" + Build.MODEL);
        rbq.put("_token", getToken(context));
        rbq.put("HTTP_X_SC_APP_ID", "1252");

        String pushToken = com.rustybrick.gcm.PushRegistration.getToken(context);
        // The push token is added only when registration has produced a non-empty value.
        if (pushToken != null && !pushToken.isEmpty()) {
            rbq.put("pushToken", pushToken);
        }
    }

    private static ApiModels sendRequest(Context context, String action, String url, RequestParams rbq, boolean addCookies) {
        // A null parameter set is replaced, so the common parameters and cookie pairs always have
        // somewhere to go.
        if (rbq == null) {
            rbq = new RequestParams();
        }
        addCommonParams(context, rbq);

        ApiModels req = new ApiModels(context, getHttpClient(context), url, rbq);

        String cookieString = null;
        // Any exception from CookieManager is logged, and the request is still returned without
        // cookies.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager.hasCookies()) {
                MyApplication app = MyApplication.get(context);
                cookieString = cookieManager.getCookie(app.config.baseUrl);
            }
        } catch (Exception e) {
            AppLogger.logException("ApiClient", e);
        }
        // WebView cookies go out as a header and each name=value pair as a request parameter
        if (cookieString != null) {
            req.addHeader("Cookie", cookieString);
            // "a=1;b=2" gives the pairs a→1 and b→2; a part without '=' splits to one element and
            // is skipped.
            String[] split = cookieString.split("[;]");
            for (String c : split) {
                String[] single = c.split("[=]");
                if (single.length > 1) {
                    rbq.put(single[0], single[1]);
                }
            }
        }
        return req;
    }

    public static ApiModels fetchData(Context context) {
        MyApplication app = MyApplication.get(context);
        // Every public method targets this same URL, so a base URL ending in "/api/" yields
        // ".../api/app.json.php".
        String url = app.config.baseUrl + "app.json.php";
        RequestParams params = new RequestParams();
        // Sends no action parameter, unlike the other requests.
        return sendRequest(context, "grabData", url, params, true);
    }

    public static ApiModels pushRegister(Context context) {
        MyApplication app = MyApplication.get(context);
        String url = app.config.baseUrl + "app.json.php";
        RequestParams params = new RequestParams();
        // Differs from fetchData only by the action value; the push token itself comes from
        // addCommonParams when one exists.
        params.put("action", "push");
        return sendRequest(context, "push", url, params, true);
    }

    public static ApiModels sendBeaconHit(Context context, String udid, String major, String minor, String accuracy, String rssi, String proximity, boolean entry) {
        MyApplication app = MyApplication.get(context);
        String url = app.config.baseUrl + "app.json.php";
        RequestParams params = new RequestParams();
        params.put("action", "beacon_hit");
        params.put("beacon_udid", udid);
        params.put("beacon_major", major);
        params.put("beacon_minor", minor);
        params.put("beacon_accuracy", accuracy);
        params.put("beacon_rssi", rssi);
        params.put("beacon_proximity", proximity);
        // The beacon readings are passed through as the caller's strings; entry true sends "enter"
        // and false sends "exit".
        params.put("state", entry ? "enter" : "exit");
        return sendRequest(context, "beaconHit", url, params, true);
    }

    public static ApiModels sendPushReadTrack(Context context, String uuid, String url) {
        MyApplication app = MyApplication.get(context);
        String actionUrl = app.config.baseUrl + "app.json.php";
        RequestParams params = new RequestParams();
        params.put("action", "push_read");
        params.put("uuid", uuid);
        // The url argument is sent only as a parameter, while the request itself goes to
        // actionUrl.
        params.put("url", url);
        return sendRequest(context, "sendPushTrackBackWithUuid", actionUrl, params, false);
    }

    public static ApiModels loginWithFacebook(Context context, String token) {
        MyApplication app = MyApplication.get(context);
        String url = app.config.baseUrl + "app.json.php";
        RequestParams params = new RequestParams();
        // The Facebook token travels as fb_token alongside any stored app token sent as _token.
        params.put("fb_token", token);
        return sendRequest(context, "fbLoginToServer", url, params, false);
    }
}
