/*
 * Tests the contact and donate screens opened by link with the stub server's data. They check the
 * visible texts, the intent each tap starts, how empty or missing fields change the address and
 * hide rows, how donation text becomes links, and what a tap does with no network.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlazo.app1252.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactDonateTest extends AppTestCase {
    /**
     * Opens a screen through the app's own link handling and flushes the looper, so the new
     * fragment's view exists.
     */
    private View open(String link) {
        activity.handleLink(link);
        waitFor(() -> true);
        return activity.getCurrentFragment().getView();
    }

    /**
     * Returns the intent of the activity the tap started, or null when it started none.
     */
    private Intent tap(View screen, int id) {
        screen.findViewById(id).performClick();
        waitFor(() -> true);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contactShowsTheDetailsAndTheMapAndEachTapGivesItsIntent() {
        startApp();
        // Granting location makes the map text say "My location: on"; addressLinesAndEmptyFields
        // grants nothing and expects "off".
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        View screen = open("contact");
        List<String> texts = texts(screen);
        // The map view is a TextView here (see the cast below), so its state shows up as one line
        // of text: centre, zoom, location and marker.
        assertTrue(texts.toString(), texts.containsAll(List.of("Example Synagogue", "1 Main Street\nSuite 2\nSpringfield, IL 62701 USA",
                "+1 217 555 0100", "office@congregation.example", "http://www.congregation.example/",
                "Map centred at 39.7817,-89.6501 zoom 12.0\nMy location: on\nMarker: Example Synagogue at 39.7817,-89.6501")));

        assertEquals("tel:+1 217 555 0100", tap(screen, R.id.tvPhone).getDataString());
        Intent email = tap(screen, R.id.tvEmail);
        assertEquals("office@congregation.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Example Synagogue", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.congregation.example/", tap(screen, R.id.tvWebSite).getDataString());
        // Only the end of the directions URI is checked: the destination built from the
        // congregation's latitude and longitude.
        assertTrue(tap(screen, R.id.tvDirections).getDataString().endsWith("daddr=39.7817,-89.6501"));
    }

    @Test
    public void addressLinesAndEmptyFields() {
        startApp();
        // The data is changed in place and the screen reopened to see it. "GBR" is shown as "UK";
        // an empty phone and a null email both hide their rows.
        activity.congregationData.details.country = "GBR";
        activity.congregationData.details.phone = "";
        activity.congregationData.details.email = null;
        View screen = open("contact");
        assertEquals("1 Main Street\nSuite 2\nSpringfield, IL 62701 UK", ((TextView) screen.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tvPhone).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmail).getVisibility());
        assertTrue(texts(screen).contains("Map centred at 39.7817,-89.6501 zoom 12.0\nMy location: off\nMarker: Example Synagogue at 39.7817,-89.6501"));

        // With no country the last line ends after the zip; with no zip as well, the whole city
        // line goes.
        activity.congregationData.details.country = null;
        screen = open("contact");
        assertEquals("1 Main Street\nSuite 2\nSpringfield, IL 62701", ((TextView) screen.findViewById(R.id.tvAddress)).getText().toString());
        activity.congregationData.details.zip = null;
        screen = open("contact");
        assertEquals("1 Main Street\nSuite 2", ((TextView) screen.findViewById(R.id.tvAddress)).getText().toString());

        // Without coordinates the map is left as it is, with no marker.
        activity.congregationData.details.latitude = null;
        activity.congregationData.details.longitude = null;
        screen = open("contact");
        assertEquals("", ((TextView) screen.findViewById(R.id.mapView)).getText().toString());
    }

    @Test
    public void donateShowsTheAmountsAndOpensTheDonateUrl() {
        startApp();
        View screen = open("donate");
        assertTrue(texts(screen).containsAll(List.of("$18", "$36", "$50", "$100", "$180", "$360")));
        Spanned text = (Spanned) ((TextView) screen.findViewById(R.id.tvSponsor)).getText();
        // The stub's sponsor text holds a link to donations.php under the server's base URL.
        assertEquals(server.baseUrl + "donations.php", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());

        // A plain address in the text becomes a link and the HTML link stays.
        activity.congregationData.details.donationText = "Write to office@congregation.example or <a href=\"" + server.baseUrl + "donations.php\">give</a>";
        text = (Spanned) ((TextView) open("donate").findViewById(R.id.tvSponsor)).getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        int give = text.toString().indexOf("give");
        assertEquals(server.baseUrl + "donations.php", text.getSpans(give, give + 4, URLSpan.class)[0].getURL());
        screen = open("donate");
        // Each amount row opens payment.php with its amount; the 180 row, for example, gives
        // amount=180.
        assertEquals(server.baseUrl + "payment.php?amount=180", tap(screen, R.id.layout180).getDataString());

        // "Other amount" opens a dialog instead of a page. Typing 25 and confirming gives
        // amount=25.
        tap(screen, R.id.layoutOtherAmount);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etAmt)).setText("25");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(server.baseUrl + "payment.php?amount=25", shadowOf(activity).getNextStartedActivity().getDataString());

        // A null active network makes the app treat the device as offline. The tap then starts
        // nothing and shows the connection message instead.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(tap(screen, R.id.layout18));
        assertEquals("Please check your internet connection and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
