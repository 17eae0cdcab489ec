/*
 * Tests the drawer menu: tapping a row opens its screen and closes the drawer, the footer's logo
 * opens the platform's site, and a malformed menuJson leaves only the configured rows.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.lorlazo.app1252.R;

import org.junit.Test;

public class MenuTest extends AppTestCase {
    @Test
    public void tappingARowRunsItsLinkAndClosesTheDrawer() {
        startApp();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // In the stub data the first row is Contact Us.
        list.performItemClick(null, 0, 0);
        waitFor(() -> {
            drawer.computeScroll(); // as each drawn frame does
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertTrue(activity.getCurrentFragment() instanceof ContactUsFragment);
        assertEquals("Contact Us", activity.getTitle().toString());

        // The last adapter row is the footer holding the powered-by logo.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.ivPoweredByLorlaZo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.platform.example/", intent.getDataString());
    }

    @Test
    public void malformedMenuJsonLeavesOnlyTheConfiguredItems() throws Exception {
        // Invalid menuJson is ignored: the 6 configured rows plus the footer make 7, and row 5 has
        // no "MORE PAGES" entry.
        useData(data -> {
            try {
                data.put("menuJson", "{\"pages\": [");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        startApp();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(6 + 1, list.getAdapter().getCount());
        assertFalse(texts(list.getAdapter().getView(5, null, list)).contains("MORE PAGES"));
    }
}
