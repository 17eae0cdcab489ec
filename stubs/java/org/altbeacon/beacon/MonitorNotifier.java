// Stand-in for AltBeacon (not served here): told when a monitored region is entered or left.
package org.altbeacon.beacon;

public interface MonitorNotifier {
    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
