package com.garsazo.platform.device;

/**
 * Receives each Bluetooth LE advertisement a BleSensor sees.
 */
public interface BleListener {
	void onDeviceSeen(BleDevice device);
}
