// Stand-in for Google's push receiver: passes each push broadcast's extras to the app's
// GcmListener, which the manifest names in the meta-data com.rustybrick.gcm.listener.
package com.rustybrick.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class GcmReceiver extends BroadcastReceiver {
    static GcmListener listener(Context context) {
        try {
            String name = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.rustybrick.gcm.listener");
            return (GcmListener) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No GcmListener in the manifest", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener(context).onMessageReceived(context, intent.getStringExtra("from"), intent.getExtras());
    }
}
