package com.wh.us.interfaces;

/**
 * Result of ranging for a sportsbook's beacons (WHBeaconScanner).
 */
public interface WHRangingListener {

    void locationVerificationPassed();

    void locationVerificationFailed();
}
