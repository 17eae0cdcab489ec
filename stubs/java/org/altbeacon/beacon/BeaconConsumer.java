// Stand-in for AltBeacon (not served here): what binds to the beacon service.
package org.altbeacon.beacon;

public interface BeaconConsumer {
    void onBeaconServiceConnect();
}
