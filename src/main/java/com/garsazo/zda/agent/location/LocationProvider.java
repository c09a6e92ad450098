package com.garsazo.zda.agent.location;

/**
 * One sensor's part of a location fix. Status codes written to the fix: 0 ok, 1 disabled by
 * setting, 2 unavailable, 3 initial or exception, 4 classic Bluetooth off while BLE is on, 5 no
 * sensor, 7 starting.
 */
public interface LocationProvider {
	void startUpdates(int desiredAccuracy);

	/**
	 * Writes the status and the latest data to the fix, and with fillCache records the data as
	 * reported.
	 */
	void applyTo(LocationFix fix, boolean fillCache);

	boolean isAvailable();

	/** True when the current data was already reported within the last ms milliseconds. */
	boolean hasFixWithin(long ms);

	void onTick(int desiredAccuracy);

	/** True when the provider is not waiting for data. */
	boolean isIdle();

	void stop();

	/** The accuracy in metres of the current position, or NaN. */
	double getAccuracy();

	/** Forgets what was reported. */
	void clear();
}
