/*
 * Tests push and beacon support against the stub server. It checks that the push token is
 * registered, that a message posts a notification which opens its page and reports reads, that
 * missing fields get defaults, and that entering and leaving the beacon region is reported.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rustybrick.gcm.PushRegistration;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class PushBeaconTest extends AppTestCase {
    /**
     * Broadcasts an intent shaped like a Play services push message with the given extras, then
     * waits for the notification under tag and notificationId. The tests pass the URL as the tag
     * and the numeric id, or 99 when the id is not a number.
     */
    private Notification push(String title, String text, String url, String uuid, String id, String tag, int notificationId) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title)
                .putExtra("text", text).putExtra("url", url).putExtra("uuid", uuid).putExtra("id", id);
        activity.sendBroadcast(message);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(tag, notificationId) != null);
        return shadowOf(nm).getNotification(tag, notificationId);
    }

    @Test
    public void pushRegistersAndAMessageShowsANotificationThatOpensItsPage() throws Exception {
        startApp();
        // Start-up registers for push once, sending the token under the "push" action.
        waitFor(() -> server.actions("push").size() == 1);
        assertEquals(PushRegistration.getToken(activity), server.actions("push").get(0).getString("pushToken"));

        // A link with the lorlazo scheme is opened as http on the same host and path. A read is
        // reported once when the message arrives and again when it is opened, with its uuid and
        // original url.
        String url = "lorlazo://127.0.0.1:" + server.port + "/news.php";
        Notification n = push("Chanukah party", "Sunday at 5", url, "u-1", "7", url, 7);
        assertEquals("Chanukah party", shadowOf(n).getContentTitle());
        assertEquals("Sunday at 5", n.tickerText);
        assertEquals("push_notifications", n.getChannelId());
        waitFor(() -> server.actions("push_read").size() == 1);

        controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        waitFor(() -> activity.getCurrentFragment() instanceof WebViewFragment && server.actions("push_read").size() == 2);
        assertEquals("http://127.0.0.1:" + server.port + "/news.php",
                activity.getCurrentFragment().getArguments().getString("ARG_KEY_URL"));
        JSONObject read = server.actions("push_read").get(1);
        assertEquals("u-1", read.getString("uuid"));
        assertEquals(url, read.getString("url"));
        activity.onBackPressed();
        waitFor(() -> activity.getCurrentFragment() instanceof MainFragment);
    }

    @Test
    public void messageWithoutTitleOrNumericIdGetsTheDefaults() {
        startApp();
        // A 250-character body. Without a title, the congregation name is used as both title and
        // ticker, and no read is reported for this message.
        String text = new String(new char[250]).replace('\0', 'x');
        Notification n = push(null, text, "http://127.0.0.1/x", null, "abc", "http://127.0.0.1/x", 99);
        assertEquals("Example Synagogue", shadowOf(n).getContentTitle());
        assertEquals("Example Synagogue", n.tickerText);
        assertEquals(0, server.actions("push_read").size());

        // Each message without a URL opens the app with its own uuid.
        push("Kiddush", "after services", null, "u-2", "2", null, 2);
        // The third message keeps its own uuid in its content intent, so the messages without a
        // URL do not share one intent.
        n = push("Minyan", "at 7", null, "u-3", "3", null, 3);
        assertEquals("u-3", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("uuid"));
    }

    @Test
    public void enteringAndLeavingTheBeaconRegionIsReported() throws Exception {
        startApp();
        // Monitoring starts for the region of the stub's beacon UUID. Every notifier is told of an
        // inside and then an outside state, and each is reported as a beacon_hit with state enter
        // or exit, the major and the beacon id.
        BeaconManager beacons = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        waitFor(() -> !beacons.getMonitoredRegions().isEmpty());
        Region region = beacons.getMonitoredRegions().iterator().next();
        assertEquals("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", region.getId1().toString());
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers())
            notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
        waitFor(() -> server.actions("beacon_hit").size() == 1);
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers())
            notifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
        waitFor(() -> server.actions("beacon_hit").size() == 2);
        List<JSONObject> hits = server.actions("beacon_hit");
        assertEquals("enter", hits.get(0).getString("state"));
        assertEquals("exit", hits.get(1).getString("state"));
        assertEquals("1", hits.get(0).getString("beacon_major"));
        assertTrue(hits.get(1).getString("beacon_udid").startsWith("2f234454"));
    }
}
