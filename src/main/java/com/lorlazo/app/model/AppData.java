/*
 * Builds the congregation data from a server JSON object. Each public String field of the three
 * nested holders is filled by reflection from the key of the same name, and a few top-level values
 * are copied directly. The source JSON is kept, so toBundle can save it as text and fromBundle can
 * rebuild the object through fromJson. Both factories return null instead of throwing when
 * anything fails.
 */
package com.lorlazo.app.model;

import android.os.Bundle;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * The congregation data that app.json.php answers. Each text field of the nested parts takes the
 * JSON value of the same name.
 */
public class AppData {
    private static final String BUNDLE_KEY_JSON = "json";

    public Congregation congregation = new Congregation();
    public Details details = new Details();
    public Settings settings = new Settings();
    /**
     * fromJson sets this with optBoolean, so it is false, not null, when the key is absent.
     */
    public Boolean loggedIn;
    public String account;
    public String menuJson;
    public String donateUrl;
    private JSONObject json;

    public static class Congregation {
        public String name, address, city, state, country, timeZone, latitude, longitude, elevation;
        public String candleLightingOffset, havdalahOffset, sephardic, tzaisFormula, alosFormula, tallisMinutes;
        public String beaconUuid, beaconMajor, beaconMinor, sponsorUrl, websiteUrl;
    }

    public static class Details {
        public String name, address1, address2, city, state, zip, country, phone, email, website;
        public String latitude, longitude, currencySymbol, donationText, sponsorMessage, sponsorName;
    }

    public static class Settings {
        public String donateIconText;
    }

    /**
     * type needs a public no-argument constructor for newInstance. A missing "congregation" or
     * "details" object makes getJSONObject throw, so the method returns null, while "settings" may
     * be absent. menuJson becomes "" and account and donateUrl become null when their keys are
     * missing.
     */
    public static <T extends AppData> T fromJson(Class<T> type, JSONObject json) {
        try {
            T data = type.newInstance();
            ((AppData) data).json = json;
            fill(data.congregation, json.getJSONObject("congregation"));
            fill(data.details, json.getJSONObject("details"));
            fill(data.settings, json.optJSONObject("settings"));
            data.loggedIn = json.optBoolean("loggedIn");
            data.account = json.optString("account", null);
            data.menuJson = json.optString("menuJson");
            data.donateUrl = json.optString("donateUrl", null);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getFields returns the public fields only. A field is set only when the key exists and is not
     * JSON null; isNull is true for both cases. optString turns numbers into text, so "latitude":
     * 39.7817 becomes "39.7817". A null json leaves every field unchanged.
     */
    private static void fill(Object target, JSONObject json) throws IllegalAccessException {
        for (Field field : target.getClass().getFields())
            if (json != null && !json.isNull(field.getName()))
                field.set(target, json.optString(field.getName()));
    }

    /**
     * A bundle without the key gives a null string, the JSONObject constructor throws, and the
     * result is null.
     */
    public static <T extends AppData> T fromBundle(Class<T> type, Bundle bundle) {
        try {
            return fromJson(type, new JSONObject(bundle.getString(BUNDLE_KEY_JSON)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * json is set only by fromJson, so call this only on objects made by fromJson or fromBundle.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_JSON, json.toString());
        return bundle;
    }
}
