package com.garsazo.platform.device;

/**
 * A Bluetooth LE scanner shared by its listeners.
 */
public interface BleSensor {
	/** True when Bluetooth is switched on. */
	boolean isAvailable();

	/** Starts reporting the devices seen to the listener. */
	boolean register(BleListener listener);

	void unregister(BleListener listener);

	/** Switches Bluetooth on, and answers whether it is on. */
	boolean enable();

	void disable();
}
