// Stand-in for Google's map: keeps the camera, markers and my-location layer and shows them as
// the MapView's text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final StringBuilder markers = new StringBuilder();
    private CameraUpdate camera;
    private boolean myLocation;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Google's map throws SecurityException without a location permission; this stub just stores
     * the flag.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.append("\nMarker: ").append(options.title).append(" at ").append(options.position);
        show();
    }

    private void show() {
        view.setText("Map centred at " + (camera == null ? "-" : camera.target + " zoom " + camera.zoom)
                + "\nMy location: " + (myLocation ? "on" : "off") + markers);
    }
}
