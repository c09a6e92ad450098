package com.garsazo.platform.device;

/**
 * The device's location sensor: network positions always, satellite positions in high accuracy.
 */
public interface GpsSensor {

	interface Listener {
		void onLocationUpdate(GpsFix fix);
	}

	void register(Listener listener);

	void unregister(Listener listener);

	void startUpdates(boolean highAccuracy);

	void stopUpdates();
}
