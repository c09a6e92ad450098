/*
 * Shares one Bluetooth LE scan among any number of listeners. The first successful register starts
 * the adapter's LE scan, later registrations join it, and the unregister that empties the listener
 * set stops it. Each advertisement the scan reports is wrapped in a BleDevice and handed to every
 * registered listener. Availability, enabling and disabling are delegated to BluetoothSensorImpl,
 * so both classes act on the same adapter.
 */
package com.garsazo.platform.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.garsazo.platform.debug.DebugLog;

import java.util.HashSet;

public class BleSensorImpl implements BluetoothAdapter.LeScanCallback, BleSensor {
	private static BleSensorImpl instance;

	private HashSet listeners;
	/**
	 * Guards only the listener set; register and unregister also hold the instance monitor, while
	 * onLeScan takes just this lock.
	 */
	private Object lock;

	protected BleSensorImpl() {
		listeners = new HashSet();

		lock = new Object();
	}

	private void addListener(BleListener bleScannerListener) {
		synchronized (lock) {
			listeners.add(bleScannerListener);
		}
	}

	public static synchronized BleSensorImpl getInstance() {
		if (instance == null) {
			instance = new BleSensorImpl();
		}
		return instance;
	}

	private void removeListener(BleListener bleScannerListener) {
		synchronized (lock) {
			listeners.remove(bleScannerListener);
		}
	}

	private boolean hasListeners() {
		synchronized (lock) {
			return !listeners.isEmpty();
		}
	}

	@Override
	public boolean isAvailable() {
		return BluetoothSensorImpl.getInstance().isAvailable();
	}

	@Override
	public synchronized boolean register(BleListener listener) {
		if (listener == null) {
			return false;
		}

		// The scan starts only for the first listener, and that listener is kept only if
		// startLeScan succeeds; a null or disabled adapter, a failed start or an exception all
		// return false and leave the set empty.
		if (!hasListeners()) {
			try {
				BluetoothAdapter adapter = BluetoothSensorImpl.getBluetoothAdapter();
				if (adapter != null) {
					if (adapter.isEnabled()) {
						DebugLog.info("BluetoothLeSensorImpl: Starting scanning...");
						if (adapter.startLeScan(this)) {
							DebugLog.info("BluetoothLeSensorImpl: Started scanning.");

							addListener(listener);
							return true;
						}
						else {
							DebugLog.warn("BluetoothLeSensorImpl: Failed to start scanning.");
						}
					}
					else {
						DebugLog.info("BluetoothLeSensorImpl: Bluetooth is disabled.");
					}
				}
			}
			catch (Exception ex) {
				DebugLog.info("BluetoothLeSensorImpl: Exception starting scanning - " + ex.getMessage());
			}
			return false;
		}
		else {
			DebugLog.info("BluetoothLeSensorImpl: Already scanning.");
			// The set ignores duplicates, so registering the same listener twice keeps one entry
			// and one unregister removes it.
			addListener(listener);
			return true;
		}
	}

	@Override
	public synchronized void unregister(BleListener listener) {
		if (listener == null) {
			return;
		}

		// With no listeners no scan is running from this class, so nothing is removed or stopped.
		if (!hasListeners()) {
			return;
		}
		removeListener(listener);

		if (!hasListeners()) {
			try {
				BluetoothAdapter adapter = BluetoothSensorImpl.getBluetoothAdapter();
				if (adapter != null) {
					DebugLog.info("BluetoothLeSensorImpl: Stopping scanning...");
					adapter.stopLeScan(this);
					DebugLog.info("BluetoothLeSensorImpl: Stopped scanning.");
				}
			}
			catch (Exception ex) {
				DebugLog.info("BluetoothLeSensorImpl: Exception stopping scanning - " + ex.getMessage());
			}
		}
	}

	@Override
	public boolean enable() {
		return BluetoothSensorImpl.getInstance().enable();
	}

	@Override
	public void disable() {
		BluetoothSensorImpl.getInstance().disable();
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Built once per callback and shared by all listeners, so every listener receives the same
		// parsed object.
		BleDevice ble = new BleDevice(rssi, scanRecord);

		// Pass the device to the listeners that started a scan
		DebugLog.info("BluetoothLeSensorImpl: Device seen, passing to listeners.");
		// Listeners run over a snapshot of the set, so a listener may call unregister from
		// onDeviceSeen.
		synchronized (lock) {
			for (Object o : listeners.toArray()) {
				BleListener listener = (BleListener) o;
				listener.onDeviceSeen(ble);
			}
		}
	}
}
