// Stand-in for Google Maps' UiSettings (Google Play services is not there; see README "Stand-ins").
package com.google.android.gms.maps;

/** The map's own controls that are switched on or off. */
public final class UiSettings {

    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
