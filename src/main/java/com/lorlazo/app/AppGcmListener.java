/*
 * Receives push messages, registers the device, reports reads and turns each message into a system
 * notification. registerToken makes a synchronous registration call and reports success as a
 * non-null response without an error. onMessageReceived reads the title, text, url, uuid and id
 * from the message. When a uuid is present it sends a read-tracking call, then passes everything
 * to showNotification. showNotification fills in defaults, builds an intent that brings
 * MainActivity forward carrying the URL and uuid, ensures the notification channel exists on API
 * 26 and above, and posts the notification.
 */
package com.lorlazo.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.rustybrick.gcm.GcmListener;
import com.rustybrick.util.AppLogger;
import com.lorlazo.app.network.ApiClient;
import com.lorlazo.app.network.ApiModels.LoginResponse;

public class AppGcmListener implements GcmListener {
    @Override
    public String getSenderId(Context context) {
        return "YOUR_GCM_SENDER_ID";
    }

    @Override
    public boolean registerToken(Context context, String token, boolean newToken) {
        LoginResponse response = ApiClient.pushRegister(context).executeSync();
        // A null response or one with an error counts as failed registration.
        return response != null && !response.hasError();
    }

    @Override
    public void onMessageReceived(Context context, String from, Bundle data) {
        if (data != null) {
            AppLogger.logDebug("AppGcm", data.toString());

            String title = data.getString("title");
            String text = data.getString("text");
            String url = data.getString("url");
            String uuid = data.getString("uuid");

            // The id defaults to 99. A missing or null "id" keeps 99, "12" gives 12, and a
            // non-numeric value such as "abc" throws inside the try and also leaves 99.
            int notificationId = 99;
            try {
                if (data.containsKey("id")) {
                    String tempId = data.getString("id");
                    notificationId = tempId == null ? 99 : Integer.valueOf(tempId);
                }
            } catch (Exception ex) {
                // keep the default id
            }
            // Read tracking is sent only for messages with a uuid and runs without a callback.
            if (uuid != null)
                ApiClient.sendPushReadTrack(context, uuid, null).executeAsync(null);
            showNotification(context, notificationId, title, text, url, uuid);
        }
    }

    private static void showNotification(Context context, int notificationId, String title, String text, String url, String uuid) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // A null title becomes the app name and null text becomes an empty string, so the
            // length check below never sees null.
            if (title == null) {
                title = context.getString(com.lorlazo.app1252.R.string.app_name);
            }
            if (text == null) {
                text = "";
            }

            PendingIntent contentIntent;

            // With a URL, the intent carries it as data for MainActivity. An empty or null URL
            // gives the same intent without data. Each notification id has its own pending intent,
            // and a later message with the same id updates its extras.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, MainActivity.class);
                if (uuid != null)
                    intent.putExtra("uuid", uuid);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                if (uuid != null)
                    intent.putExtra("uuid", uuid);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // On API 26 and above the channel is created before each post. Re-creating a channel
            // with an existing id leaves the user's settings for it in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "push_notifications";
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        "Push Notifications",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setShowBadge(true);
                channel.enableLights(true);
                channel.enableVibration(false);
                mNotificationManager.createNotificationChannel(channel);
            }

            // Uses the same channel id created above; older versions ignore the channel.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "push_notifications");
            // Lollipop and later use the ic_info drawable as the small icon, and older versions
            // use the launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mBuilder.setSmallIcon(com.lorlazo.app1252.R.drawable.ic_info);
            else
                mBuilder.setSmallIcon(com.lorlazo.app1252.R.mipmap.ic_launcher);
            mBuilder.setContentTitle(title);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            mBuilder.setContentText(text);
            // Short text is used as the ticker and long text gives way to the title. For example,
            // a 250-character text puts the title in the ticker.
            if (text.length() < 200) {
                mBuilder.setTicker(text);
            } else {
                mBuilder.setTicker(title);
            }
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            // The URL is the tag and the id the number. A message with the same URL and id
            // replaces an earlier notification, while a different URL with the same id posts a
            // separate one.
            mNotificationManager.notify(url, notificationId, mBuilder.build());
        }
    }
}
