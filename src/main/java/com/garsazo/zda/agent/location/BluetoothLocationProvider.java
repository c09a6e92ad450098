/*
 * Reports classic Bluetooth scan results into a LocationFix and records the addresses it sees, so
 * hasFixWithin can ask whether current devices were seen recently. startUpdates registers this
 * object with the radio sensor. Each onScanComplete marks results ready and calls register again,
 * and any failed register hands over to a retry timer that tries every 5 s. applyTo and
 * hasFixWithin read the sensor's current scan results instead of a stored copy. The provider runs
 * only when setting 1022 is 0 and setting 1021 is nonzero.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.Platform;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BluetoothDeviceInfo;
import com.garsazo.platform.device.RadioSensor;
import com.garsazo.platform.device.ScanListener;
import com.garsazo.platform.device.SimInfo;
import com.garsazo.zda.agent.Agent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Classic Bluetooth. Results are read from the radio sensor on demand, and ready controls whether
 * applyTo uses them. onScanComplete() sets ready, and retries clear it.
 */
public class BluetoothLocationProvider implements ScanListener, LocationProvider {

	private RadioSensor bluetooth = null;
	private boolean listening = false;
	/**
	 * Set only when startUpdates turned the radio on, so stop turns off only a radio this provider
	 * enabled.
	 */
	private boolean enabledByUs = false;
	private boolean ready = false;
	private Timer retryTimer = null;
	/**
	 * Copied into each fix by applyTo. startUpdates sets it, and every onScanComplete sets it to
	 * 0.
	 */
	private int status = 3;
	private AddressCache deviceCache = new AddressCache();

	public BluetoothLocationProvider() {
		this.bluetooth = Platform.getInstance().getRadioSensor();
	}

	private void recordAddress(String address) {
		deviceCache.add(address);
	}

	/**
	 * The timer task calls scheduleRetry again from its own thread for as long as listening is
	 * true and register keeps failing, so attempts repeat every 5 s. A successful register leaves
	 * ready false until the next onScanComplete.
	 */
	private void scheduleRetry() {
		DebugLog.info("BluetoothLocationProvider: BT is off or scan failed, retrying in 5s");
		// Results are ignored until onScanComplete() is called again.
		ready = false;
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		retryTimer = new Timer();
		retryTimer.schedule(new TimerTask() {
			public void run() {
				if (listening && (bluetooth == null || !bluetooth.isAvailable() || !bluetooth.register(BluetoothLocationProvider.this))) {
					scheduleRetry();
				}
			}
		}, 5000);
	}

	@Override
	public void startUpdates(int desiredAccuracy) {
		if (bluetooth == null) {
			status = 5;
			return;
		}

		if (!isAvailable()) {
			status = 2;
			return;
		}

		if (!listening) {
			status = 7;
			// Classic scanning stays off while the BLE setting is on
			if (Agent.getInstance().settings().getSetting(1022) != 0) {
				status = 4;
				return;
			}
			// A setting 1021 value of 0 keeps classic scanning off. A value of 2 also lets this
			// provider turn the radio on.
			int setting = Agent.getInstance().settings().getSetting(1021);
			if (setting == 0) {
				status = 1;
				return;
			}
			listening = true;
			// Results left from an earlier session are not used until onScanComplete().
			ready = false;

			try {
				boolean btEnabled = bluetooth.isAvailable();
				if (!btEnabled && setting == 2) {
					btEnabled = bluetooth.enable();
					enabledByUs = btEnabled;
				}
				if (!btEnabled) {
					status = 2;
				}
				// Retries take over when the radio is off or register fails. When only register
				// fails, status stays 7.
				if (!btEnabled || !bluetooth.register(this)) {
					scheduleRetry();
				}
			} catch (Exception e) {
				DebugLog.error("Exception starting listening for bluetooth updates - " + e.getMessage());
				status = 3;
			}
		}
	}

	@Override
	public void applyTo(LocationFix fix, boolean fillCache) {
		fix.setBluetoothStatus(status);

		if (listening && ready && bluetooth != null) {
			List devices = bluetooth.getScanResults();
			if (devices != null) {
				// Bluetooth results go into the fix's bluetoothDevices list.
				// LocationFix.fillRequest writes that list into the beacon block.
				fix.setBluetoothDevices(devices);
				if (fillCache) {
					// With fillCache, each device's address goes into the address cache that
					// hasFixWithin checks later.
					int count = devices.size();
					for (int i = 0; i < count; i++) {
						BluetoothDeviceInfo device = (BluetoothDeviceInfo) devices.get(i);
						recordAddress(device.getAddress());
					}
				}
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return SimInfo.isReady();
	}

	@Override
	public boolean hasFixWithin(long ms) {
		if (listening && bluetooth != null) {
			List devices = bluetooth.getScanResults();
			if (devices != null) {
				int count = devices.size();
				for (int i = 0; i < count; i++) {
					BluetoothDeviceInfo device = (BluetoothDeviceInfo) devices.get(i);
					if (deviceCache.hasSeenWithin(device.getAddress(), ms)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onScanComplete() {
		ready = true;
		status = 0;
		if (listening && bluetooth != null) {
			// If the radio went off or register fails, scheduleRetry also resets ready to false.
			if (!bluetooth.isAvailable() || !bluetooth.register(this)) {
				scheduleRetry();
			}
		}
	}

	@Override
	public void onTick(int desiredAccuracy) {
		// Nothing needed
	}

	@Override
	public boolean isIdle() {
		return ready || !listening || bluetooth == null || !bluetooth.isAvailable();
	}

	@Override
	public void stop() {
		listening = false;
		if (retryTimer != null) {
			retryTimer.cancel();
		}

		if (enabledByUs && bluetooth != null) {
			bluetooth.disable();
			enabledByUs = false;
		}
	}

	@Override
	public double getAccuracy() {
		return Double.NaN;
	}

	@Override
	public void clear() {
		deviceCache.clear();
	}

}
