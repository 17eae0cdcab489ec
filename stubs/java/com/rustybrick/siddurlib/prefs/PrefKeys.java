// Replacement for the maker's unpublished siddur library: the keys of its preferences.
package com.rustybrick.siddurlib.prefs;

public class PrefKeys {
    public static String key(String name) {
        return "siddurlib_" + name;
    }
}
