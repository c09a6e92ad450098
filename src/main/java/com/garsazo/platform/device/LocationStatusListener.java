/*
 * Answers whether the GPS and network location providers are switched on, asking the
 * LocationManager again on every call so that a settings change shows at once.
 */
package com.garsazo.platform.device;

import android.content.Context;
import android.location.LocationManager;

import com.garsazo.platform.util.AppContext;

/**
 * Tells which location providers the user has switched on.
 */
public class LocationStatusListener {
	private static LocationStatusListener instance;

	private LocationStatusListener() {
	}

	public static synchronized LocationStatusListener getInstance() {
		if (instance == null) {
			instance = new LocationStatusListener();
		}
		return instance;
	}

	/**
	 * AppContext must be set first, because a null context makes this call throw.
	 */
	private boolean isEnabled(String provider) {
		LocationManager manager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(provider);
	}

	public boolean isGpsEnabled() {
		return isEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkLocationEnabled() {
		return isEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
