/*
 * Shows sportsbook locations on a Google map and in a list during account creation, and lets the
 * user pick the one they are at. onCreateView builds the location request and the Play Services
 * client and asks for the map asynchronously. onResume connects the client, and onConnected reads
 * the last known location, starts the locations download and builds the adapter, or requests
 * location updates until onLocationChanged supplies a fix. The download reports back through the
 * data refresh callbacks, which refresh the list and rebuild the markers. Map and client callbacks
 * can arrive in either order, so both onConnected and onMapReady check the shared lastLocation and
 * googleMap fields.
 */
package com.wh.us.activities.signup;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.adapter.WHSportsBookLocationAdapter;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.WHACSportsBookLocations;
import com.wh.us.model.WHBaseSportsBookLocations;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHLocationTrackingConfiguration;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.ArrayList;
import java.util.List;

public class WHACMapFragment extends WHBaseAccountCreationFragment implements OnMapReadyCallback,
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        WHDataRefreshListener {

    /**
     * Used as the log tag when a download error is reported.
     */
    public String TAG = "WHACMapFragment";
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    private Location lastLocation;
    private GoogleMap googleMap;
    private MapView mapView;
    private RecyclerView sportsBookLocationsListView;
    private WHSportsBookLocationAdapter sportsBookLocationAdapter;
    /**
     * Kept in the same order as the downloaded locations list, so a list row index is also a
     * marker index; list taps and marker taps both rely on this alignment.
     */
    private final List<Marker> locationMarkers = new ArrayList<Marker>();
    /**
     * Created lazily on the first download and reused for retries and later downloads; its list is
     * what the adapter shows.
     */
    private WHACSportsBookLocations sportsBookLocations;
    private RelativeLayout loadingLayout;
    private AlertDialog locationDisabledAlert;
    private AlertDialog bluetoothDisabledAlert;


    /**
     * Called upon creation of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Indicates upon creation what layout should be used
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_wh_ac_map, container, false);

        // The request and client are built before the map is requested so that onResume can
        // connect right away; initGooglePlayServices keeps an existing client rather than building
        // a second one.
        initLocationRequest();
        initGooglePlayServices();
        loadingSpinnerLayout = (WHProgressSpinnerLayout) rootView.findViewById(R.id.loadingSpinnerLayout);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingLayout);
        mapView = (MapView) rootView.findViewById(R.id.map_view_sportsbook_locations);
        // MapView needs its lifecycle forwarded by hand: onCreate here, onResume and onPause in
        // the matching fragment callbacks, and onDestroy in onDestroyView.
        mapView.onCreate(savedInstanceState);
        // onMapReady runs later and may come before or after onConnected.
        mapView.getMapAsync(this);

        sportsBookLocationsListView = (RecyclerView) rootView.findViewById(R.id.sportsBookLocationsRecyclerView);
        sportsBookLocationsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // When the view is rebuilt but the adapter already holds locations from an earlier
        // download, the spinner is dismissed and the existing list reattached instead of waiting
        // for a new download.
        if (sportsBookLocationAdapter != null && sportsBookLocationAdapter.getItemCount() != 0) {
            dismissLoadingSpinnerLayoutWithAnimation(true);
            sportsBookLocationsListView.setAdapter(sportsBookLocationAdapter);
        }
        WHACManager.shareManager(getActivity()).setSubmissionPending(false);

        return rootView;
    }

    private void displayNoLocationsAvailableMessage() {
        String noLocationsAvailableMessage = getString(R.string.no_locations_available);
        Toast toast = Toast.makeText(getContext(), noLocationsAvailableMessage, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showLocationListNotClickableMessage() {
        String locationListNotClickableMessage = getString(R.string.location_list_not_clickable);
        Toast toast = Toast.makeText(getContext(), locationListNotClickableMessage, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void initLocationRequest() {
        locationRequest = new LocationRequest();
        // Updates come at the configured GPS query rate but never faster than once per second;
        // onLocationChanged stops them after the first usable fix.
        locationRequest.setInterval(WHLocationTrackingConfiguration.shareConfiguration().
                getGpsQueryRateInMilliseconds());
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void initGooglePlayServices() {
        // The fragment registers itself for both connection callbacks, so onConnected and
        // onConnectionSuspended arrive here.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void loadSportsBookLocationsData() {

        if (sportsBookLocations == null) {
            sportsBookLocations = new WHACSportsBookLocations(getActivity(), this);
        }
        // Passes whatever lastLocation holds, which is still null when onConnected found no last
        // known location or lacked permission.
        sportsBookLocations.setLocationForURL(lastLocation);
        // The result comes back through dataRefreshStart, dataRefreshDidFinish or
        // dataRefreshWithError, because this fragment was given as the listener.
        sportsBookLocations.downloadSportsBookLocation();
    }

    private void fadeOutLoadingLayout() {
        // animate over 3 seconds
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(loadingLayout, "alpha", 1.0f, 0.0f);
        fadeAnimator.setDuration(3000);

        fadeAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a warning is shown; the flow continues and lastLocation may stay null until a fix
        // arrives.
        if (!WHUtility.isGPSEnable(getContext())) {
            WHUtility.displayLocationDisabledError(locationDisabledAlert, getContext());
        }

        // Each resume shows the loading overlay again and fades it out; loadingLayout is null only
        // before onCreateView has run.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            fadeOutLoadingLayout();
        }

        if (mapView != null) {
            mapView.onResume();
        }

        if (googleApiClient == null) {
            initGooglePlayServices();
        }

        // Paired with disconnect in onPause, so every resume reconnects and onConnected runs
        // again.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Step 4 is marked incomplete only when the activity is finishing; an ordinary pause
        // leaves the step state untouched.
        if (getActivity().isFinishing()) {
            stepRequirementsCompletedCallback.onStepRequirementsIncompleteForStep(4);
            setStepIncomplete();
        }

        if (mapView != null) {
            mapView.onPause();
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        stopLocationUpdates();
    }

    @Override
    public void onDestroyView() {
        // Forwarded before super so the map is torn down while its view still exists.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    private void initSportsBookLocationAdapter() {
        // The adapter is given the list sportsBookLocations holds at this moment; later downloads
        // only call notifyDataSetChanged on it.
        sportsBookLocationAdapter = new WHSportsBookLocationAdapter(getContext(),
                sportsBookLocations.getSportsBookLocationsList());
        sportsBookLocationAdapter.setLocationItemOnClickListener(
                new WHSportsBookLocationAdapter.LocationItemOnClickListener() {
                    @Override
                    public void onImHereButtonClick(WHSportsBookLocation sportsBookLocation) {
                        // Choosing a location needs Bluetooth to be ready; otherwise only a prompt
                        // appears and no selection is stored.
                        if (!WHUtility.isBluetoothReady()) {
                            WHUtility.displayEnableBluetoothMessage(bluetoothDisabledAlert, getActivity());
                        } else {
                            // The chosen location is stored on the shared manager before
                            // navigation, so the next page can read it.
                            WHACManager.shareManager(getActivity()).setSelectedLocation(sportsBookLocation);
                            WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationImHereEvent();
                            if (getActivity() instanceof WHACActivity) {
                                ((WHACActivity)getActivity()).navigateToNextPage();
                            }
                        }
                    }

                    @Override
                    public void onContentViewClick(int index) {
                        // findMarker returns null when the index is past the built markers, for
                        // example 3 rows but 0 markers because the map was not ready when the
                        // download finished; the tap then does nothing.
                        Marker locationMarker = findMarker(index);
                        if (locationMarker != null){
                            locationMarker.showInfoWindow();

                            // Centres the map on the marker and highlights the same row, keeping
                            // list and map in step.
                            updateCurrentPositionOnGoogleMap(locationMarker.getPosition());
                            sportsBookLocationAdapter.setSelectedLocationIndex(index);
                        }
                    }
                }
        );

        sportsBookLocationAdapter.showImHereButtons();
        sportsBookLocationsListView.setAdapter(sportsBookLocationAdapter);
    }


    private void displayInfoMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.account_creation_sports_book_message_title);
        String accountCreationSportsbookMessage = getString(R.string.account_creation_sports_book_message);
        builder.setMessage(accountCreationSportsbookMessage);
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationHeadToSportsBookEvent();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without location permission lastLocation keeps its previous value, null on the first
        // connection, and the my-location layer stays off.
        if (WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
            if (googleMap != null) {
                // googleMap is still null if onMapReady has not run yet; onMapReady enables the
                // layer itself in that case.
                googleMap.setMyLocationEnabled(true);
            }
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        }

        // Published even when null, so the manager always reflects the latest connect.
        WHACManager.shareManager(getContext()).setCurrentLocation(lastLocation);

        // Only the first connection downloads and builds the adapter; reconnects after each resume
        // reuse them.
        if (sportsBookLocationAdapter == null) {
            loadSportsBookLocationsData();
            initSportsBookLocationAdapter();
        }

        // With a known location the map moves now; otherwise updates are requested and
        // onLocationChanged later moves the map and downloads again with the new position.
        if (lastLocation != null) {
            moveMap(lastLocation);
        } else {
            startLocationUpdates();
        }

        // Shown on every connection, including the reconnect after each resume.
        displayInfoMessage();
    }


    private void startLocationUpdates() {
        // Needs a connected client and location permission; if either is missing nothing is
        // requested and no fix will arrive.
        if (googleApiClient != null && googleApiClient.isConnected() &&
                WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    locationRequest, (LocationListener) this);
        }
    }

    private void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected() &&
                WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int connectionSuspendedCause) {
        // Reconnecting leads to onConnected again once the connection is restored.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        // Replacing lastLocation first matters because loadSportsBookLocationsData reads it for
        // the download URL.
        lastLocation = location;

        moveMap(location);
        loadSportsBookLocationsData();
        // Updates stop after one fix, so each request yields a single recentre and download.
        stopLocationUpdates();
    }

    private void moveMap(Location location) {
        WHACManager.shareManager(getContext()).setCurrentLocation(location);
        // Before the map is ready only the location is kept; onMapReady moves the camera.
        if (googleMap == null) {
            return;
        }

        // The camera jumps without animation to the configured zoom level, unlike list taps which
        // animate.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),
                getResources().getInteger(R.integer.google_map_zoom_level)));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before setup so moveMap and the marker code can use it from now on.
        this.googleMap = googleMap;

        setupGoogleMap();
        // The client may have connected first, while there was no map to show the location on.
        if (WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
            googleMap.setMyLocationEnabled(true);
        }
        if (lastLocation != null) {
            moveMap(lastLocation);
        }
    }

    private void setupGoogleMap() {
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Marker titles are location names, mapped back to a row index by
                // findMarkerPosition; returning false keeps the map's default behaviour of opening
                // the info window and centring on the marker.
                sportsBookLocationAdapter.setSelectedLocationIndex(findMarkerPosition(marker.getTitle()));
                return false;
            }
        });
    }

    @Override
    public void dataRefreshDidFinish(String identifyingTag) {

        // Download callbacks can arrive after the fragment has left its activity; the helper
        // decides whether views may still be touched.
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        dismissLoadingSpinnerLayoutWithAnimation(true);

        // An empty or missing list only shows a toast; the list is still refreshed and the old
        // markers still cleared.
        if (sportsBookLocations.getSportsBookLocationsList() == null ||
                sportsBookLocations.getSportsBookLocationsList().isEmpty()) {
            displayNoLocationsAvailableMessage();
        }
        sportsBookLocationAdapter.notifyDataSetChanged();

        // If the map is not ready yet, no markers are built now, and onMapReady does not build
        // them, so list taps find no marker until a later download.
        if (googleMap != null) {
            updateSportsBookLocationsMarkersOnMap();
        }
    }

    private void updateSportsBookLocationsMarkersOnMap() {
        List<WHSportsBookLocation> locationList = sportsBookLocations.getSportsBookLocationsList();
        // Clearing the marker list and the map together keeps indexes aligned with the new list;
        // googleMap.clear removes every marker and overlay on the map.
        locationMarkers.clear();
        googleMap.clear();
        if (locationList == null) {
            return;
        }
        for (WHSportsBookLocation location : locationList) {
            // Markers are added in list order, which is what makes a list index usable as a marker
            // index.
            Marker marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .title(location.getName()));
            locationMarkers.add(marker);
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, final String identifyingTag) {

        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        Log.e(TAG, "dataRefreshWithError: " + errorCode);
        // Only errors of the locations download get a retry dialog (its answers are reported under
        // the base class's tag). Any other error is just logged.
        if (identifyingTag.equalsIgnoreCase("WHACSportsBookLocations") || identifyingTag.equals(WHBaseSportsBookLocations.TAG)) {
            displaySportsBookLocationsDownloadError();
        }
    }

    private void displaySportsBookLocationsDownloadError() {
        // Try again repeats the download with the current lastLocation; cancel only closes the
        // dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getResources().getString(R.string.error));



        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadSportsBookLocationsData();
            }
        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void dataRefreshStart(String identifyingTag) {

        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        this.showLoadingSpinnerLayoutWithAnimation(true);
    }

    private Marker findMarker(int location) {

        // An index equal to or beyond the marker count, such as index 2 with 2 markers, gives null
        // instead of throwing.
        if (locationMarkers.size() <= location) {
            return null;
        }
        return locationMarkers.get(location);
    }

    private int findMarkerPosition(String markerTitle) {
        // Linear search by title: the first matching marker wins, so two locations with the same
        // name both map to the lower index, and 0 is returned when nothing matches.
        for (int i = 0; i < locationMarkers.size(); i++) {
            if (locationMarkers.get(i).getTitle().equals(markerTitle)) {
                return i;
            }
        }
        return 0;
    }

    private void updateCurrentPositionOnGoogleMap(LatLng locationLatLng) {

        if (locationLatLng != null) {
            // The zoom comes from the same resource as moveMap, but here the camera is animated.
            Integer googleMapZoomLevel = getResources().getInteger(R.integer.google_map_zoom_level);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, googleMapZoomLevel));
        }
    }
}
