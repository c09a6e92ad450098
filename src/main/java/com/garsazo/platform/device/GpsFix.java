/*
 * Copies the Android Location's values into fields when it is constructed, so later changes to
 * that Location never reach the fix.
 */
package com.garsazo.platform.device;

import android.location.Location;
import android.location.LocationManager;

/**
 * One position from the location sensor. Provider 1 is the network, 2 the satellites. Values that
 * the fix lacks are NaN, and -1 for the satellites.
 */
public class GpsFix {
	private int provider;
	private double latitude;
	private double longitude;
	private double accuracy;
	private double speed;
	private double altitude;
	private double bearing;
	private int satellites;
	private long time;

	public GpsFix(Location location) {
		// Any provider other than GPS, such as fused or passive, is recorded as 1, the network
		// code.
		provider = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 2 : 1;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The has-flags are checked because Location reports 0 for a missing accuracy, which would
		// look like a perfect fix; test these fields with Double.isNaN.
		accuracy = location.hasAccuracy() ? location.getAccuracy() : Double.NaN;
		speed = location.hasSpeed() ? location.getSpeed() : Double.NaN;
		altitude = location.hasAltitude() ? location.getAltitude() : Double.NaN;
		bearing = location.hasBearing() ? location.getBearing() : Double.NaN;
		// The count is read only from the optional extras bundle under "satellites"; a missing
		// bundle or a missing key both give -1.
		satellites = (location.getExtras() != null) ? location.getExtras().getInt("satellites", -1) : -1;
		time = location.getTime();
	}

	public int getProvider() {
		return provider;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getBearing() {
		return bearing;
	}

	public int getSatellites() {
		return satellites;
	}

	public long getTime() {
		return time;
	}
}
