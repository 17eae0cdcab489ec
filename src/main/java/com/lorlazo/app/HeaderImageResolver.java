package com.lorlazo.app;

import android.content.Context;

/**
 * Finds the app's drawables by the names in the settings.
 */
public class HeaderImageResolver {
    public static Integer getDrawableId(Context context, String name) {
        if (name == null)
            return null;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : id;
    }
}
