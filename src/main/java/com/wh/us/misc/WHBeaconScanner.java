/*
 * Verifies location by detecting two configured beacons, using region ranging and a
 * configurable-device scan at the same time. Verification passes once both a primary and a
 * secondary match have been seen, and fails after a number of callbacks set by a resource.
 * startRanging connects to the beacon service and starts both scans. Matches from either path set
 * the shared region flags. Each callback from either path checks the outcome and then decrements
 * the shared attempt countdown. stopAllRanging stops ranging and disconnects. The result is sent
 * to the WHRangingListener, which must be set before the first callback because it is called
 * without a null check.
 */
package com.wh.us.misc;

import android.content.Context;
import android.util.Log;

import com.awi.cbscore.R;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;
import com.wh.us.interfaces.WHRangingListener;
import com.wh.us.model.manager.WHLicenseManager;
import com.wh.us.model.object.WHBeacon;

import java.util.List;
import java.util.regex.Pattern;

public class WHBeaconScanner implements BeaconManager.BeaconRangingListener {

    private String TAG = "WHBeaconScanner";
    private BeaconManager beaconManager;
    private BeaconRegion primaryBeaconRegion;
    private BeaconRegion secondaryBeaconRegion;
    private WHRangingListener rangingListener;
    /**
     * Both callback paths share this counter, so ranging results and configurable-device results
     * use up the same attempt budget.
     */
    private int rangingAttemptCountdown;

    /**
     * Either discovery path sets these flags, and only the constructor clears them, so a second
     * startRanging on the same instance keeps earlier matches.
     */
    private boolean inPrimaryRegion;
    private boolean inSecondaryRegion;
    private boolean isRanging;

    /**
     * Creates a Beacon Scanner.
     *
     * @param context - context of the BT Scanner
     */
    public WHBeaconScanner(Context context, WHBeacon primaryBeacon, WHBeacon secondaryBeacon) {
        // If either beacon is missing, the manager and both regions stay null. startRanging then
        // does nothing, and stopAllRanging only clears isRanging.
        if (primaryBeacon == null || secondaryBeacon == null) {
            return;
        }

        Log.d(TAG, primaryBeacon.getUuid().toString());
        beaconManager = new BeaconManager(context);
        primaryBeaconRegion = new BeaconRegion(primaryBeacon.getIdentifier(),
                primaryBeacon.getUuid(),
                primaryBeacon.getMajor(), primaryBeacon.getMinor());

        secondaryBeaconRegion = new BeaconRegion(secondaryBeacon.getIdentifier(),
                secondaryBeacon.getUuid(),
                secondaryBeacon.getMajor(), secondaryBeacon.getMinor());

        inPrimaryRegion = false;
        inSecondaryRegion = false;

        rangingAttemptCountdown = context.getResources().
                getInteger(R.integer.beacon_number_of_ranging_attempts);

        EstimoteSDK.initialize(context, WHLicenseManager.shared().getEstimoteAppKey(),
                WHLicenseManager.shared().getEstimoteAppToken());
        beaconManager.setRangingListener(this);
        // Foreground scan period and wait time are read from integer resources in milliseconds.
        beaconManager.setForegroundScanPeriod(context.getResources().
                getInteger(R.integer.beacon_scan_period_ms), context.getResources().
                getInteger(R.integer.beacon_scan_wait_time_ms));
    }

    /**
     * Ranging listener callback for results.
     *
     * @param listener - ranging results callback
     */
    public void setRangingListener(WHRangingListener listener) {
        this.rangingListener = listener;
    }

    /**
     * Starts scanning for nearby beacons.  Results will be returned in the WHRangingListener
     */
    public void startRanging() {
        if (beaconManager == null) {
            return;
        }

        // Ranging and device discovery start inside the ready callback, after the asynchronous
        // connect completes.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                beaconManager.startRanging(primaryBeaconRegion);
                beaconManager.startRanging(secondaryBeaconRegion);

                beaconManager.setConfigurableDevicesListener(
                        new BeaconManager.ConfigurableDevicesListener() {
                    @Override
                    public void onConfigurableDevicesFound(
                            List<ConfigurableDevice> list) {
                        // Every '[' and ']' is removed from the device id text, so "[abc]" becomes
                        // "abc", before it is compared with the region identifiers.
                        Pattern pattern = Pattern.compile("\\[|\\]");

                        for (ConfigurableDevice device : list) {
                            String deviceId = pattern.matcher(device.deviceId.toString())
                                    .replaceAll("");

                            if (deviceId.equals(primaryBeaconRegion.getIdentifier())) {
                                inPrimaryRegion = true;
                            }

                            if (deviceId.equals(secondaryBeaconRegion.getIdentifier())) {
                                inSecondaryRegion = true;
                            }
                        }

                        // Example with a countdown of 3: the first four callbacks see 3, 2, 1 and
                        // 0, so failure is reported on the fourth unless both flags were set
                        // earlier.
                        if (inPrimaryRegion && inSecondaryRegion) {
                            stopAllRanging();
                            rangingListener.locationVerificationPassed();
                        } else if (rangingAttemptCountdown <= 0){
                            stopAllRanging();
                            rangingListener.locationVerificationFailed();
                        }

                        // The decrement comes after the check, so a countdown of N allows N
                        // callbacks before the one that fails.
                        rangingAttemptCountdown--;

                    }
                });
                beaconManager.startConfigurableDevicesDiscovery();

            }
        });

        // Set as soon as the connection is requested. onBeaconsDiscovered ignores results while
        // this flag is false.
        isRanging = true;
    }

    /**
     * Stops the scan for beacons.
     */
    public void stopAllRanging() {
        // Cleared before the null check, so the stopped state holds even when no manager was
        // created.
        isRanging = false;
        if (beaconManager == null) {
            return;
        }
        beaconManager.stopRanging(primaryBeaconRegion);
        beaconManager.stopRanging(secondaryBeaconRegion);
        beaconManager.disconnect();
    }

    /**
     * @param list - list of detected beacons
     */
    @Override
    public void onBeaconsDiscovered(BeaconRegion regionStatusChanged, List<Beacon> list) {
        // Results that arrive after stopAllRanging are dropped here.
        if (!isRanging) {
           return;
        }

        boolean containsBeacon = !list.isEmpty();

        // The callback's region is compared by reference with the region objects built in the
        // constructor. An empty list, or any other region, leaves the flags unchanged.
        if (regionStatusChanged == primaryBeaconRegion && containsBeacon) {
            for (Beacon b: list) {
                if (b.getProximityUUID().equals(primaryBeaconRegion.getProximityUUID())) {
                    inPrimaryRegion = true;
                    // Only the matched region stops ranging; the other region keeps scanning until
                    // it matches or the attempts run out.
                    beaconManager.stopRanging(primaryBeaconRegion);
                    break;
                }
            }
        } else if (regionStatusChanged == secondaryBeaconRegion && containsBeacon) {
            for (Beacon b: list) {
                if (b.getProximityUUID().equals(secondaryBeaconRegion.getProximityUUID())) {
                    inSecondaryRegion = true;
                    beaconManager.stopRanging(secondaryBeaconRegion);
                    break;
                }
            }
        }

        if (inPrimaryRegion && inSecondaryRegion) {
            stopAllRanging();
            rangingListener.locationVerificationPassed();
        } else if (rangingAttemptCountdown <= 0){
            stopAllRanging();
            rangingListener.locationVerificationFailed();
        }

        rangingAttemptCountdown--;
    }
}
