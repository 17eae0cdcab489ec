/*
 * Reads the bundled app_settings.json asset once in onCreate and keeps its values in four public
 * holder objects and a menu item array, all reached from any Context through get. Colour values
 * stay as text and are parsed only when a getter is called, so a badly formed colour fails at that
 * call and not at start. Any failure while reading or parsing stops the application with an
 * IllegalStateException.
 */
package com.lorlazo.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import com.lorlazo.app.model.AppMenuItem;
import com.rustybrick.util.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The application: holds the app's settings, read from assets/app_settings.json at start.
 */
public class MyApplication extends Application {
    public Config config = new Config();
    public Theme theme = new Theme();
    public Appearance appearance = new Appearance();
    public Settings settings = new Settings();
    public AppMenuItem[] menuItems;

    /**
     * Works from any Context of the app, because the application context is the single
     * MyApplication instance.
     */
    public static MyApplication get(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getJSONObject, getString and getJSONArray throw on a missing key, so the config, theme,
        // appearance, settings and menuItems entries, config.baseUrl and appearance.style are
        // required. The opt calls leave a field null, or inIsrael false, when its key is absent.
        try (InputStream in = getAssets().open("app_settings.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copy(in, out, null);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            config.baseUrl = json.getJSONObject("config").getString("baseUrl");
            theme.primaryColor = json.getJSONObject("theme").optString("primaryColor", null);
            JSONObject a = json.getJSONObject("appearance");
            appearance.style = a.getString("style");
            appearance.headerImageName = a.optString("headerImageName", null);
            appearance.logoImageName = a.optString("logoImageName", null);
            appearance.footerColor = a.optString("footerColor", null);
            appearance.datesBackgroundColor = a.optString("datesBackgroundColor", null);
            settings.inIsrael = json.getJSONObject("settings").optBoolean("inIsrael");
            JSONArray items = json.getJSONArray("menuItems");
            menuItems = new AppMenuItem[items.length()];
            for (int i = 0; i < items.length(); i++)
                menuItems[i] = new AppMenuItem(items.getJSONObject(i));
        } catch (Exception e) {
            // Settings are needed by the rest of the app, so any read or parse failure is rethrown
            // rather than leaving fields half filled.
            throw new IllegalStateException("Cannot read app_settings.json", e);
        }
    }

    /**
     * Returns null when no colour is set, so callers can keep their own default. Color.parseColor
     * throws IllegalArgumentException on text it cannot read; "#FF0000", for example, gives the
     * opaque red int 0xFFFF0000.
     */
    private static Integer color(String value) {
        return value == null ? null : Color.parseColor(value);
    }

    public static class Config {
        public String baseUrl;
    }

    public static class Theme {
        String primaryColor;

        public Integer getPrimaryColor() {
            return color(primaryColor);
        }
    }

    public static class Appearance {
        public String style;
        public String headerImageName;
        public String logoImageName;
        String footerColor;
        String datesBackgroundColor;

        public Integer getFooterColor() {
            return color(footerColor);
        }

        public Integer getDatesBackgroundColor() {
            return color(datesBackgroundColor);
        }
    }

    public static class Settings {
        public boolean inIsrael;
    }
}
