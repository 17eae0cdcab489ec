/*
 * Runs the app's main screen. It checks Google Play Services, sets up the navigation drawer and
 * the siddur module, and swaps content fragments into the center container in response to intents,
 * drawer links and footer taps. The shared state is congregationData, which comes from one of
 * three places: loadCongregationData, the saved-state bundle, or a preferences cache used when a
 * fetch fails. That data feeds the zmanim location and preference keys, the drawer menu, the
 * sponsor links and beacon monitoring. Beacon monitoring starts only after bind is called, and
 * bind is reached only when the data carries a beacon UUID; onBeaconServiceConnect then reads the
 * same data to build its region.
 */
package com.lorlazo.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.rustybrick.app.BaseActivity;
import com.rustybrick.app.ContentFragment;
import com.rustybrick.app.FragmentOptions;
import com.rustybrick.db.LocationTable;
import com.rustybrick.gcm.ActivityModuleGCM;
import com.rustybrick.location.LocationInfo;
import com.rustybrick.modules.ActivityModuleActionBarDrawer;
import com.rustybrick.net.Request;
import com.rustybrick.siddurlib.ActivityModuleSiddurLib;
import com.rustybrick.siddurlib.SiddurLibHost;
import com.rustybrick.siddurlib.ZmanimFragment;
import com.rustybrick.siddurlib.db.Tables;
import com.rustybrick.siddurlib.prefs.PrefKeys;
import com.rustybrick.testing.RBAppTestService;
import com.rustybrick.util.AppLogger;
import com.rustybrick.util.AppUtils;
import com.rustybrick.util.DialogHelper;
import com.rustybrick.util.IntentHelper;
import com.rustybrick.util.StreamUtils;
import com.lorlazo.app.model.AppData;
import com.lorlazo.app.network.ApiClient;
import com.lorlazo.app.network.ApiModels;
import com.lorlazo.app1252.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SiddurLibHost so the siddur library can reach getSiddurModule and report loading
 * through onLoadingChanged and onProgressChanged. Implements BeaconConsumer so the beacon manager
 * calls onBeaconServiceConnect once a bind completes.
 */
