package com.garsazo.platform.device;

import java.util.List;

/**
 * A classic Bluetooth scanner. A registered listener is told once when the scan it joined ends.
 */
public interface RadioSensor {
	/** True when Bluetooth is switched on. */
	boolean isAvailable();

	/** Starts a scan, or joins the running one. */
	boolean register(ScanListener listener);

	boolean enable();

	void disable();

	/** The BluetoothDeviceInfo list of the last finished scan, or null before the first. */
	List getScanResults();
}
