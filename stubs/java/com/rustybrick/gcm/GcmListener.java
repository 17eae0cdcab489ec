// Replacement for the maker's unpublished push library: the app's push listener.
package com.rustybrick.gcm;

import android.content.Context;
import android.os.Bundle;

public interface GcmListener {
    String getSenderId(Context context);

    boolean registerToken(Context context, String token, boolean newToken);

    void onMessageReceived(Context context, String from, Bundle data);
}
