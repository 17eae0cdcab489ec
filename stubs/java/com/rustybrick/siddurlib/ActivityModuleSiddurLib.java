// Replacement for the maker's unpublished siddur library: keeps the selected zmanim location.
package com.rustybrick.siddurlib;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.rustybrick.modules.ActivityModuleFacebook;
import com.rustybrick.siddurlib.prefs.PrefKeys;

public class ActivityModuleSiddurLib {
    private final Activity activity;

    public ActivityModuleSiddurLib(Activity activity, Bundle savedInstanceState, Object config, boolean a, boolean b,
                                   boolean c, int mode, String oldVersion, Object listener) {
        this.activity = activity;
    }

    public void selectLocation(long id) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(PrefKeys.key("selected_location"), id).apply();
    }

    /** Facebook sign-in is not part of this build. */
    public ActivityModuleFacebook getFacebookModule() {
        return null;
    }
}
