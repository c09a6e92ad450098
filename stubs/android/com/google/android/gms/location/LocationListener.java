// Stand-in for Google Play services' location LocationListener (the host app is not there; see README "Stand-ins").
package com.google.android.gms.location;

import android.location.Location;

/** Receives the fixes asked for with FusedLocationProviderApi.requestLocationUpdates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
