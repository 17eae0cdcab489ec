// Replacement for the maker's unpublished library: named values that go with the app's logs.
package com.rustybrick.log;

import java.util.concurrent.ConcurrentHashMap;

public class LogValues {
    private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static void put(String key, String value) {
        if (value == null)
            values.remove(key);
        else
            values.put(key, value);
    }
}
