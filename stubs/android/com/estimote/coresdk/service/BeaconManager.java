// Stand-in for the Estimote core SDK's BeaconManager (the SDK is not served; see README "Stand-ins").
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ranges for beacons and discovers configurable devices. The beacons and devices the device can
 * hear are the ones placed with setBeaconsInRange / setConfigurableDevicesInRange (the radio is
 * not there). Scanning runs in cycles on the main thread: each scan period ends with a report of
 * what is in range (for every ranged region, and to the discovery listener), then it waits for
 * the wait time before the next scan.
 */
public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons);
    }

    public interface ConfigurableDevicesListener {
        void onConfigurableDevicesFound(List<ConfigurableDevice> devices);
    }

    private static final List<Beacon> beaconsInRange = new ArrayList<Beacon>();
    private static final List<ConfigurableDevice> devicesInRange = new ArrayList<ConfigurableDevice>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BeaconRegion> rangedRegions = new ArrayList<BeaconRegion>();
    private BeaconRangingListener rangingListener;
    private ConfigurableDevicesListener configurableDevicesListener;
    private long scanPeriodMillis = 1000;
    private long waitTimeMillis;
    private boolean scanning;
    private boolean discovering;

    private final Runnable scanCycle = new Runnable() {
        @Override
        public void run() {
            scanning = false;
            for (BeaconRegion region : new ArrayList<BeaconRegion>(rangedRegions)) {
                if (rangingListener != null && rangedRegions.contains(region)) {
                    rangingListener.onBeaconsDiscovered(region, beaconsIn(region));
                }
            }
            if (discovering && configurableDevicesListener != null) {
                configurableDevicesListener.onConfigurableDevicesFound(devicesInRange());
            }
            scheduleScan(scanPeriodMillis + waitTimeMillis);
        }
    };

    public BeaconManager(Context context) {
    }

    /** Places the beacons the device hears from now on (none by default). */
    public static synchronized void setBeaconsInRange(List<Beacon> beacons) {
        beaconsInRange.clear();
        beaconsInRange.addAll(beacons);
    }

    /** Places the configurable devices the device finds from now on (none by default). */
    public static synchronized void setConfigurableDevicesInRange(List<ConfigurableDevice> devices) {
        devicesInRange.clear();
        devicesInRange.addAll(devices);
    }

    private static synchronized List<Beacon> beaconsIn(BeaconRegion region) {
        List<Beacon> found = new ArrayList<Beacon>();
        for (Beacon beacon : beaconsInRange) {
            if (region.contains(beacon)) {
                found.add(beacon);
            }
        }
        return found;
    }

    private static synchronized List<ConfigurableDevice> devicesInRange() {
        return Collections.unmodifiableList(new ArrayList<ConfigurableDevice>(devicesInRange));
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void setRangingListener(BeaconRangingListener listener) {
        rangingListener = listener;
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    public void startRanging(BeaconRegion region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
        scheduleScan(scanPeriodMillis);
    }

    public void stopRanging(BeaconRegion region) {
        rangedRegions.remove(region);
        stopWhenIdle();
    }

    public void setConfigurableDevicesListener(ConfigurableDevicesListener listener) {
        configurableDevicesListener = listener;
    }

    /** Starts device discovery: the listener hears what is found at the end of each scan. */
    public void startConfigurableDevicesDiscovery() {
        discovering = true;
        scheduleScan(scanPeriodMillis);
    }

    public void stopConfigurableDevicesDiscovery() {
        discovering = false;
        stopWhenIdle();
    }

    /** Ends the service connection: ranging and discovery stop. */
    public void disconnect() {
        rangedRegions.clear();
        discovering = false;
        stopWhenIdle();
    }

    private void scheduleScan(long delayMillis) {
        if (scanning || (rangedRegions.isEmpty() && !discovering)) {
            return;
        }
        scanning = true;
        handler.postDelayed(scanCycle, delayMillis);
    }

    private void stopWhenIdle() {
        if (rangedRegions.isEmpty() && !discovering) {
            handler.removeCallbacks(scanCycle);
            scanning = false;
        }
    }
}
