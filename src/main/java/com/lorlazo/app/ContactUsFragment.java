/*
 * Shows the congregation's contact details from activity.congregationData and a map centred on its
 * location. createContentView inflates the layout and starts the MapView. initContent fills the
 * text views and wires one shared click listener, but only when the state is not restored; the map
 * request runs on every call. The lifecycle overrides pass resume, pause, destroy and low-memory
 * events on to the MapView. Clicks on phone, email, website and directions hand the same detail
 * fields to IntentHelper.
 */
package com.lorlazo.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rustybrick.app.state.FragmentState;
import com.rustybrick.util.AppUtils;
import com.rustybrick.util.IntentHelper;
import com.lorlazo.app1252.R;

public class ContactUsFragment extends BaseFragment {
    /**
     * Created in createContentView and driven by the lifecycle overrides below; the text view
     * fields are set only by initViews.
     */
    private MapView mapView;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvEmail;
    private TextView tvWebSite;
    private TextView tvDirections;

    /**
     * Must run before any of the text fields are used; initContent calls it only when
     * savedInstanceState.restored is false.
     */
    private void initViews() {
        tvName = (TextView) findView(R.id.tvName);
        tvAddress = (TextView) findView(R.id.tvAddress);
        tvPhone = (TextView) findView(R.id.tvPhone);
        tvEmail = (TextView) findView(R.id.tvEmail);
        tvWebSite = (TextView) findView(R.id.tvWebSite);
        tvDirections = (TextView) findView(R.id.tvDirections);
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentContactUs";
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.contact_us);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so root is the layout's own top view and the
        // findViewById below searches only inside it.
        View root = inflater.inflate(R.layout.fragment_contact_us, container, false);
        mapView = (MapView) root.findViewById(R.id.mapView);
        // MapView needs its own onCreate before getMapAsync and the forwarded lifecycle calls; it
        // is given null rather than the fragment's saved bundle.
        mapView.onCreate(null);
        // Initializes the Maps classes, such as CameraUpdateFactory, so they can be used before
        // the map itself is ready.
        MapsInitializer.initialize(getActivity());
        return root;
    }

    @Override
    protected void initContent(Bundle args, FragmentState savedInstanceState) {
        super.initContent(args, savedInstanceState);

        // Listener wiring and text filling are skipped on a restored state; only the map request
        // below runs on every call.
        if (!savedInstanceState.restored) {
            initViews();

            // One listener serves all four views and tells them apart by view id; tvName and
            // tvAddress get no listener.
            ContactClickListener listener = new ContactClickListener();
            tvPhone.setOnClickListener(listener);
            tvEmail.setOnClickListener(listener);
            tvWebSite.setOnClickListener(listener);
            tvDirections.setOnClickListener(listener);

            // Each single field follows the same rule: a null or empty value hides its view with
            // GONE, and any other value is shown as it is.
            if (TextUtils.isEmpty(activity.congregationData.details.name)) {
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setText(activity.congregationData.details.name);
            }

            // The address is built line by line: address1, then address2 on a new line, then a
            // city line. For example, address1 "1 High St", no address2, city "Leeds", state "",
            // zip "LS1" and country "GBR" give "1 High St\nLeeds,  LS1 UK".
            String strAddress = "";
            if (!TextUtils.isEmpty(activity.congregationData.details.address1)) {
                strAddress += activity.congregationData.details.address1;
            }
            if (!TextUtils.isEmpty(activity.congregationData.details.address2)) {
                strAddress += "\n" + activity.congregationData.details.address2;
            }
            // City, state and zip are tested only for null, so empty strings still pass. Country
            // picks between the two line formats, and if any of city, state or zip is null, no
            // city line is added.
            if (activity.congregationData.details.city != null &&
                activity.congregationData.details.state != null &&
                activity.congregationData.details.zip != null &&
                activity.congregationData.details.country != null) {
                // The "GBR" country code is shown as "UK"
                String finalCountry = AppUtils.isEqual(activity.congregationData.details.country, "GBR") ? "UK" :
                        activity.congregationData.details.country;
                strAddress += "\n" + activity.congregationData.details.city
                    + ", " + activity.congregationData.details.state
                    + " " + activity.congregationData.details.zip
                    + " " + finalCountry;
            } else if (activity.congregationData.details.city != null &&
                activity.congregationData.details.state != null &&
                activity.congregationData.details.zip != null) {
                strAddress += "\n" + activity.congregationData.details.city
                        + ", " + activity.congregationData.details.state
                        + " " + activity.congregationData.details.zip;
            }
            // Empty only when address1 and address2 are both empty and no city line was added.
            if (TextUtils.isEmpty(strAddress)) {
                tvAddress.setVisibility(View.GONE);
            } else {
                tvAddress.setText(strAddress);
            }

            if (TextUtils.isEmpty(activity.congregationData.details.phone)) {
                tvPhone.setVisibility(View.GONE);
            } else {
                tvPhone.setText(activity.congregationData.details.phone);
            }

            if (TextUtils.isEmpty(activity.congregationData.details.email)) {
                tvEmail.setVisibility(View.GONE);
            } else {
                tvEmail.setText(activity.congregationData.details.email);
            }

            if (TextUtils.isEmpty(activity.congregationData.details.website)) {
                tvWebSite.setVisibility(View.GONE);
            } else {
                tvWebSite.setText(activity.congregationData.details.website);
            }
        }

        // Requested on every initContent call, restored or not. The callback runs once the map is
        // ready and reads the activity's congregation data at that moment.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The button is enabled in every case. The location layer below is switched on
                // only when both fine and coarse location permissions are already granted; no
                // permission is requested here.
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

                // Latitude and longitude are stored as strings; without them the map is left
                // uncentred and without a marker.
                if (TextUtils.isEmpty(activity.congregationData.details.latitude) || TextUtils.isEmpty(activity.congregationData.details.longitude))
                    return;
                // Double.valueOf parses the stored strings; for example, "51.5" and "-0.12" give a
                // LatLng of 51.5, -0.12.
                double lat = Double.valueOf(activity.congregationData.details.latitude);
                double lng = Double.valueOf(activity.congregationData.details.longitude);
                LatLng cong = new LatLng(lat, lng);

                // Animates to zoom level 12 centred on the point; the marker's title is the
                // congregation name.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cong, 12));
                googleMap.addMarker(new MarkerOptions().position(cong).title(activity.congregationData.details.name));
            }
        });
    }

    @Override
    public void onResume() {
        // The MapView is resumed and paused before the fragment's own super calls, and destroyed
        // and told of low memory after them.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Sends each click, by view id, to an IntentHelper action built from the same detail fields
     * that the views display; ids not listed do nothing.
     */
    private class ContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvPhone:
                    IntentHelper.dial(activity, activity.congregationData.details.phone);
                    break;
                case R.id.tvEmail:
                    // The email gets a one-address recipient array, the congregation name as the
                    // third argument and an empty string as the fourth.
                    IntentHelper.sendEmail(activity,
                        new String[] { activity.congregationData.details.email },
                        activity.congregationData.details.name, "");
                    break;
                case R.id.tvWebSite:
                    IntentHelper.openUrl(activity, activity.congregationData.details.website);
                    break;
                case R.id.tvDirections:
                    // Directions use the latitude and longitude strings and the name, with null as
                    // the last argument; unlike the other three views, tvDirections is never
                    // hidden in initContent.
                    IntentHelper.openDirections(activity, activity.congregationData.details.latitude,
                        activity.congregationData.details.longitude, activity.congregationData.details.name, null);
                    break;
            }
        }
    }
}
