// Replacement for the maker's unpublished logger: writes to the Android log under the app's tag.
package com.rustybrick.util;

import android.content.Context;
import android.util.Log;

public class AppLogger {
    private static String tag = "App";

    public static void init(Context context, String appTag, int level, boolean enabled) {
        tag = appTag;
    }

    public static void logError(String message) {
        Log.e(tag, message);
    }

    public static void logDebug(String source, String message) {
        Log.d(tag, source + ": " + message);
    }

    public static void logException(String source, Exception e) {
        Log.e(tag, source, e);
    }
}
