/*
 * Robolectric tests of MainActivity's start-up. They cover what the home screen and the side
 * drawer show, the images the "light_imageHeader" style puts in the header, logo and drawer
 * footer, and the error dialog that closes the app when Google Play services are absent. Each test
 * sets up whatever it changes before calling startApp, because the activity is built inside that
 * call.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlazo.app1252.R;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.rustybrick.util.DateUtils;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestCase {
    @Test
    public void startShowsHomeScreenAndDrawer() {
        startApp();
        List<String> home = texts(activity.findViewById(R.id.container_center));
        // Passing home.toString() as the message means a failure prints every text that was found.
        // The expected date is formatted from the clock at assertion time.
        assertTrue(home.toString(), home.contains(DateUtils.englishDateFormat.format(new Date())));
        assertTrue(home.contains(new HebrewDateFormatter().format(new JewishCalendar())));
        assertTrue(home.containsAll(List.of("Contact Us", "Donate", "Zmanim", "My Account", "Website",
                "Share this app", "Other Jewish apps", "Sponsored by The Cohen Family")));
        // The navigation grid must hold exactly seven entries, whatever its cells display.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.navGrid)).getAdapter().getItemCount());

        ListView drawer = (ListView) activity.findViewById(R.id.listView1);
        List<String> menu = new java.util.ArrayList<>();
        // The loop stops one row short of the adapter count. The last row is the drawer footer,
        // which the next test reads as the "powered by" image, so its texts are not expected here.
        for (int i = 0; i < drawer.getAdapter().getCount() - 1; i++)
            menu.addAll(texts(drawer.getAdapter().getView(i, null, drawer)));
        // The comparison is on a list, so both order and count matter. Each row adds all of its
        // texts, so a row can add more than one entry, as the "$" next to "Contact Us" and
        // "Donate" shows.
        assertEquals(List.of("Contact Us", "$", "Donate", "Zmanim", "Calendar", "My Account", "Share", "MORE PAGES",
                "About Us", "Our Rabbi", "History", "Siddur"), menu);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lightImageHeaderStyleShowsTheNamedImages() {
        // The style is set on the application object before startApp, so it is already in place
        // when the activity is created.
        MyApplication.get(RuntimeEnvironment.getApplication()).appearance.style = "light_imageHeader";
        startApp();
        ImageView header = (ImageView) activity.findViewById(R.id.ivHeader);
        // getCreatedFromResId checks which resource the drawable was loaded from, without
        // comparing any pixels.
        assertEquals(R.drawable.header_image, shadowOf(header.getDrawable()).getCreatedFromResId());
        ImageView logo = (ImageView) activity.findViewById(R.id.ivLogo);
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        ListView drawer = (ListView) activity.findViewById(R.id.listView1);
        View footer = drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer);
        Drawable poweredBy = ((ImageView) footer.findViewById(R.id.ivPoweredByLorlaZo)).getDrawable();
        // NATIVE graphics mode makes drawing produce real pixels. The drawable is stretched over
        // the whole 8×8 bitmap, and the centre pixel at (4,4) must not be white, so the footer
        // image is actually visible on the light style.
        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        poweredBy.setBounds(0, 0, 8, 8);
        poweredBy.draw(new Canvas(drawn));
        assertNotEquals(Color.WHITE, drawn.getPixel(4, 4));
    }

    @Test
    public void withoutPlayServicesAnErrorDialogClosesTheApp() {
        // The stub GoogleApiAvailability reports SERVICE_MISSING when the package
        // com.google.android.gms cannot be found, so removing it sends the start down the error
        // path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        startAppWithoutWaiting();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.install_google_play), shadowOf(dialog).getMessage().toString());
        // The negative button is the one that must end the activity; waitFor polls until
        // isFinishing turns true.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
    }
}
