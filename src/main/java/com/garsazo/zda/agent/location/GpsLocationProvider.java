/*
 * Keeps the latest satellite fix and the latest network fix from the GPS sensor and hands one of
 * them to a LocationFix. onLocationUpdate stores each fresh fix by its provider, and getCurrentFix
 * prefers a fresh network fix over the satellite one. applyTo copies the chosen fix into the
 * LocationFix, replacing the coordinates only when the fix is at least as accurate as what is
 * there. onTick recomputes the high-accuracy mode and restarts the sensor when it changes. Fixes
 * cached by applyTo go into one of two histories that hasFixWithin checks.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.Platform;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.GpsFix;
import com.garsazo.platform.device.GpsSensor;
import com.garsazo.platform.device.SimInfo;
import com.garsazo.platform.device.WifiSensor;
import com.garsazo.platform.util.DebugMode;
import com.garsazo.zda.agent.Agent;
import com.garsazo.zda.agent.AgentSettings;

public class GpsLocationProvider implements GpsSensor.Listener, LocationProvider {

	protected boolean running = false;
	protected GpsSensor gpsManager = null;
	private WifiSensor wifiSensor = null;
	protected GpsFix gpsFix = null;
	protected GpsFix networkFix = null;
	/**
	 * Age limit in seconds; -1 turns the check off. It is read at start from setting 1, or from
	 * setting 1003 when setting 1 gives -2.
	 */
	protected int maxAgeSeconds = -1;
	/**
	 * The mode last passed to the sensor. isHighAccuracy overwrites it, and onTick compares the
	 * old and new values.
	 */
	protected boolean highAccuracy = false;
	private int status = 3;
	private FixHistory gpsHistory = new FixHistory();
	private FixHistory networkHistory = new FixHistory();

	public GpsLocationProvider() {
		this.gpsManager = Platform.getInstance().getGpsManager();
		this.wifiSensor = Platform.getInstance().getWifiSensor();
	}

	/**
	 * Provider 2 fixes go to gpsHistory and provider 1 fixes to networkHistory; fixes from any
	 * other provider are not cached.
	 */
	private void cacheFix(GpsFix fix) {
		if (fix.getProvider() == 2) {
			gpsHistory.add(fix);
		} else if (fix.getProvider() == 1) {
			networkHistory.add(fix);
		}
	}

	/**
	 * True only when the SIM is ready, desiredAccuracy is above 100, setting 1011 is nonzero, and
	 * either that setting is 2 or Wi-Fi is on. For example, desiredAccuracy 50 always gives false,
	 * and 200 with setting 1 and Wi-Fi off also gives false. The result is also stored in
	 * highAccuracy.
	 */
	private boolean isHighAccuracy(int desiredAccuracy) {
	  int useGps = Agent.getInstance().settings().getSetting(1011);
      this.highAccuracy = SimInfo.isReady() && desiredAccuracy > 100 && useGps != 0
            && (useGps == 2 || wifiSensor.isWifiEnabled());
      return this.highAccuracy;
	}

	@Override
	synchronized public void startUpdates(int desiredAccuracy) {

		if (gpsManager == null) {
			status = 5;
			return;
		}

		if (!isAvailable()) {
			status = 2;
			return;
		}

		if (!running) {
			AgentSettings agentSettings = Agent.getInstance().settings();
			this.maxAgeSeconds = agentSettings.getSettingOrDefault(1);
			// -2 means the age limit comes from another setting
			if (maxAgeSeconds == -2) {
				maxAgeSeconds = agentSettings.getSetting(1003);
			}
			// A setting 1010 value of 0 keeps the sensor off and sets status 1; running stays
			// false.
			if (agentSettings.getSetting(1010) != 0) {
				gpsManager.register(this);
				gpsManager.startUpdates(isHighAccuracy(desiredAccuracy));
				running = true;
				status = 0;
			} else {
				status = 1;
			}
		}
	}

	@Override
	synchronized public void onLocationUpdate(GpsFix fix) {
		if (fix == null || !isFixFresh(fix)) {
			return;
		}
		if (fix.getProvider() == 2) {
			this.gpsFix = fix;
		} else if (fix.getProvider() == 1) {
			this.networkFix = fix;
		}
	}

	@Override
	public void applyTo(LocationFix fix, boolean cacheValue) {
		fix.setGpsStatus(status);

		if (running && gpsManager != null) {
			GpsFix f = getCurrentFix();
			if (f != null) {
				fix.setGpsFix(f);
				// Lower accuracy values win. With the fix's accuracy still NaN, any fix is taken.
				// Otherwise, for an existing value of 30, a fix of 25 replaces it and a fix of 40
				// does not; a fix with NaN accuracy never replaces a set value, because NaN
				// compares false.
				if (Double.isNaN(fix.getAccuracy()) || f.getAccuracy() <= fix.getAccuracy()) {
					// update stamps the current time rather than the fix's own time.
					fix.update(f.getLatitude(), f.getLongitude(), f.getProvider() == 2 ? "GPS" : "Network", f.getAccuracy(), f.getSpeed());
				}
				if (cacheValue) {
					cacheFix(f);
				}
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return SimInfo.isConnected() || SimInfo.isReady();
	}

	@Override
	public boolean hasFixWithin(long ms) {
		if (running && gpsManager != null) {
			GpsFix fix = getCurrentFix();
			if (fix == null) {
				return false;
			}
			if (fix.getProvider() == 2) {
				return gpsHistory.hasFixWithin(ms);
			} else if (fix.getProvider() == 1) {
				return networkHistory.hasFixWithin(ms);
			}
		}
		return false;
	}

	@Override
	synchronized public void onTick(int desiredAccuracy) {
		// Restarts the sensor only when the newly computed mode differs from the mode in use.
		if (running) {
			boolean wasPreciseEnabled = this.highAccuracy;
			if (isHighAccuracy(desiredAccuracy) != wasPreciseEnabled) {
				gpsManager.stopUpdates();
				gpsManager.startUpdates(this.highAccuracy);
			}
		}
	}

	@Override
	public boolean isIdle() {
		return true;
	}

	/**
	 * Age is in whole seconds, truncated by integer division, and must be strictly below the
	 * limit. With a limit of 30, a fix 30999 ms old gives age 30 and is rejected, while one 29999
	 * ms old gives 29 and is accepted.
	 */
	protected boolean isFixFresh(GpsFix fix) {
		if (maxAgeSeconds == -1) {
			return true;
		}

		long age = (DebugMode.now() - fix.getTime()) / 1000;
		if (age < maxAgeSeconds) {
			return true;
		}
		DebugLog.info("Location too old: " + age + "s, limit: " + maxAgeSeconds + "s");
		return false;
	}

	@Override
	synchronized public void stop() {

		// Both fixes are dropped so that a restart cannot report a fix from the previous session.
		// The histories remain until clear is called.
		if (running && gpsManager != null) {
			gpsManager.unregister(this);
			gpsManager.stopUpdates();
		}

		running = false;
		networkFix = null;
		gpsFix = null;
	}

	@Override
	public double getAccuracy() {
		// Returns NaN when not running or when no fix is held.
		if (running && gpsManager != null) {
			GpsFix fix = getCurrentFix();
			if (fix != null) {
				return fix.getAccuracy();
			}
		}
		return Double.NaN;
	}

	@Override
	public void clear() {
		gpsHistory.clear();
		networkHistory.clear();
	}

	/**
	 * Re-checks the network fix's age on every call and drops it once it is stale, falling back to
	 * the satellite fix. The satellite fix is not re-checked here.
	 */
	synchronized protected GpsFix getCurrentFix() {
		GpsFix result = this.gpsFix;
		if (networkFix != null) {
			if (isFixFresh(networkFix)) {
				result = this.networkFix;
			} else {
				this.networkFix = null;
			}
		}
		return result;
	}

}
