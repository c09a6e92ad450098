/*
 * Runs classic Bluetooth discovery, collects the devices it finds, and switches the adapter on and
 * off for callers. register starts or joins a discovery and queues a listener. Found-device
 * broadcasts are merged into the in-progress list by address, and the discovery-finished broadcast
 * publishes that list and notifies the queued listeners. enable waits on a separate monitor that
 * the state-changed broadcast wakes. registerReceivers must therefore be called first, or none of
 * these broadcasts reach this class.
 */
package com.garsazo.platform.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class BluetoothSensorImpl extends BroadcastReceiver implements RadioSensor {
	private static BluetoothSensorImpl	instance;
	private HashSet						listeners;
	/**
	 * Result of the last completed discovery; null until the first one finishes.
	 */
	private LinkedList					lastScan;
	/**
	 * List being filled by the discovery in progress; replaced by a fresh list when a discovery
	 * finishes, so a published list is not modified here afterwards.
	 */
	private LinkedList					scanResults;
	private Object						scanLock;
	private Object						stateLock;

	private BluetoothSensorImpl() {
		this.listeners = new HashSet();

		this.lastScan = null;
		this.scanResults = new LinkedList();

		this.scanLock = new Object();
		this.stateLock = new Object();
	}

	/**
	 * Sets a flag bit for each service the class reports on top of the device class value, so one
	 * int carries both; a device reporting only AUDIO yields getDeviceClass() | 0x200000.
	 */
	private static int getDeviceClassWithServices(BluetoothDevice inBtDev) {
		BluetoothClass btDeviceClass = inBtDev.getBluetoothClass();
		int deviceClass = btDeviceClass.getDeviceClass();

		if (btDeviceClass.hasService(BluetoothClass.Service.AUDIO)) {
			deviceClass |= 0x200000;
		}
		if (btDeviceClass.hasService(BluetoothClass.Service.CAPTURE)) {
			deviceClass |= 0x80000;
		}
		if (btDeviceClass.hasService(BluetoothClass.Service.INFORMATION)) {
			deviceClass |= 0x800000;
		}
		if (btDeviceClass.hasService(BluetoothClass.Service.LIMITED_DISCOVERABILITY)) {
			deviceClass |= 0x2000;
		}
		if (btDeviceClass.hasService(BluetoothClass.Service.NETWORKING)) {
			deviceClass |= 0x20000;
		}
		if (btDeviceClass.hasService(BluetoothClass.Service.OBJECT_TRANSFER)) {
			deviceClass |= 0x100000;
		}
		if (btDeviceClass.hasService(BluetoothClass.Service.POSITIONING)) {
			deviceClass |= 0x10000;
		}
		if (btDeviceClass.hasService(BluetoothClass.Service.RENDER)) {
			deviceClass |= 0x40000;
		}
		if (btDeviceClass.hasService(BluetoothClass.Service.TELEPHONY)) {
			deviceClass |= 0x400000;
		}

		return deviceClass;
	}

	private void mergeResult(BluetoothDeviceInfo d1) {
		LinkedList local;
		BluetoothDeviceInfo d2;

		synchronized (this.scanLock) {
			local = this.scanResults;
			if (local != null) {
				Iterator iterator = local.iterator();
				while (iterator.hasNext()) {
					d2 = (BluetoothDeviceInfo) iterator.next();
					// Devices are matched by address, so repeated sightings update the stored
					// entry's name, RSSI and class in place instead of adding a duplicate.
					if (d2.getAddress().equals(d1.getAddress())) {
						d2.setName(d1.getName());
						d2.setRssi(d1.getRssi());
						d2.setDeviceClass(d1.getDeviceClass());
						return;
					}
				}
				this.scanResults.add(d1);
			}
		}
	}

	public static synchronized BluetoothSensorImpl getInstance() {
		if (instance == null) {
			instance = new BluetoothSensorImpl();
		}

		return instance;
	}

	public static BluetoothAdapter getBluetoothAdapter() {
		// From API 18 the adapter comes from the BluetoothManager system service; older releases
		// use the default adapter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final BluetoothManager bluetoothManager = (BluetoothManager) AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
			return bluetoothManager.getAdapter();
		}
		else {
			return BluetoothAdapter.getDefaultAdapter();
		}
	}

	@Override
	public synchronized boolean isAvailable() {
		BluetoothAdapter adapter = getBluetoothAdapter();
		return adapter != null ? adapter.isEnabled() : false;
	}

	@Override
	public synchronized boolean register(ScanListener inListener) {
		try {
			BluetoothAdapter adapter = getBluetoothAdapter();
			if (adapter != null && adapter.isEnabled()) {
				// A discovery already running is joined rather than restarted, and a null listener
				// still starts discovery and returns true.
				if (adapter.isDiscovering() || adapter.startDiscovery()) {
					if (inListener != null) {
						this.listeners.add(inListener);
					}
					return true;
				}
			}
			return false;
		}
		catch (Exception ex) {
		}
		return false;
	}

	@Override
	public synchronized boolean enable() {
		BluetoothAdapter adapter = getBluetoothAdapter();
		if (adapter != null) {
			if (adapter.isEnabled()) {
				return true;
			}
			else {
				DebugLog.info("Switching bluetooth on now...");
				if (adapter.enable()) {
					try {
						synchronized (this.stateLock) {
							// Waits up to ten seconds for onReceive to report STATE_ON; onReceive
							// does not lock this instance, so it can notify while this method
							// holds it. If the broadcast comes before the wait starts, the wait
							// runs its full length and the isEnabled check below still decides.
							this.stateLock.wait(10000L);
						}

						if (adapter.isEnabled()) {
							DebugLog.info("Bluetooth switched on successfully.");
							return true;
						}
					}
					catch (Exception ex) {
					}
				}
				DebugLog.warn("Failed to switch on bluetooth.");
			}
		}
		return false;
	}

	@Override
	public synchronized void disable() {
		BluetoothAdapter adapter = getBluetoothAdapter();
		if (adapter != null) {
			try {
				DebugLog.info("Switching bluetooth off now...");
				if (adapter.disable()) {
					DebugLog.info("Bluetooth switched off successfully.");
					return;
				}
			}
			catch (Exception ex) {
			}
			DebugLog.warn("Failed to switch off bluetooth.");
		}
	}

	@Override
	public List getScanResults() {
		// Returns the published list itself, not a copy.
		synchronized (this.scanLock) {
			return this.lastScan;
		}
	}

	public synchronized void registerReceivers() {
		try {
			Context context = AppContext.getContext();

			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(this, filter);
		}
		catch (Exception e) {
		}
	}

	public synchronized void unregisterReceivers() {
		try {
			AppContext.getContext().unregisterReceiver(this);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent inIntent) {
		String action = inIntent.getAction();

		if (action.equals(BluetoothDevice.ACTION_FOUND)) {
			BluetoothDevice device = (BluetoothDevice) inIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null) {
				// RSSI defaults to 0 when the broadcast carries none.
				short rssi = inIntent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
				BluetoothDeviceInfo bdi = new BluetoothDeviceInfo(device.getAddress(),
						device.getName(), rssi, getDeviceClassWithServices(device));
				mergeResult(bdi);
			}
		}
		else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			synchronized (this.scanLock) {
				DebugLog.info("BluetoothScanner: Scan complete (" + this.scanResults.size() + " devices found).");

				// Listeners are called while scanLock is held; one may still call getScanResults,
				// since the same thread can re-enter the lock.
				this.lastScan = this.scanResults;
				this.scanResults = new LinkedList();

				// Copied, then cleared before calling out, so each listener fires once per scan
				// and must call register again for the next one.
				HashSet local = (HashSet) this.listeners.clone();
				this.listeners.clear();

				Iterator iterator = local.iterator();
				while (iterator.hasNext()) {
					ScanListener scannerListener = (ScanListener) iterator.next();
					scannerListener.onScanComplete();
				}
			}
		}
		else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// Only STATE_ON wakes a waiting enable; other states, including a missing extra, are
			// ignored.
			int state = inIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0x80000000);
			if (state == BluetoothAdapter.STATE_ON) {
				synchronized (this.stateLock) {
					this.stateLock.notify();
				}
			}
		}
	}
}
