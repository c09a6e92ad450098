/*
 * Keeps the most recent fresh device location, using the fused location provider through a
 * GoogleApiClient, and passes connection and location events to an optional
 * WHLocationChangeListener. requestLatestLocationAsync connects the client. onConnected stores the
 * last known fix if it is fresh, notifies the listener and requests periodic updates.
 * onLocationChanged stores each fresh update and removes the update request once a fix is
 * accepted. Freshness and query rate come from WHLocationTrackingConfiguration. The singleton from
 * shareManager keeps whichever Context was passed last.
 */
package com.wh.us.model.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.wh.us.interfaces.WHLocationChangeListener;

public class WHLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public String TAG = WHLocationManager.class.getSimpleName();

    private static WHLocationManager locationManager;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Location location;

    private Context context;

    private WHLocationChangeListener locationChangeListener;

    public void setLocationChangeListener(WHLocationChangeListener listener) {
        locationChangeListener = listener;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * The Context is replaced on every call and is used later by the permission checks. The client
     * built in the constructor keeps the context it was built with.
     */
    public static WHLocationManager shareManager(Context context) {
        if (locationManager == null) {
            locationManager = new WHLocationManager(context);
        }

        locationManager.context = context;
        return locationManager;
    }

    private WHLocationManager(Context context) {

        this.context = context;

        // Gives getLocation a non-null value before the first fresh fix replaces it.
        location = new Location("default location");

        if (googleApiClient == null) {
            initGoogleApiClient();
        }

        if (locationRequest == null) {
            initLocationRequest();
        }
    }

    /**
     * Builds the client and request here only when the constructor could not build the client for
     * lack of a context. If the client is already connected, nothing happens, so no new updates
     * are requested until resetManager disconnects it and it connects again.
     */
    public void requestLatestLocationAsync() {

        if (googleApiClient == null) {
            initGoogleApiClient();
            initLocationRequest();
        }

        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /**
     * Accepts only fixes younger than the configured maximum age. With the default of 60000 ms, a
     * fix timestamped 45000 ms ago replaces the stored location, while one 61000 ms ago is only
     * logged. Null returns false without logging.
     */
    public boolean updateLocation(Location newLocation) {
        if (newLocation == null) {
            return false;
        }
        boolean isLocationUpdated = false;
        long milliSecondsAgo = System.currentTimeMillis() - newLocation.getTime();
        if (milliSecondsAgo < WHLocationTrackingConfiguration.shareConfiguration().getGpsMaxAgeInMilliseconds()) {
            location = newLocation;
            isLocationUpdated = true;
        }

        Log.d(TAG, "isLocationUpdated: " + isLocationUpdated + " Location: " + newLocation.toString());

        return isLocationUpdated;
    }

    private void initGoogleApiClient() {
        // With no context no client is built, and googleApiClient stays null.
        if (context == null) {
            return;
        }
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void removeListener() {
        locationChangeListener = null;
    }

    /**
     * Clears the listener and the request and disconnects. The singleton and its stored location
     * stay, and the next onConnected rebuilds the request.
     */
    public void resetManager() {
        removeListener();
        if (locationRequest != null) {
            locationRequest = null;
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /*
    * Location tracking configuration implementation
    * */
    private void initLocationRequest() {
        // With the default query rate of 2 minutes, the interval is 120000 ms; updates come no
        // faster than once a second.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(WHLocationTrackingConfiguration.shareConfiguration().getGpsQueryRateInMilliseconds());
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Either fine or coarse permission is enough. With neither granted, the method returns
        // without storing a fix, notifying the listener or requesting updates.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The last fix is stored only when updateLocation accepts it as fresh.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        updateLocation(lastLocation);

        if (locationChangeListener != null) {
            // The listener gets the raw last fix even when updateLocation rejected it as stale or
            // it is null.
            locationChangeListener.onLocationConnected(lastLocation);
        }

        // Updates are requested whether or not a last fix exists; the request is rebuilt if it
        // was cleared.
        if (locationRequest == null) {
            initLocationRequest();
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

        // Reconnects at once, and onConnected then runs again and requests updates again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        if (locationChangeListener != null) {
            // Only the error code is passed on; with no listener the failure is dropped.
            locationChangeListener.onLocationConnectionFailed(connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // An accepted fix stops further updates, while a stale one leaves them running at the
        // configured interval. The listener is told about every fix, whether it was accepted or
        // not.
        boolean isLocationUpdated = updateLocation(location);
        if (isLocationUpdated) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        if (locationChangeListener != null) {
            locationChangeListener.onLocationChange(location);
        }
    }
}
