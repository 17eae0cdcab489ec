// Stand-in for Google's push service registration (no such service here): makes and keeps a
// registration token, then hands it off the main thread to the app's GcmListener, which the
// manifest names in the meta-data com.rustybrick.gcm.listener.
package com.rustybrick.gcm;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.UUID;

public class ActivityModuleGCM {
    public ActivityModuleGCM(Activity activity) {
        final Context context = activity.getApplicationContext();
        final GcmListener listener = GcmReceiver.listener(context);
        String token = PushRegistration.getToken(context);
        final boolean newToken = token == null;
        if (newToken) {
            token = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PushRegistration.PREF_KEY, token).apply();
        }
        final String registered = token;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.registerToken(context, registered, newToken);
            }
        }).start();
    }
}
