// Stand-in for Google Maps' OnMapReadyCallback (Google Play services is not there; see README "Stand-ins").
package com.google.android.gms.maps;

/** Called back by MapView.getMapAsync once the map can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
