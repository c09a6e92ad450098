// Stand-in for Google Maps' GoogleMap (Google Play services is not there; see README "Stand-ins").
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map shown in a MapView. Draws no tiles: it keeps the markers it is given, where its camera
 * stands and at which zoom, and its settings.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final int TILE_SIZE = 256;
    private static final float MAX_ZOOM = 21;

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean indoorEnabled;
    private boolean buildingsEnabled;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.bounds == null) {
            cameraZoom = Math.min(MAX_ZOOM, update.zoom);
        } else if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            cameraZoom = zoomToFit(update);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /** The highest zoom at which the box, with the padding on each side, fits in the view. */
    private float zoomToFit(CameraUpdate update) {
        double lngFraction = (update.bounds.northeast.longitude - update.bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(update.bounds.northeast.latitude)
                - mercatorY(update.bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomLng = log2((mapView.getWidth() - 2.0 * update.padding) / TILE_SIZE / lngFraction);
        double zoomLat = log2((mapView.getHeight() - 2.0 * update.padding) / TILE_SIZE / latFraction);
        return (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomLng, zoomLat)));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Calls onMapLoaded once the map's view has been laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        mapView.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }
}
