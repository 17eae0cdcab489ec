// Stand-in for AltBeacon (not served here): the layout of the beacons to scan for.
package org.altbeacon.beacon;

public class BeaconParser {
    private String layout;

    public BeaconParser setBeaconLayout(String layout) {
        this.layout = layout;
        return this;
    }
}