public class MainActivity extends BaseActivity
        implements SiddurLibHost, BeaconConsumer {

    private DrawerLayout drawerLayout;
    /**
     * Public so other screens can reach the drawer. The anonymous subclass built in onCreate ties
     * drawer availability to drawerLocked.
     */
    public ActivityModuleActionBarDrawer drawerModule;

    /**
     * Shown while loading is reported. While it is visible, onOptionsItemSelected consumes every
     * menu item.
     */
    private RelativeLayout loadingOverlay;
    private TextView developmentOverlay;
    private ActivityModuleSiddurLib siddurModule;

    /**
     * Application-wide instance taken in onCreate before the Play Services check, so it is set
     * even when onCreate returns early; onDestroy relies on that.
     */
    private BeaconManager beaconManager;

    /**
     * Congregation data loaded from the server or restored from the saved state.
     */
    public AppData congregationData;
    /**
     * While true, the drawer module's isDrawerEnabled override reports the drawer as disabled for
     * every gravity.
     */
    private boolean drawerLocked;

    /**
     * Must run after setContentView, because findViewById returns null before a layout is set, and
     * showLoading and hideLoading would then throw on a null overlay.
     */
    private void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        loadingOverlay = (RelativeLayout) findViewById(R.id.loadingOverlay);
        developmentOverlay = (TextView) findViewById(R.id.tv_development_overlay);
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "MainActivity";
    }

    /**
     * Order matters here. The main container id is set before any fragment is shown. Play Services
     * is checked before the layout is inflated. The beacon parser is registered before any bind
     * call, whether in this method or in loadCongregationData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beaconManager = BeaconManager.getInstanceForApplication(this);

        setMainContainerId(R.id.container_center);

        // Crash reporting is started before the Play Services check, so it is active even when
        // onCreate stops early.
        Fabric.with(this, new Crashlytics());

        AppLogger.init(this, "shulcloudapp", 0, true);

        // If Play Services is missing or outdated, onCreate stops here with only its dialog
        // showing. No layout, views, drawer or siddur module are created, so loadingOverlay,
        // drawerModule and siddurModule stay null.
        if (!checkGooglePlayServices()) {
            return;
        }

        // A null primary color leaves the defaults in place; see applyBrandColor.
        applyBrandColor();

        setContentView(R.layout.activity_main);
        bindViews();

        // Created once per activity. Its onFooterItemClick sends footer view ids to the same
        // helpers that the drawer links use.
        footerClickListener = new FooterClickListener();

        // Constructed for its effect on this activity; the reference is not kept.
        new ActivityModuleGCM(this);

        // The title is passed as a literal. The override below replaces the module's own enabled
        // check with the drawerLocked flag.
        drawerModule = new ActivityModuleActionBarDrawer(this, drawerLayout, R.drawable.drawer_shadow, "Example Synagogue")
        {
            @Override
            protected boolean isDrawerEnabled(int gravity) {
                return !drawerLocked;
            }
        };

        // It starts as the literal "0", so the check is true and null is what reaches the siddur
        // module constructor as oldVersion.
        String oldVersion = "0";
        if (oldVersion != null && oldVersion.equals("0")) {
            oldVersion = null;
        }

        // Receives savedInstanceState. getSiddurModule hands this instance to the siddur library,
        // and loadCongregationData calls its selectLocation.
        siddurModule = new ActivityModuleSiddurLib(this, savedInstanceState, null, true, false, false, 1, oldVersion, null);

        // Register the beacon layout used for monitoring
        beaconManager.setBackgroundBetweenScanPeriod(10000L);
        // Added before any bind, so the monitor started in onBeaconServiceConnect can recognise
        // beacons in this layout. The 10000L above sets a 10-second gap between background scans.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // The "data" bundle is the one written by onSaveInstanceState. Rebuilding congregationData
        // from it lets the beacon service be bound again without a new fetch.
        if (savedInstanceState != null && savedInstanceState.containsKey("data")) {
            Bundle dataBundle = savedInstanceState.getBundle("data");
            if (dataBundle != null) {
                congregationData = AppData.fromBundle(AppData.class, dataBundle);
                // The congregation field is dereferenced without a null check, so restored data is
                // expected to carry it.
                if (congregationData != null && congregationData.congregation.beaconUuid != null)
                    beaconManager.bind(this);
            }
        }

        // Show the home screen for a new activity or when no data was restored
        if (savedInstanceState == null || congregationData == null) {
            // Runs both for a fresh start and for a restore that yielded no data. In both cases
            // the home fragment is shown and the launch intent handled. A restored activity that
            // has data keeps the fragments the fragment manager restores.
            showFragmentClass(MainFragment.class, null);
            if (getIntent() != null)
                handleIntent(getIntent());
        }
    }

    /**
     * Called before setContentView, and it only touches the support action bar and the task
     * description. A null primary color leaves both at their defaults. On API 21 and later the
     * color also tints this task's entry in the recents list.
     */
    private void applyBrandColor() {
        Integer brandColor = MyApplication.get(this).theme.getPrimaryColor();
        if (brandColor != null) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(brandColor));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setTaskDescription(new ActivityManager.TaskDescription("Example", null, brandColor));
            }
        }
    }

    /**
     * Requests location only when neither fine nor coarse permission is granted and the flag has
     * not been set. The flag is written right after the request, whatever the user answers, so the
     * prompt appears at most once while that preference survives.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_KEY_ASKED_FOR_LOCATION", false))
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);

            PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("PREF_KEY_ASKED_FOR_LOCATION", true)
                    .apply();
        }
    }

    /**
     * Handles intents delivered to a running instance. Unlike onCreate, it does not show
     * MainFragment first.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        if (newIntent != null)
            handleIntent(newIntent);
    }

    private boolean handleIntent(Intent intent) {

        String data = intent.getData() != null ? intent.getData().toString() : null;
        // getStringExtra is reached only when extras exist; otherwise uuid is null and no tracking
        // call is made.
        String uuid = intent.getExtras() != null ? intent.getStringExtra("uuid") : null;
        if (uuid != null)
            ApiClient
                    .sendPushReadTrack(this, uuid, data)
                    .executeAsync(null);

        boolean intentHandled = false;
        if (data != null) {
            if (data.startsWith("lorlazo://")) {
                // String.replace swaps every occurrence of the prefix, not just the leading one;
                // the rest of the URI is kept as is.
                showFragment(R.id.container_center,
                        WebViewFragment.newInstance(data.replace("lorlazo://", "http://")),
                        new FragmentOptions().setParent(MainFragment.class.getName(), null));
            } else {
                IntentHelper.openUrl(this, data);
            }
            intentHandled = true;
        }

        return intentHandled;
    }


    /**
     * Writes the bundle that onCreate reads back under the same "data" key. Nothing is saved when
     * data was never loaded, so that restore shows MainFragment again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (congregationData != null)
            outState.putBundle("data", congregationData.toBundle());
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the test service only when an instance exists. The beacon unbind below
        // runs every time, including when bind was never called.
        if (RBAppTestService.getInstance() != null) {
            RBAppTestService.unregister(this);
        }
        beaconManager.unbind(this);
        super.onDestroy();
    }

    /**
     * Returns false before any data is loaded. Otherwise it unboxes loggedIn, which throws if that
     * field is null.
     */
    public boolean isLoggedIn() {
        return congregationData == null ? false : congregationData.loggedIn.booleanValue();
    }

    /**
     * The one-argument form keeps the activity open after the dialog is dismissed.
     */
    @Override
    public void showError(Request.Response error) {
        showError(error, false);
    }

    /**
     * Picks the message in this order. No connectivity overrides everything. Otherwise the
     * response's own error message is used. A generic unknown-error string is the fallback when
     * error is null or yields no message. With close true, back cannot dismiss the dialog and OK
     * finishes the activity; loadCongregationData uses this when no data can be found at all.
     */
    public void showError(Request.Response error, boolean close) {


        String title = getString(R.string.error);

        String msg;
        if (!AppUtils.isNetworkAvailable(this)) {
            msg = getString(R.string.no_internet_connection_found);
        } else {
            if (error != null) {
                msg = error.getErrorMessage(this);
            } else {
                msg = null;
            }

            if (msg == null) {
                msg = getString(R.string.unknown_error);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);

        if (close) {
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity.this.finish();
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);

        }

        builder.create().show();
    }

    /**
     * Needs bindViews to have run, which happens only when the Play Services check passed.
     */
    public void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Verifies the proper version of Google Play Services exists on the device.
     */
    private boolean checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MainActivity.this.finish();
                }
            };
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this,
                        result,
                        0).show();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.install_google_play));
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setOnCancelListener(cancelListener);
                builder.create().show();
            }
            return false;
        }


        return true;
    }

    @Override
    public ActivityModuleSiddurLib getSiddurModule() {
        return siddurModule;
    }

    /**
     * Both siddur callbacks drive the same overlay, so whichever arrives last decides whether it
     * is visible.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        setLoading(loading);
    }

    @Override
    public void onProgressChanged(boolean progress) {
        setLoading(progress);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Public and assigned in onCreate, so it is null when onCreate returned early.
     */
    public FooterClickListener footerClickListener;

    /**
     * Fetches data asynchronously; all handling happens in the callback. On success the raw JSON
     * is cached under PREF_KEY_DATA_CACHE before parsing. On failure (null response, error, or no
     * data) that cache is parsed instead. congregationData is never cleared, so data from an
     * earlier load or restore survives a failed fetch that has no usable cache. callback runs only
     * after all settings and the menu have been applied, and never on the closing-error path.
     */
    public void loadCongregationData(@Nullable final Runnable callback) {
        ApiClient
                .fetchData(this)
                .executeAsync(new Request.Callback<ApiModels.LoginResponse>() {
                    @Override
                    public void onResult(ApiModels.LoginResponse response) {
                        if (response == null || response.hasError() || response.getData() == null) {
                            String dataString = PreferenceManager
                                    .getDefaultSharedPreferences(MainActivity.this)
                                    .getString("PREF_KEY_DATA_CACHE", null);
                            if (dataString != null) {
                                try {
                                    JSONObject data = new JSONObject(dataString);
                                    congregationData = AppData.fromJson(AppData.class, data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            PreferenceManager
                                    .getDefaultSharedPreferences(MainActivity.this)
                                    .edit()
                                    .putString("PREF_KEY_DATA_CACHE", response.getData().toString())
                                    .apply();

                            congregationData = AppData.fromJson(AppData.class, response.getData());
                        }

                        // response may be null here; showError then falls back to the
                        // no-connection or unknown-error text.
                        if (congregationData == null)
                            showError(response, true);
                        else {

                            ApiClient.saveToken(MainActivity.this, congregationData.account);

                            // Built from congregation fields stored as strings. Double.valueOf
                            // throws on null or non-numeric text, so latitude, longitude and
                            // elevation must be present and numeric.
                            LocationInfo userLocation = new LocationInfo();

                            userLocation.type = 1;
                            userLocation.current = false;
                            userLocation.automatic = false;
                            userLocation.mode = 1;
                            userLocation.editable = false;
                            userLocation.name = congregationData.congregation.name;
                            userLocation.address = congregationData.congregation.address;
                            userLocation.city = congregationData.congregation.city;
                            userLocation.state = congregationData.congregation.state;
                            userLocation.country = congregationData.congregation.country;
                            userLocation.timeZone = congregationData.congregation.timeZone;
                            userLocation.latitude = Double.valueOf(congregationData.congregation.latitude);
                            userLocation.longitude = Double.valueOf(congregationData.congregation.longitude);
                            userLocation.elevation = Double.valueOf(congregationData.congregation.elevation);
                            // Only the country code "IL" sets the in-Israel flag.
                            userLocation.inIsrael = AppUtils.isEqual(congregationData.congregation.country, "IL");
                            // A null offset becomes 0. Otherwise the text is parsed, so "18" gives
                            // 18, and non-numeric text throws.
                            userLocation.candleLightingOffset = congregationData.congregation.candleLightingOffset == null ? 0 : Integer.valueOf(congregationData.congregation.candleLightingOffset);

                            // The location row is saved on every successful load, so later loads
                            // overwrite it with current congregation values.
                            LocationTable table = new LocationTable(Tables.rb_location.tableName());
                            table.save(MainActivity.this, userLocation);

                            // Only "Y" counts as Sephardic, and the preference stores the inverse
                            // flag: "Y" writes "0" and any other value writes "1".
                            boolean useSephardic = AppUtils.isEqual(congregationData.congregation.sephardic, "Y");

                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                    .edit()
                                    .putString(PrefKeys.key("is_ashkenazis"), useSephardic ? "0" : "1")
                                    .apply();

                            // selectLocation(1) runs only the first time, guarded by
                            // initial_loc_set. Later loads refresh the saved row but do not select
                            // it again.
                            if (!PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("initial_loc_set", false)) {
                                siddurModule.selectLocation(1);

                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit()
                                        .putBoolean("initial_loc_set", true)
                                        .apply();
                            }

                            // Binding here leads the beacon library to call
                            // onBeaconServiceConnect, which reads this same congregationData.
                            if (congregationData.congregation.beaconUuid != null) {
                                beaconManager.bind(MainActivity.this);
                            }

                            // Maps the formula name to a number and subtracts 1 before storing, so
                            // the stored value is zero-based. For example, "getTzais95" maps to 7
                            // and is stored as "6", while unknown names fall back to 1 and are
                            // stored as "0", the same as "getTzais".
                            if (congregationData.congregation.tzaisFormula != null) {

                                int tzaisFormula;

                                switch (congregationData.congregation.tzaisFormula) {
                                    case "getTzais":
                                        tzaisFormula = 1;
                                        break;
                                    case "getTzais95":
                                        tzaisFormula = 7;
                                        break;
                                    case "getTzais6":
                                        tzaisFormula = 8;
                                        break;
                                    case "getTzais36":
                                        tzaisFormula = 2;
                                        break;
                                    case "getTzais42":
                                        tzaisFormula = 3;
                                        break;
                                    case "getTzais45":
                                        tzaisFormula = 4;
                                        break;
                                    case "getTzais50":
                                        tzaisFormula = 5;
                                        break;
                                    case "getTzais72":
                                        tzaisFormula = 9;
                                        break;
                                    default:
                                        tzaisFormula = 1;
                                        break;
                                }

                                tzaisFormula = tzaisFormula - 1;
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit()
                                        .putString(PrefKeys.key("tzais_formula"), Integer.toString(tzaisFormula))
                                        .apply();
                            }

                            // Unlike tzais, this value is stored without any offset: "getAlos72"
                            // stores "2", and "getAlosHashachar" or any unknown name stores "1".
                            if (congregationData.congregation.alosFormula != null) {
                                int alosFormula;

                                switch (congregationData.congregation.alosFormula) {
                                    case "getAlosHashachar":
                                        alosFormula = 1;
                                        break;
                                    case "getAlos72":
                                        alosFormula = 2;
                                        break;
                                    default:
                                        alosFormula = 1;
                                        break;
                                }

                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit()
                                        .putString(PrefKeys.key("zmanim_formula"), Integer.toString(alosFormula))
                                        .apply();

                            }

                            // Four fixed strings ("0", "115", "110", "100") map to formulas 1 to
                            // 4. Any other string selects formula 5 and is also stored verbatim as
                            // custom minutes; for example, "90" writes tallis_mins "90" and
                            // tallis_formula "5".
                            if (congregationData.congregation.tallisMinutes != null) {
                                int tallisFormula;
                                boolean customMinutes;

                                switch (congregationData.congregation.tallisMinutes) {
                                    case "0":
                                        tallisFormula = 1;
                                        customMinutes = false;
                                        break;
                                    case "115":
                                        tallisFormula = 2;
                                        customMinutes = false;
                                        break;
                                    case "110":
                                        tallisFormula = 3;
                                        customMinutes = false;
                                        break;
                                    case "100":
                                        tallisFormula = 4;
                                        customMinutes = false;
                                        break;
                                    default:
                                        tallisFormula = 5;
                                        customMinutes = true;
                                        break;
                                }

                                if (customMinutes)
                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                            .edit()
                                            .putString(PrefKeys.key("tallis_mins"), congregationData.congregation.tallisMinutes)
                                            .apply();

                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit()
                                        .putString(PrefKeys.key("tallis_formula"), Integer.toString(tallisFormula))
                                        .apply();

                            }

                            // Written only when present and not "0". A "0" or null value leaves
                            // any earlier preference value in place rather than resetting it.
                            if (congregationData.congregation.candleLightingOffset != null && !AppUtils.isEqual(congregationData.congregation.candleLightingOffset, "0")) {
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit()
                                        .putString(PrefKeys.key("candlelighting_offset"), congregationData.congregation.candleLightingOffset)
                                        .apply();
                            }

                            // Same rule as the candle-lighting offset: absent or "0" leaves the
                            // stored havdalah offset unchanged.
                            if (congregationData.congregation.havdalahOffset != null && !AppUtils.isEqual(congregationData.congregation.havdalahOffset, "0")) {
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit()
                                        .putString(PrefKeys.key("havdalah_offset"), congregationData.congregation.havdalahOffset)
                                        .apply();
                            }

                            // The first load adds the menu fragment to the left drawer. Later
                            // loads reuse it and call loadMenu so it reflects the new data. The
                            // cast assumes that container holds only a MenuFragment.
                            if (findFragment(R.id.container_leftDrawer) == null)
                                showFragment(R.id.container_leftDrawer, MenuFragment.class, null);
                            else ((MenuFragment) findFragment(R.id.container_leftDrawer)).loadMenu();

                            if (callback != null) {
                                callback.run();
                            }
                        }
                    }
                });
    }

    /**
     * Called by the beacon library after bind. Both bind sites run only when congregationData has
     * a beacon UUID, which this method needs. It registers the notifier first and then starts
     * monitoring a single region. A null major or minor leaves that identifier null, which the
     * library treats as matching any value.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            // Entry and exit callbacks only log. Only the state callback below reports to the
            // server.
            @Override
            public void didEnterRegion(Region region) {
                if (region != null) {
                    Log.i("MainActivity", "I just saw an beacon for the first time!");
                    Log.i("MainActivity", "ID1: " + region.getId1());
                    Log.i("MainActivity", "ID2: " + region.getId2());
                    Log.i("MainActivity", "ID3: " + region.getId3());
                }
            }

            @Override
            public void didExitRegion(Region region) {
                if (region != null) {
                    Log.i("MainActivity", "I no longer see an beacon");
                    Log.i("MainActivity", "ID1: " + region.getId1());
                    Log.i("MainActivity", "ID2: " + region.getId2());
                    Log.i("MainActivity", "ID3: " + region.getId3());
                }
            }

            // Converts each identifier to a string, or null when absent. It sends them with a flag
            // that is true only when state equals INSIDE, as a fire-and-forget request with a null
            // callback.
            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                if (region != null) {
                    String id1;
                    if (region.getId1() != null) {
                        id1 = region.getId1().toString();
                    } else {
                        id1 = null;
                    }

                    String id2;
                    if (region.getId2() != null) {
                        id2 = region.getId2().toString();
                    } else {
                        id2 = null;
                    }

                    String id3;
                    if (region.getId3() != null) {
                        id3 = region.getId3().toString();
                    } else {
                        id3 = null;
                    }

                    Log.i("MainActivity", "I have just switched from seeing/not seeing beacons: " + state);
                    Log.i("MainActivity", "ID1: " + id1);
                    Log.i("MainActivity", "ID2: " + id2);
                    Log.i("MainActivity", "ID3: " + id3);

                    ApiClient
                            .sendBeaconHit(MainActivity.this, id1, id2, id3, null, null, null, state == MonitorNotifier.INSIDE)
                            .executeAsync(null);
                }
            }
        });

        // The catch covers only RemoteException. A parse error from a malformed UUID or a
        // non-numeric major or minor is not caught here.
        try {
            Identifier id1 = Identifier.parse(congregationData.congregation.beaconUuid);
            Identifier id2 = null;
            if (congregationData.congregation.beaconMajor != null) {
                id2 = Identifier.fromInt(Integer.valueOf(congregationData.congregation.beaconMajor));
            }
            Identifier id3 = null;
            if (congregationData.congregation.beaconMinor != null) {
                id3 = Identifier.fromInt(Integer.valueOf(congregationData.congregation.beaconMinor));
            }

            // Uses a fixed string as the region's unique id; the same id is used on every call.
            beaconManager.startMonitoringBeaconsInRegion(new Region("com.lorlazo.app1252", id1, id2, id3));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * While the loading overlay is shown, every menu item is consumed and ignored. Otherwise the
     * current fragment gets the first chance, then BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return loadingOverlay.isShown()
                || (getCurrentFragment() != null && getCurrentFragment().onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    /**
     * Blocks a fragment only when it is a BaseFragment that reports requiresInternet and the
     * device is offline. In that case checkInternetConnection shows its message and the fragment
     * is dropped. Every other fragment, including null, goes straight to BaseActivity.
     */
    @Override
    public void showFragment(@IdRes int container, @Nullable Fragment fragment, @Nullable FragmentOptions options) {
        if (!(fragment instanceof BaseFragment)
                || !((BaseFragment) fragment).requiresInternet()
                || checkInternetConnection()) {
            super.showFragment(container, fragment, options);
        }
    }

    /**
     * Returns false after showing a message when no network is available, and true otherwise,
     * without showing anything.
     */
    public boolean checkInternetConnection() {
        if (!AppUtils.isNetworkAvailable(this)) {
            DialogHelper.showMessage(this,
                    "There has been an error",
                    "Please check your internet connection and try again.",
                    getString(android.R.string.ok));

            return false;
        }

        return true;
    }

    /**
     * Copies the bundled PDF asset into app-specific external storage once and reuses that copy
     * afterwards. A failed copy deletes the partial file so the next call tries again. The viewer
     * intent is sent in either case, and IntentHelper shows the given text when no app can open
     * it.
     */
    private void openShacharitPdf() {
        AssetManager assetManager = getAssets();

        InputStream in = null;
        FileOutputStream out = null;
        File file = new File(getExternalFilesDir("Docs"), "Shacharit.pdf");
        try {
            if (!file.exists()) {
                in = assetManager.open("Shacharit.pdf");
                out = new FileOutputStream(file);
                StreamUtils.copy(in, out, null);
            }
        } catch (Exception e) {
            file.delete();
            Log.e("tag", e.getMessage());
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");

        IntentHelper.startActivity(this, intent, "No applications found to open PDF");
    }

    /**
     * Keywords are matched first; "website" and "seemore" only close the drawer. Anything else is
     * treated as a URL. The siddur page opens the bundled PDF only while offline. Any other
     * non-null link, or that page while online, opens in a WebViewFragment. A null link does
     * nothing.
     */
    public void handleLink(String link) {
        if (AppUtils.isEqual(link, "contact")) {
            openContact();
        } else if (AppUtils.isEqual(link, "donate")) {
            openDonate();
        } else if (AppUtils.isEqual(link, "website") || AppUtils.isEqual(link, "seemore")) {
            closeDrawer();
        } else if (AppUtils.isEqual(link, "myaccount")) {
            openMyAccount();
        } else if (AppUtils.isEqual(link, "share")) {
            shareApp();
        } else if (AppUtils.isEqual(link, "zmanim")) {
            openZmanim();
        } else if (AppUtils.isEqual(link, "calendar")) {
            openCalendar();
        } else if (AppUtils.isEqual(link, "sponsor")) {
            openSponsorLink();
        } else if (AppUtils.isEqual(link, "otherapps")) {
            openOtherApps();
        } else {
            if (!AppUtils.isNetworkAvailable(this) && "http://www.congregation.example/siddur.html".equals(link) ) {
                openShacharitPdf();
            } else if (link != null) {
                showFragment(WebViewFragment.newInstance(link));
            }
        }
    }

    /**
     * Goes through the overriding showFragment, so the internet check applies.
     */
    private void showFragment(ContentFragment fragment) {
        showFragment(R.id.container_center, fragment, null);
    }

    private void showFragmentClass(Class<? extends ContentFragment> clazz, Bundle bundle) {
        showFragment(R.id.container_center, clazz, bundle);
    }

    /**
     * Falls back to the website URL when the sponsor URL is null or empty, and opens nothing if
     * both are empty. Needs congregationData to be loaded, since congregation is dereferenced
     * directly.
     */
    private void openSponsorLink() {
        String link = !TextUtils.isEmpty(congregationData.congregation.sponsorUrl) ? congregationData.congregation.sponsorUrl : congregationData.congregation.websiteUrl;
        if (!TextUtils.isEmpty(link)) {
            showFragment(WebViewFragment.newInstance(link));
        }
    }

    /**
     * Appends the relative path straight onto the configured base URL, so that base URL is
     * expected to end with a slash.
     */
    private void openCalendar() {
        showFragment(WebViewFragment.newInstance(MyApplication.get(this).config.baseUrl + "cal.php?view=week"));
    }

    private void openOtherApps() {
        showFragment(WebViewFragment.newInstance("http://www.developer.example/" + "android.php#jewish"));
    }

    /**
     * The format inserts the congregation name and the base URL, with "getapp" appended directly
     * after it; a base URL ending in a slash therefore gives a link ending in "/getapp".
     */
    private void shareApp() {
        IntentHelper.share(this, null, String.format("Check out %s's mobile app! %sgetapp", "Example Synagogue", MyApplication.get(this).config.baseUrl));
    }

    private void openContact() {
        showFragmentClass(ContactUsFragment.class, null);
    }

    private void openMyAccount() {
        showFragment(WebViewFragment.newInstance(MyApplication.get(this).config.baseUrl + "members/my-account.php"));
    }

    private void openZmanim() {
        showFragment(ZmanimFragment.newInstance(false));
    }

    private void openDonate() {
        showFragmentClass(DonateFragment.class, null);
    }

    /**
     * Gravity.LEFT is used instead of START, hence the lint suppression; the drawer is closed on
     * the left side regardless of layout direction.
     */
    @SuppressLint("RtlHardcoded")
    private void closeDrawer() {
        drawerModule.closeDrawer(Gravity.LEFT);
    }

    /**
     * An inner class, so its handlers can call the activity's private helpers. onFooterItemClick
     * can also be called directly with a view id, and ids not listed are ignored.
     */
    public class FooterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onFooterItemClick(view.getId());
        }

        public void onFooterItemClick(@IdRes int id) {
            switch (id) {
                case R.id.ivPoweredByLorlaZo:
                    // The only footer action that leaves the app; it goes through IntentHelper
                    // instead of a WebViewFragment.
                    IntentHelper.openUrl(MainActivity.this, "https://www.platform.example/");
                    break;

                case R.id.tvShareAlt:
                    shareApp();
                    break;

                case R.id.tvOtherJewishApps:
                    openOtherApps();
                    break;

                case R.id.tvSponsor:
                    openSponsorLink();
                    break;

            }
        }
    }
}
