/*
 * Callbacks for device location: each update, the fix given on connecting, and a connection
 * failure code.
 */
package com.wh.us.interfaces;

import android.location.Location;

/**
 * Device location updates from WHLocationManager.
 */
public interface WHLocationChangeListener {

    void onLocationChange(Location location);

    void onLocationConnected(Location location);

    void onLocationConnectionFailed(int errorCode);
}
