/*
 * Tests handleLink: named links open their screens or web pages under the server's base URL, a
 * full URL passes through unchanged, "share" starts a chooser, and the siddur link opens a bundled
 * PDF when offline.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.rustybrick.siddurlib.ZmanimFragment;

import java.io.File;

import org.junit.Test;

public class LinkTest extends AppTestCase {
    private Fragment open(String link) {
        activity.handleLink(link);
        waitFor(() -> true);
        return activity.getCurrentFragment();
    }

    /**
     * Web screens carry their address in the ARG_KEY_URL argument.
     */
    private String webUrl(String link) {
        return open(link).getArguments().getString("ARG_KEY_URL");
    }

    @Test
    public void linksOpenTheirScreensAndIntents() {
        startApp();
        assertTrue(open("contact") instanceof ContactUsFragment);
        // Back from a linked screen returns to MainFragment.
        activity.onBackPressed();
        waitFor(() -> true);
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        assertTrue(open("donate") instanceof DonateFragment);
        assertTrue(open("zmanim") instanceof ZmanimFragment);
        // Named links map to paths under the base URL, for example "calendar" to
        // cal.php?view=week, while "otherapps" goes to a fixed address.
        assertEquals(server.baseUrl + "cal.php?view=week", webUrl("calendar"));
        assertEquals(server.baseUrl + "members/my-account.php", webUrl("myaccount"));
        assertEquals(server.baseUrl + "sponsor.php", webUrl("sponsor"));
        assertEquals("http://www.developer.example/android.php#jewish", webUrl("otherapps"));
        assertEquals(server.baseUrl + "about.php", webUrl(server.baseUrl + "about.php"));

        // "share" starts a chooser whose wrapped intent carries the share text with the
        // congregation name and the getapp URL.
        open("share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Check out Example Synagogue's mobile app! " + server.baseUrl + "getapp",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineSiddurLinkOpensTheBundledPdf() {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this link opens a PDF file from the app instead of the web page;
        // the file must not be empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.handleLink("http://www.congregation.example/siddur.html");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", intent.getType());
        assertTrue(new File(intent.getData().getPath()).length() > 0);
    }
}
