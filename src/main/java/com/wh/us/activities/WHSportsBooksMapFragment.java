/*
 * Shows sportsbook locations both as markers on a Google map and as rows in an address list, and
 * keeps the camera on the device's location. onCreate starts the location download, and
 * onCreateView builds the list and requests the map asynchronously. The download result and the
 * ready map can arrive in either order: onMapReady lays out markers when the adapter already has
 * rows, and dataRefreshDidFinish does so when the map already exists. Markers are kept in list
 * order, so tapping a row finds its marker by index, opens its info window and animates the camera
 * to it. Location updates from the shared location manager move the camera; that listener is
 * registered in setupMap and removed in onDestroyView.
 */
package com.wh.us.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHSportsBooksMapAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationChangeListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.WHSportsBookLocations;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.object.WHSportsBookLocation;

import java.util.ArrayList;
import java.util.List;

public class WHSportsBooksMapFragment extends WHBaseFragment implements
        OnMapReadyCallback, WHLocationChangeListener, WHDataRefreshListener {
    /**
     * Hosts the map; onCreate, onResume, onPause and onDestroy are forwarded to it by hand from
     * the fragment's own lifecycle methods.
     */
    private MapView mapView;

    /**
     * Null until onMapReady assigns it; layoutMarker and dataRefreshDidFinish check for null
     * before using it.
     */
    private GoogleMap googleMap;

    private WHSportsBookLocations sportsBookLocations;

    /**
     * Markers in the same order as the locations they were built from, which is also the adapter's
     * row order, so a row position doubles as a marker index.
     */
    private List<Marker> googleMarkers;

    private WHSportsBooksMapAdapter adapter;

    /**
     * Set once in setupMap from the manager's last location; later location callbacks move the
     * camera but do not update it, and onMapLoaded only fits the markers while it is null.
     */
    private Location currentLocation;

    /**
     * Kept in a field so dataRefreshDidFinish can register the same callback again after markers
     * arrive.
     */
    private GoogleMap.OnMapLoadedCallback mapLoadedCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the download starts so findMarker and onMapLoaded always have a list,
        // even when no marker has been laid out yet.
        googleMarkers = new ArrayList<Marker>();
        // Starts the download as soon as the fragment exists, so data may finish before the view
        // or the map is ready.
        loadSportsBookLocationsData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(
                R.layout.fragment_wh_sportsbooks_map, container, false);

        mapView = (MapView) v.findViewById(R.id.mapView);
        // A failure in the map's onCreate is printed and the layout still continues.
        try {
            mapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map arrives later through onMapReady, not here.
        mapView.getMapAsync(this);
        RecyclerView addressRecyclerView = (RecyclerView) v.findViewById(R.id.addressRecyclerView);
        // The adapter starts empty; dataRefreshDidFinish gives it the locations.
        addressRecyclerView.setAdapter(adapter = new WHSportsBooksMapAdapter(getActivity()));
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        addressRecyclerView.setLayoutManager(manager);

        addressRecyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), addressRecyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Returns null when markers have not been laid out yet, and then the tap does
                // nothing.
                Marker marker = WHSportsBooksMapFragment.this.findMarker(position);
                if (marker != null) {
                    marker.showInfoWindow();
                    updateCurrentPositionOnGoogleMap(marker.getPosition());
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause handling.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The map is gone, so it no longer follows the location.
        WHLocationManager.shareManager(getContext()).removeListener();
        super.onDestroyView();
    }

    private void setupMap() {

        // Without an activity there is no context for the permission check, so setup stops.
        if (getActivity() == null) return;

        // When neither fine nor coarse location is granted, the hosting activity is asked to
        // request permission, the my-location layer stays off and the rest of setup is skipped, so
        // no location listener is registered.
        if (ActivityCompat.checkSelfPermission(this.getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this.getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			((WHBaseActivity) getActivity()).shouldRequestLocationPermission();
			googleMap.setMyLocationEnabled(false);
			return;
        }

        // Setup the google map
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Enables indoor maps
        googleMap.setIndoorEnabled(true);

        // Enables the my-location layer, which draws a light blue dot on the user's location
        // and provides a control to allow a user to move the camera to the current users.
        googleMap.setMyLocationEnabled(true);

        // Display 3D buildings in their terrain;
        googleMap.setBuildingsEnabled(true);

        // Create and initialise the map's UiSettings object
        UiSettings uiSettings = googleMap.getUiSettings();

        // Enables + and - Zoom controls
        uiSettings.setZoomControlsEnabled(true);

        // Move to current location, and follow it.
        WHLocationManager.shareManager(this.getContext()).setLocationChangeListener(this);
        // May be null when the manager has no location yet; the camera then stays put and
        // onMapLoaded fits the markers instead.
        currentLocation = WHLocationManager.shareManager(this.getContext()).getLocation();
        updateCurrentPositionOnGoogleMap(currentLocation);

    }

    /**
     * Looks a marker up by row index; a position at or beyond the marker count yields null.
     */
    private Marker findMarker(int position) {
        Marker marker = null;
        if (googleMarkers != null && googleMarkers.size() > position) {
            marker = googleMarkers.get(position);
        }
        return marker;
    }
    /**
     * Converts the Location to a LatLng and hands it to the LatLng overload; a null location is
     * ignored.
     */
    private void updateCurrentPositionOnGoogleMap(Location location) {

        if (location != null) {

			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			LatLng latLng = new LatLng(latitude, longitude);
			updateCurrentPositionOnGoogleMap(latLng);

        }

    }

    private void updateCurrentPositionOnGoogleMap(LatLng latlng) {

        if (latlng != null) {

            // Zoom level comes from an integer resource so it can vary by configuration.
            Integer zoomLevel = getResources().getInteger(R.integer.google_map_zoom_level);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel));

        }

    }

    /**
     * Returns early when there are no locations or the fragment is detached; otherwise starts a
     * fresh marker list and adds one marker per location in list order.
     */
    private void layoutMarkersOnMap() {

        List<WHSportsBookLocation> sportsbooksList = sportsBookLocations.getSportsBookLocationsList();

        if (sportsbooksList == null || sportsbooksList.isEmpty()) return;
        if (getActivity() == null) return;

        googleMarkers = new ArrayList<Marker>();

        for (WHSportsBookLocation sportsbook : sportsbooksList) {

            layoutMarker(sportsbook);

        }

    }

    private void layoutMarker(WHSportsBookLocation sportsbook) {

        // A null map or location is skipped and adds nothing to googleMarkers.
        if (googleMap == null || sportsbook == null) return;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(sportsbook.getLatitude(), sportsbook.getLongitude()));
        markerOptions.title(sportsbook.getName());
        markerOptions.snippet(sportsbook.getStreetAddress());

        Marker googleMarker = googleMap.addMarker(markerOptions);

        if (googleMarkers == null) {
            googleMarkers = new ArrayList<Marker>();
        }
        googleMarkers.add(googleMarker);
    }

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		Log.i(TAG, "onMapReady");
		this.googleMap = googleMap;

		// newLatLngBounds needs the map to have been laid out, so the fit waits for onMapLoaded.
		// It runs only when no current location was found, so it does not override the move to the
		// user. Markers that arrive later set the callback again.
		this.googleMap.setOnMapLoadedCallback(mapLoadedCallback = new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// Bounds can only be built when at least one marker exists
				if (WHSportsBooksMapFragment.this.currentLocation == null && !googleMarkers.isEmpty()) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (Marker marker : googleMarkers) {
						builder.include(marker.getPosition());
					}
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
					googleMap.animateCamera(cu);
				}
			}
		});

		// When we have access to the googleMap, we can setup the map correctly
		setupMap();

		// Covers the case where the download finished first: dataRefreshDidFinish could not add
		// markers then because the map was still null.
		if (this.adapter.getItemCount() > 0) {
			layoutMarkersOnMap();
		}
	}

    // WHLocationChangeListener
    public void onLocationChange(Location location) {

        if (location != null) {
            updateCurrentPositionOnGoogleMap(location);
        }

    }
    /**
     * The first fix on connection moves the camera the same way a later change does.
     */
    public void onLocationConnected(Location location) {

        if (location != null) {
            updateCurrentPositionOnGoogleMap(location);
        }

    }
    public void onLocationConnectionFailed(int error) {

    }

    // WHDataRefreshListener
    public void dataRefreshStart(String sTag) {

    }
    /**
     * Fills the address list first, then adds markers only if the map is already ready. A map
     * that has loaded calls the fit back at once.
     */
    public void dataRefreshDidFinish(String sTag) {
		Log.i(TAG, "dataRefreshDidFinish");

        // The adapter receives the same list the markers are built from, keeping row and marker
        // indices aligned.
        this.adapter.setSportsbookAddressList(sportsBookLocations.getSportsBookLocationsList());
        this.adapter.notifyDataSetChanged();

        if (googleMap != null) {
            layoutMarkersOnMap();
            googleMap.setOnMapLoadedCallback(mapLoadedCallback);
        }

    }
    public void dataRefreshWithError(int error, String sTag) {

    }

    /**
     * Each call creates a new locations object that reports back through the data refresh
     * callbacks on this fragment.
     */
    public void loadSportsBookLocationsData() {
        sportsBookLocations = new WHSportsBookLocations(getActivity(), this);
        sportsBookLocations.downloadSportsBookLocation();
    }
}
