/*
 * Runs Wi-Fi scans for one-shot listeners and publishes the networks found as a vector of
 * WifiNetwork entries. startScan begins a scan, holds a scan-only Wi-Fi lock and marks a scan
 * pending. The scan-results broadcast feeds onScanResults, which merges results by BSSID and
 * requests one more scan. finishScan then builds the published vector, notifies and drops the
 * listeners and releases the lock. registerReceivers must run first, since it obtains the
 * WifiManager and creates the lock this path uses. enableWifi waits on scanLock, which the Wi-Fi
 * state broadcast wakes.
 */
package com.garsazo.platform.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WifiSensorImpl extends BroadcastReceiver implements WifiSensor {
	private static WifiSensorImpl	instance;
	private WifiManager				wifiManager;
	private HashSet					listeners;
	/**
	 * Latest result per BSSID across the scans of one round, so a later batch overwrites an
	 * earlier entry for the same access point; cleared when the round finishes.
	 */
	private HashMap					resultsByBssid;
	/**
	 * Number of result batches merged in the current round; the round ends at two.
	 */
	private int						scanCount;
	private boolean					scanPending;
	/**
	 * Networks from the last finished round; null until the first round finishes, then replaced by
	 * a new vector each round.
	 */
	private Vector					results;
	private Object					scanLock;
	private WifiManager.WifiLock	wifiLock;

	private WifiSensorImpl() {
		this.wifiManager = null;
		this.listeners = new HashSet();
		this.resultsByBssid = new HashMap();
		this.scanCount = 0;
		this.scanPending = false;
		this.results = null;
		this.scanLock = new Object();
		this.wifiLock = null;
	}

	private int toChannel(int inFreq) {
		switch (inFreq) {
		case 2412:
			return 1;
		case 2417:
			return 2;
		case 2422:
			return 3;
		case 2427:
			return 4;
		case 2432:
			return 5;
		case 2437:
			return 6;
		case 2442:
			return 7;
		case 2447:
			return 8;
		case 2452:
			return 9;
		case 2457:
			return 10;
		case 2462:
			return 11;
		case 2467:
			return 12;
		case 2472:
			return 13;
		case 2484:
			return 14;
		}
		return -1;
	}

	/**
	 * Turns the bracketed capability list into space-separated words, for example
	 * "[WPA2-PSK-CCMP][ESS]" becomes "WPA2-PSK-CCMP ESS"; null or empty gives "".
	 */
	private String cleanCapabilities(String capabilities) {
		if (capabilities == null || capabilities.length() == 0) {
			return "";
		}
		else {
			capabilities = capabilities.replace("][", " ");
			capabilities = capabilities.replace("]", "");
			capabilities = capabilities.replace("[", "");
			return capabilities;
		}
	}

	private synchronized void onScanResults(List inResults) {
		if (inResults != null) {
			Iterator iterator = inResults.iterator();
			while (iterator.hasNext()) {
				ScanResult result = (ScanResult) iterator.next();
				this.resultsByBssid.put(result.BSSID, result);
			}
			// First batch: scanCount becomes 1 and a second scan is requested, ending the round
			// early if Wi-Fi is not usable or that scan fails to start. Second batch: scanCount
			// reaches 2 and finishScan runs.
			this.scanCount++;
			if (this.scanCount == 2 || !this.isWifiEnabled()
					|| !this.wifiManager.startScan()) {
				this.finishScan();
			}
		}
	}

	public static synchronized WifiSensorImpl getInstance() {
		if (instance == null) {
			instance = new WifiSensorImpl();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private synchronized void finishScan() {
		DebugLog.info("WifiSensorImpl: Scan complete (" + this.resultsByBssid.size()
				+ " devices found).");

		this.scanPending = false;
		this.results = new Vector();
		Iterator iterator = this.resultsByBssid.values().iterator();
		while (iterator.hasNext()) {
			ScanResult sr = (ScanResult) iterator.next();
			WifiNetwork network = new WifiNetwork(sr.BSSID, sr.SSID, null,
					this.cleanCapabilities(sr.capabilities), sr.level,
					sr.frequency);
			this.results.addElement(network);
		}
		this.resultsByBssid.clear();
		this.scanCount = 0;

		// Listeners are copied and cleared before being called, so each fires once per round and
		// must call startScan again for the next.
		HashSet local = (HashSet) this.listeners.clone();
		this.listeners.clear();

		iterator = local.iterator();
		while (iterator.hasNext()) {
			ScanListener listener = (ScanListener) iterator.next();
			listener.onScanComplete();
		}

		// The lock is not reference counted, so this one release ends it however many times
		// startScan acquired it.
		this.wifiLock.release();
		DebugLog.info("Wifi lock released");
	}

	@Override
	public boolean isWifiEnabled() {
		boolean enabled = false;
		try {
			if (this.wifiManager != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// Counts as enabled when scanning is always available, even with the radio
					// off, or when the state is enabled or enabling; a null manager or any
					// exception yields false.
					enabled = this.wifiManager.isScanAlwaysAvailable();
				}
				if (!enabled) {
					int state = this.wifiManager.getWifiState();
					if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING) {
						enabled = true;
					}
				}
			}
		}
		catch (Exception ex) {
			DebugLog.error("WifiSensorImpl: Exception getting wifi state - " + ex.getMessage());
		}
		return enabled;
	}

	@Override
	public synchronized boolean startScan(ScanListener inListener) {
		if (this.wifiManager == null) {
			return false;
		}
		if (inListener == null) {
			return false;
		}
		try {
			if (this.isWifiEnabled()) {
				if (this.wifiManager.startScan()) {
					// The listener is added and the scan marked pending only after the scan
					// starts, so a failed start leaves no listener waiting.
					this.wifiLock.acquire();
					DebugLog.info("Wifi lock acquired");
					this.listeners.add(inListener);
					this.scanPending = true;
					return true;
				}
				DebugLog.info("WifiSensorImpl: Scan failed to start");
			}
			else {
				DebugLog.info("WifiSensorImpl: Wifi is off, scan not started");
			}
		}
		catch (Exception ex) {
			DebugLog.error("WifiSensorImpl: Exception starting Wifi scanner - " + ex.getMessage());
		}
		return false;
	}

	@Override
	public boolean enableWifi() {
		try {
			if (this.isWifiEnabled()) {
				return true;
			}
			else {
				DebugLog.info("WifiSensorImpl: Setting WIFI ON");
				if (this.wifiManager.setWifiEnabled(true)) {
					synchronized (this.scanLock) {
						// enableWifi is not synchronized, so onReceive can notify here; the wait
						// ends on the enabled-state broadcast or after ten seconds, and
						// isWifiEnabled then decides the result.
						this.scanLock.wait(10000L);
					}
					return this.isWifiEnabled();
				}
				else {
					DebugLog.warn("WifiSensorImpl: Enable WiFi failed");
				}
			}
		}
		catch (Exception ex) {
			DebugLog.error("WifiSensorImpl: Exception turning wifi on - " + ex.getMessage());
		}
		return false;
	}

	@Override
	public void disableWifi() {
		try {
			// Only a warning: the off request is sent whether or not Wi-Fi was already off.
			if (!this.wifiManager.isWifiEnabled()) {
				DebugLog.warn("WifiSensorImpl: Wifi is disabled already, setting off anyway");
			}
			DebugLog.info("WifiSensorImpl: Setting WIFI OFF");
			if (!this.wifiManager.setWifiEnabled(false)) {
				DebugLog.warn("WifiSensorImpl: Failed to disable WiFi");
			}
		}
		catch (Exception ex) {
			DebugLog.error("WifiSensorImpl: Exception turning wifi off - " + ex.getMessage());
		}
	}

	@Override
	public synchronized Vector getResults() {
		return this.results;
	}

	public void registerReceivers() {
		try {
			Context context = AppContext.getContext();

			this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			context.registerReceiver(this, filter);

			this.wifiLock = this.wifiManager.createWifiLock(
					WifiManager.WIFI_MODE_SCAN_ONLY, "ZDAWIFILOCK");
			// Not reference counted, so any number of acquires is undone by a single release in
			// finishScan.
			this.wifiLock.setReferenceCounted(false);
		}
		catch (Exception e) {
		}
	}

	public void unregisterReceivers() {
		try {
			AppContext.getContext().unregisterReceiver(this);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent inIntent) {
		String action = inIntent.getAction();
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			try {
				// Results broadcast while no scan is pending are ignored, so only rounds started
				// through startScan are collected.
				if (this.scanPending) {
					this.onScanResults(this.wifiManager.getScanResults());
				}
			}
			catch (Exception ex) {
				DebugLog.error("WifiSensorImpl: Exception getting wifi list - " + ex.getMessage());
			}
		}
		else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			int state = inIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			DebugLog.info("WifiSensorImpl: Wifi state change detected, new state=" + state);
			if (state == WifiManager.WIFI_STATE_ENABLED) {
				synchronized (this.scanLock) {
					this.scanLock.notify();
				}
			}
		}
	}
}
