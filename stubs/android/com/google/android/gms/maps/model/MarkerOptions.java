// Stand-in for Google Maps' MarkerOptions (Google Play services is not there; see README "Stand-ins").
package com.google.android.gms.maps.model;

/** What a marker to be added shows: where it stands, its title and its snippet. */
public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
