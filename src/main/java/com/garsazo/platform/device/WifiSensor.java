package com.garsazo.platform.device;

import java.util.Vector;

/**
 * A Wi-Fi scanner. A listener is told once when the round it started ends.
 */
public interface WifiSensor {
	boolean isWifiEnabled();

	boolean startScan(ScanListener listener);

	boolean enableWifi();

	void disableWifi();

	/** The WifiNetwork entries of the last finished round, or null before the first. */
	Vector getResults();
}
