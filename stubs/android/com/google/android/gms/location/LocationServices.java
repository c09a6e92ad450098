// Stand-in for Google Play services' LocationServices (the host app is not there; see README "Stand-ins").
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/** Entry point of the location API: the Api a client is built for and the fused location provider. */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
