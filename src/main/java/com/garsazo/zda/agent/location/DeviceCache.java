package com.garsazo.zda.agent.location;

import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.util.DebugMode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * When each Bluetooth LE device was last reported.
 */
public class DeviceCache {
	private Map<BleDevice, Long> reported = new HashMap<>();

	public synchronized void add(Iterator<BleDevice> devices) {
		long now = DebugMode.now();
		while (devices.hasNext()) {
			reported.put(devices.next(), now);
		}
	}

	/**
	 * True when any of the devices was reported within the last ms milliseconds.
	 */
	public synchronized boolean hasFixWithin(Iterator<BleDevice> devices, long ms) {
		long now = DebugMode.now();
		while (devices.hasNext()) {
			Long time = reported.get(devices.next());
			if (time != null && now - time <= ms) {
				return true;
			}
		}
		return false;
	}

	public synchronized void clear() {
		reported.clear();
	}
}
