// Stand-in for AltBeacon's BeaconManager (not served here; the beacon radio is a device no host
// here has): bind connects at once (posted on the main looper); it keeps the monitor notifiers and
// the monitored regions, so that a host can report a region state to them as the radio would.
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconManager {
    private static BeaconManager instance;
    private final List<BeaconParser> parsers = new ArrayList<>();
    private final Set<BeaconConsumer> consumers = new CopyOnWriteArraySet<>();
    private final Set<MonitorNotifier> notifiers = new CopyOnWriteArraySet<>();
    private final Set<Region> regions = new CopyOnWriteArraySet<>();
    private long backgroundBetweenScanPeriod;

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null)
            instance = new BeaconManager();
        return instance;
    }

    public void setBackgroundBetweenScanPeriod(long millis) {
        backgroundBetweenScanPeriod = millis;
    }

    public List<BeaconParser> getBeaconParsers() {
        return parsers;
    }

    public void bind(final BeaconConsumer consumer) {
        if (consumers.add(consumer))
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (consumers.contains(consumer))
                        consumer.onBeaconServiceConnect();
                }
            });
    }

    public void unbind(BeaconConsumer consumer) {
        if (consumers.remove(consumer) && consumers.isEmpty()) {
            notifiers.clear();
            regions.clear();
        }
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        notifiers.add(notifier);
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        regions.add(region);
    }

    public Set<MonitorNotifier> getMonitoringNotifiers() {
        return notifiers;
    }

    public Set<Region> getMonitoredRegions() {
        return regions;
    }
}
