// Stand-in for Google's push registration: the token this device was given.
package com.rustybrick.gcm;

import android.content.Context;
import android.preference.PreferenceManager;

public class PushRegistration {
    static final String PREF_KEY = "gcm_registration_token";

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, null);
    }
}
