/*
 * Runs a location check for an Activity by chaining asynchronous helpers and reporting to a
 * WHLocationUpdatedListener. verifyLocation first runs WHPreLocate. If that finishes, the listener
 * gets success at once. If it fails, the tracker uses the last fused location or requests live
 * updates under a timeout timer. Once WHLocationManager accepts a location, a WHExternalIPTracker
 * is started, and its IP goes to a WHValidateLocation. Each helper reports back through the
 * WHDataRefreshListener methods here, which route by comparing the callback tag with each helper's
 * TAG. verifyLocationAtBorder skips pre-location, records every fix, and validates only when its
 * border timer runs out.
 */
package com.wh.us.action;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.awi.cbscore.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHLocationTrackingConfiguration;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;

public class WHLocationTracker implements  GoogleApiClient.ConnectionCallbacks,
                                           GoogleApiClient.OnConnectionFailedListener,
                                           LocationListener, WHDataRefreshListener {

    /**
     * These codes are passed to locationUpdateWithError. onConnectionFailed also passes Play
     * services error codes through that same callback.
     */
    public static int ERROR_VALIDATE_LOCATION = -2;
    public static int ERROR_LOCATION_SHOT_TIMEOUT = -4;
    public static int ERROR_LOCATION_GPS_TIMEOUT = -5;
    public static int ERROR_LOCATION_EXTERNAL_IP_FAILED = -6;
    public static int ERROR_LOCATION_SERVICES_NOT_AVAILABLE = -7;


    public static String TAG = "WHLocationTracker";
    private Activity activity;
    private WHLocationUpdatedListener locationUpdatedListener;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * The normal and border timeouts share this field, so cancelLocationTimeoutTimer cancels
     * whichever timer was started last.
     */
    private CountDownTimer dismissRetrievingLocationInfoDialogTimer;
    /**
     * Each run replaces these helpers, and the callbacks match tags only against the latest
     * instances.
     */
    private WHExternalIPTracker ipTracker;
    private WHValidateLocation validateLocation;
    private WHPreLocate preLocate;

    private Location currentLocation;
    private boolean requestingLocationUpdates;
    private boolean isLocationUpdated;
    /**
     * Set when updates are requested before the client has connected. onConnected consumes it and
     * then clears it.
     */
    private boolean needToRequestLocationUpdateAfterOnConnected;
    private boolean isLocatingAtBorder;
    /**
     * Set only to -101, when validation fails with that code, and never reset in this class.
     */
    private int locationErrorCode;

    public int getLocationErrorCode() {
        return locationErrorCode;
    }

    public WHLocationTracker(Activity activity) {
        this.activity = activity;
        // connect() is asynchronous, so onConnected arrives later. Until then, update requests are
        // deferred through needToRequestLocationUpdateAfterOnConnected.
        initGoogleApiClient();
        initLocationRequest();
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLocationUpdatedListener(WHLocationUpdatedListener locationUpdatedListener) {
        this.locationUpdatedListener = locationUpdatedListener;
    }

    //************************************************************************************
    // Google play services

    private void initGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    private void initLocationRequest() {
        locationRequest = new LocationRequest();
        // verifyLocation and verifyLocationAtBorder each reset the interval for their mode. The
        // fastest interval of 1000 ms limits how often fixes are delivered.
        locationRequest.setInterval(WHLocationTrackingConfiguration.shareConfiguration().getGpsQueryRateInMilliseconds());
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdateFromGooglePlayServices(){

        // Without a connected client, the request is deferred, and onConnected starts it once
        // the client connects. Without location permission, an error is reported.
        if( googleApiClient == null || !googleApiClient.isConnected()) {
            needToRequestLocationUpdateAfterOnConnected = true;
        }else if(!WHPermissionHelper.isGrantPermissionLocation(activity)){
            if (locationUpdatedListener != null) {
                locationUpdatedListener.locationUpdateWithError(ERROR_LOCATION_SERVICES_NOT_AVAILABLE);
            }
        }else{
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            requestingLocationUpdates = true;
            // Border mode uses its own timeout length, and when that timer runs out it validates
            // instead of reporting an error.
            if(isLocatingAtBorder){
                startLocationTimeoutTimerAtBorder(WHLocationTrackingConfiguration.shareConfiguration().getGpsTimeoutAtBorderInMilliseconds());
            }else{
                startLocationTimeoutTimer();
            }
        }
    }

    private void stopLocationUpdateFromGooglePlayServices(){
        cancelLocationTimeoutTimer();
        // The timer is cancelled in every case, but updates are removed only if the client is
        // connected and a request is active.
        if(googleApiClient.isConnected() && requestingLocationUpdates) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            requestingLocationUpdates = false;
        }
    }

    /**
     * Prefers the last known location: if WHLocationManager accepts it, validation starts at once,
     * and if there is none or it is rejected, live updates start. Without permission,
     * currentLocation keeps whatever value it held before.
     */
    private void getLatestLocationFromGooglePlayServices(){
        if (locationUpdatedListener != null) {
            locationUpdatedListener.locationUpdateProgress(activity.getString(R.string.retrieving_latest_location));
        }
        if(WHPermissionHelper.isGrantPermissionLocation(activity)) {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        if(currentLocation != null){
            isLocationUpdated = WHLocationManager.shareManager(activity).updateLocation(currentLocation);
            if (isLocationUpdated) {
                startValidateLocationProcess();
            }
        }
        if ((currentLocation == null) || !isLocationUpdated) {
            startLocationUpdateFromGooglePlayServices();
            Log.i(TAG,  "startLocationUpdateFromGooglePlayServices called");
        }
    }

    /**
     * An accepted fix stops updates and the timer, then starts validation. A rejected fix leaves
     * updates running until the timer fires.
     */
    private void updateLocation(Location location){
        isLocationUpdated = WHLocationManager.shareManager(activity).updateLocation(location);
            if (isLocationUpdated) {
                if(requestingLocationUpdates){
                    stopLocationUpdateFromGooglePlayServices();
                }
                // Cancelling again covers the case where no request was active, since
                // stopLocationUpdateFromGooglePlayServices is then skipped.
                cancelLocationTimeoutTimer();
                startValidateLocationProcess();
        }
    }

    /**
     * In border mode a fix is only recorded, and validation waits for the border timer.
     */
    private void updateLocationAtBorder(Location location){
        isLocationUpdated = WHLocationManager.shareManager(activity).updateLocation(location);
    }

    public void verifyLocation() {
        Log.i("BETX", TAG + " verifyLocation");
        isLocatingAtBorder = false;
        if (locationRequest != null) {
            locationRequest.setInterval(WHLocationTrackingConfiguration.shareConfiguration().getGpsQueryRateInMilliseconds());
        }
        // With GPS off, error -7 is reported immediately and no helper is started.
        if(!WHUtility.isGPSEnable(activity)){
            Log.i(TAG,  "Google Play Services:verifyLocation not enable GPS");
            if (locationUpdatedListener != null) {
                locationUpdatedListener.locationUpdateWithError(ERROR_LOCATION_SERVICES_NOT_AVAILABLE);
            }
        }else {
            startPreLocate();
        }
    }

    private void startPreLocate(){
        preLocate = new WHPreLocate(activity, this);
        preLocate.startPreLocate();
    }

    /**
     * Skips the GPS check and pre-location and goes straight to live updates, using the border
     * interval and border timeout.
     */
    public void verifyLocationAtBorder() {
        isLocatingAtBorder = true;
        if (locationUpdatedListener != null) {
            locationUpdatedListener.locationUpdateProgress(activity.getString(R.string.locating));
        }

        if (locationRequest != null) {
            locationRequest.setInterval(WHLocationTrackingConfiguration.shareConfiguration().getGpsQueryRateAtBorder());
        }

        startLocationUpdateFromGooglePlayServices();
    }

    //************************************************************************************
    // External IP address


    private void startExternalIPAddressProcess(){
        ipTracker = new WHExternalIPTracker(activity, this);
        ipTracker.startRetrieveExternalIpProcess();
    }

    private void processExternalIPTrackerResponse(){
        // No external-IP run has started, so there is nothing to continue.
        if(ipTracker == null) {
            return;
        }

        String ipAddres = ipTracker.getIpAddressString();
        startValidateLocationProcess(ipAddres);
    }

    //************************************************************************************
    // Validate location

    private void startValidateLocationProcess(String externalIPString){
        validateLocation = new WHValidateLocation(activity, this);
        // An empty IP falls back to the validateLocation overload that takes no IP.
        if(!WHUtility.isEmpty(externalIPString)){
            validateLocation.validateLocation(externalIPString);
        }else{
            validateLocation.validateLocation();
        }
    }

    // Validation starts by looking up the external IP address
    private void startValidateLocationProcess(){
        // Reached from the last-known-location path, from an accepted live fix, and when the
        // border timer runs out.
        startExternalIPAddressProcess();
    }

    //************************************************************************************
    // Retrieve location from Google play service process

    private void startLocationTimeoutTimer()
    {
        Log.i(TAG, "startLocationTimeoutTimer");
        long gpsTimeout = WHLocationTrackingConfiguration.shareConfiguration().getGpsTimeoutInMilliseconds();
        // Ticks every 1000 ms only log. If no fix is accepted first, onFinish stops updates and
        // reports -5, and an accepted fix cancels the timer before that.
        dismissRetrievingLocationInfoDialogTimer = new CountDownTimer(gpsTimeout, 1000) {
            @Override
            public void onTick(long l)
            {
                Log.i(TAG, "onTick: " + l);
            }

            @Override
            public void onFinish()
            {
                Log.i(TAG, "onFinish LocationTimeoutTimer");
                stopLocationUpdateFromGooglePlayServices();
                if (locationUpdatedListener != null) {
                    locationUpdatedListener.locationUpdateWithError(ERROR_LOCATION_GPS_TIMEOUT);
                }
            }
        }.start();
    }

    private void startLocationTimeoutTimerAtBorder(long gpsTimeout)
    {
        dismissRetrievingLocationInfoDialogTimer = new CountDownTimer(gpsTimeout, 1000) {
            @Override
            public void onTick(long l)
            {
                Log.i(TAG, "onTick: " + l);
            }

            @Override
            public void onFinish()
            {
                Log.i(TAG, "onFinish LocationTimeoutTimerAtBorder");
                stopLocationUpdateFromGooglePlayServices();
                // The border timeout is not an error: validation starts even if no fix arrived
                // during the window.
                startValidateLocationProcess();
            }
        }.start();
    }

    private void cancelLocationTimeoutTimer(){
        if( dismissRetrievingLocationInfoDialogTimer != null ){
            dismissRetrievingLocationInfoDialogTimer.cancel();
        }
    }


    //************************************************************************************
    // implement GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener ////
    @Override
    public void onConnected(Bundle bundle) {
        if(WHPermissionHelper.isGrantPermissionLocation(activity)) {
            // The last location is only recorded here. Validation starts from this callback only
            // through a deferred update request.
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        Log.i(TAG, "Google Play Services: onConnected");
        if(currentLocation != null){
            isLocationUpdated = WHLocationManager.shareManager(activity).updateLocation(currentLocation);
        }

        if( needToRequestLocationUpdateAfterOnConnected ){
            startLocationUpdateFromGooglePlayServices();
            needToRequestLocationUpdateAfterOnConnected = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG,  "Google Play Services: onConnectionSuspended: " + i);
        // Reconnecting brings onConnected again, which can resume an update request that was
        // deferred.
        googleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "Google Play Services: onLocationChanged");
        currentLocation = location;
        // In border mode each non-null fix is recorded without stopping updates or cancelling the
        // timer.
        if(location != null && isLocatingAtBorder) {
            updateLocationAtBorder(location);
        }else{
            updateLocation(location);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.i(TAG, "onConnectionFailed: " + connectionResult.getErrorMessage());
        if (locationUpdatedListener != null) {
            locationUpdatedListener.locationUpdateWithError(connectionResult.getErrorCode());
        }
    }

    //************************************************************************************
    //////// eof implement GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener ////
    //************************************************************************************

    //************************************************************************************
    // implement WHDataRefreshListener ////

    @Override
    public void dataRefreshDidFinish(String tag)
    {
        // Tags are compared case-insensitively, in the order pre-locate, validation, then external
        // IP, and the first match wins.
        if( preLocate != null && preLocate.TAG.equalsIgnoreCase(tag) ){
            if ( locationUpdatedListener != null ){
                // Pre-location success ends the whole flow with success and empty text, without
                // GPS or validation.
                locationUpdatedListener.locationDidUpdated( true, "" );
            }
        }else if ( (validateLocation != null) &&
                validateLocation.TAG.equalsIgnoreCase(tag) ){
            boolean isSuccessful;
            String responseText;

            if( validateLocation.isLocationValid() ){
                isSuccessful = true;
                responseText = validateLocation.getResponseText();
            }else{
                // A -101 failure passes the response text through unchanged and records the code.
                // Other failures get "Error <code>: <text>", with a default string when the text
                // is empty; for example, code -3 with no text becomes "Error -3: " plus that
                // string.
                if(validateLocation.getLocationErrorCode() == -101){
                    isSuccessful = false;
                    responseText = validateLocation.getResponseText();
                    locationErrorCode = -101;
                }else {
                    isSuccessful = false;
                    responseText = validateLocation.getResponseText();
                    if( WHUtility.isEmpty(responseText) ){
                        responseText = activity.getString(R.string.validate_location_error_bet_body);
                    }
                    responseText = "Error "+validateLocation.getLocationErrorCode()+": "+responseText;
                }
            }

            if ( locationUpdatedListener != null ){
                locationUpdatedListener.locationDidUpdated( isSuccessful, responseText );
            }

        }else if (ipTracker != null &&
                ipTracker.TAG.equalsIgnoreCase(tag)){
            // A finished IP lookup continues the flow into validation using the retrieved address.
            processExternalIPTrackerResponse();
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, final String tag)
    {
        if (preLocate != null && preLocate.TAG.equalsIgnoreCase(tag)) {

            // Pre-location failure is not reported to the listener; the flow falls back to device
            // location instead.
            getLatestLocationFromGooglePlayServices();

        } else if ( (validateLocation != null) &&
                validateLocation.TAG.equalsIgnoreCase(tag) ) {
            if ( locationUpdatedListener != null ){
                locationUpdatedListener.locationUpdateWithError( ERROR_VALIDATE_LOCATION );
            }
        } else if (ipTracker != null &&
                ipTracker.TAG.equalsIgnoreCase(tag)) {
            if ( locationUpdatedListener != null ){
                locationUpdatedListener.locationUpdateWithError( ERROR_LOCATION_EXTERNAL_IP_FAILED );
            }
        }
    }

    @Override
    public void dataRefreshStart(final String tag)
    {
        if (preLocate != null && preLocate.TAG.equalsIgnoreCase(tag)) {
            if ( locationUpdatedListener != null ){
                locationUpdatedListener.locationUpdateProgress( activity.getString(R.string.pre_locate) );
            }
        } else if ( (validateLocation != null) && validateLocation.TAG.equalsIgnoreCase(tag) ) {
            if ( locationUpdatedListener != null ){
                locationUpdatedListener.locationUpdateProgress( activity.getString(R.string.locating) );
            }
        }
    }

}
