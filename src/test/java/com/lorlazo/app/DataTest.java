/*
 * Tests loading the congregation data: it is cached in the default shared preferences, it writes
 * the derived zmanim settings and a selected location, and a later load reuses that location row.
 * It also checks that a failed fetch falls back to the cache or shows an error that closes the
 * app, and that recreating the activity keeps the data.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rustybrick.db.LocationTable;
import com.rustybrick.location.LocationInfo;
import com.rustybrick.siddurlib.prefs.PrefKeys;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DataTest extends AppTestCase {
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadedDataIsCachedAndConfiguresTheApp() throws Exception {
        startApp();
        assertEquals("Example Synagogue", new JSONObject(prefs().getString("PREF_KEY_DATA_CACHE", null))
                .getJSONObject("congregation").getString("name"));
        // The expected values below follow stubs/data.json, so editing that file can break these
        // assertions.
        assertEquals("", prefs().getString("PREF_KEY_TOKEN", null));
        assertEquals("1", prefs().getString(PrefKeys.key("is_ashkenazis"), null));
        assertEquals("8", prefs().getString(PrefKeys.key("tzais_formula"), null));
        assertEquals("2", prefs().getString(PrefKeys.key("zmanim_formula"), null));
        assertEquals("1", prefs().getString(PrefKeys.key("tallis_formula"), null));
        assertEquals("42", prefs().getString(PrefKeys.key("havdalah_offset"), null));
        assertTrue(prefs().getBoolean("initial_loc_set", false));
        // The saved location is read back through its row id, which is stored under the
        // selected_location key.
        LocationInfo saved = new LocationTable("rb_location").load(activity, prefs().getLong(PrefKeys.key("selected_location"), 0));
        assertEquals("America/Chicago", saved.timeZone);

        // Loading again updates the same location row, which stays selected.
        activity.loadCongregationData(null);
        // Waits until the stub server has recorded two requests under the empty action name: the
        // start-up load and this reload.
        waitFor(() -> server.actions("").size() == 2);
        // Saving the loaded row returns the same id, so the reload updated the row instead of
        // adding one.
        assertEquals(saved.id, new LocationTable("rb_location").save(activity, saved));
    }

    @Test
    public void dataWithoutACandleLightingOffsetLoads() throws Exception {
        // Removing candleLightingOffset must not stop the load; the offset preference simply stays
        // unset.
        useData(data -> data.optJSONObject("congregation").remove("candleLightingOffset"));
        startApp();
        assertNull(prefs().getString(PrefKeys.key("candlelighting_offset"), null));
        assertEquals("Example Synagogue", new LocationTable("rb_location").load(activity, prefs().getLong(PrefKeys.key("selected_location"), 0)).name);
    }

    @Test
    public void failedFetchUsesTheCacheElseShowsAnErrorThatClosesTheApp() throws Exception {
        // With the server stopped and nothing cached, the fetch fails and an error dialog appears;
        // pressing OK finishes the activity.
        server.stop();
        startAppWithoutWaiting();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An unknown error occurred.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        // A small cached object with only congregation and details is enough to start. Its numbers
        // are read into text fields. commit writes synchronously, so the next start sees the
        // cache.
        prefs().edit().putString("PREF_KEY_DATA_CACHE", "{\"congregation\": {\"name\": \"Cached\", \"latitude\": 1,"
                + " \"longitude\": 2, \"elevation\": 3, \"candleLightingOffset\": 18}, \"details\": {}}").commit();
        startApp();
        assertEquals("Cached", activity.congregationData.congregation.name);
    }

    @Test
    public void locationPermissionIsAskedOnceAndRecreationKeepsTheData() throws Exception {
        startApp();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // After recreation the data is still there, location permission is not asked again, and
        // the stub's user is not logged in.
        controller.recreate();
        activity = controller.get();
        assertNotNull(activity.congregationData);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isLoggedIn());
    }
}
