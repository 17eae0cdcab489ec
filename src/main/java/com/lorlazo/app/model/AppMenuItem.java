package com.lorlazo.app.model;

import android.content.Context;

import com.lorlazo.app.HeaderImageResolver;

import org.json.JSONObject;

/**
 * A menu item of the settings: its title, link and icon name.
 */
public class AppMenuItem {
    public final String title;
    public final String link;
    private final String icon;

    public AppMenuItem(JSONObject json) {
        title = json.optString("title");
        link = json.optString("link");
        icon = json.optString("icon", null);
    }

    public int getIconRes(Context context) {
        Integer id = HeaderImageResolver.getDrawableId(context, icon);
        return id == null ? 0 : id;
    }
}
