package com.garsazo.platform.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Singleton location sensor over the LocationManager. Every position received goes to all
 * registered listeners as a GpsFix.
 */
public class GpsSensorImpl implements GpsSensor, LocationListener {
	private static GpsSensorImpl instance;

	private Set<Listener> listeners = new CopyOnWriteArraySet<>();

	private GpsSensorImpl() {
	}

	public static synchronized GpsSensorImpl getInstance() {
		if (instance == null) {
			instance = new GpsSensorImpl();
		}
		return instance;
	}

	private LocationManager getLocationManager() {
		return (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Asks for a position every second from the provider. A provider the device lacks, or a
	 * missing permission, is logged and skipped.
	 */
	private void request(String provider) {
		try {
			getLocationManager().requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
		} catch (Exception e) {
			DebugLog.warn("GpsSensorImpl: cannot start " + provider + " updates - " + e.getMessage());
		}
	}

	@Override
	public void register(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void unregister(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized void startUpdates(boolean highAccuracy) {
		request(LocationManager.NETWORK_PROVIDER);
		if (highAccuracy) {
			request(LocationManager.GPS_PROVIDER);
		}
	}

	@Override
	public synchronized void stopUpdates() {
		getLocationManager().removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		GpsFix fix = new GpsFix(location);
		for (Listener listener : listeners) {
			listener.onLocationUpdate(fix);
		}
	}
}
