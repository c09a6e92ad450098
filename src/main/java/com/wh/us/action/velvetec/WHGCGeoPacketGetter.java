/*
 * Turns a VelveTec license and the user's details into a geo packet, reporting to a
 * WHDataRefreshListener under TAG. The constructor builds a VelveTec client and registers this
 * object for its geolocation and device-config events. doGet creates the client again if that
 * failed, configures it and asks for a geolocation. The packet arrives later in
 * onGeolocationAvailable, which stores it through doOnPostExecute and signals finish, so
 * getGeoPacket is read after that signal. A rejected license, a missing client or an exception
 * from requestGeolocation become error 400, and a failure the client reports becomes 100.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.util.Log;

import com.velvetec.client.DependenciesNotFoundException;
import com.velvetec.client.VelveTecClient;
import com.velvetec.client.VelveTecClientDeviceConfigListener;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.client.IVelveTecClient;
import com.velvetec.client.InvalidLicenseFormatException;
import com.velvetec.client.PermissionNotGrantedException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHUtility;

import java.util.Set;

/**
 * Second step of the locator chain. Feeds the license and user details to the VelveTec client and
 * reports the resulting geo packet to the listener under TAG.
 */
public class WHGCGeoPacketGetter implements WHDownloadTaskListener, VelveTecClientListener, VelveTecClientDeviceConfigListener {
    public final String TAG = "WHGCGeoPacketGetter";
    /**
     * Sent as the user id when the caller passes a null or empty one.
     */
    private static final String DEFAULT_USER = "0";
    private VelveTecClient client;
    /**
     * Set only by a 200 result in doOnPostExecute and never cleared, so after a later failure it
     * still holds the previous packet.
     */
    private String geoPacket;
    private WHDataRefreshListener dataRefreshListener;
    private Activity activity;

    WHGCGeoPacketGetter(Activity activity, WHDataRefreshListener dataRefreshListener){
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        initClient();
    }

    public void doGet(String license, String reason, String phoneNumber, String userId){
        // Creation is retried here because the constructor's attempt may have left client null.
        if(client == null){
            initClient();
        }
        if(client != null){
            try {
                client.setLicense(license);
            } catch (InvalidLicenseFormatException e) {
                Log.e(TAG, "Error setting VelveTec license: " + e);
                // Returns at once so the request is not sent with an unset license.
                downloadWithError(400);
                return;
            }

            if(WHUtility.isEmpty(userId)){
              userId = DEFAULT_USER;
            }

            client.setUserId(userId);
            client.setGeolocationReason(reason);

            // The session token travels in the client's custom fields under "session_id".
            client.getCustomFields().put("session_id", WHUserInfo.shared().getToken());
            client.setUserPhoneNumber(phoneNumber);

            try {
                client.requestGeolocation();
                // Returning here sends no finish signal; that comes asynchronously through
                // onGeolocationAvailable.
                return;
            } catch (Exception e) {
                Log.i(TAG, "Error implementing VelveTecClient: " + e);
            }
        }
        // Reached when no client could be created or requestGeolocation threw.
        downloadWithError(400);
    }

    //VelveTec listener delegate set-up
    private void initClient() {
        // Both caught exceptions leave client null, which doGet's null check then handles by
        // trying again.
        try {
            client = new VelveTecClient(activity);
        } catch (DependenciesNotFoundException e) {
            Log.e(TAG, "Error creating VelveTecClient: " + e);
            client = null;
        } catch (PermissionNotGrantedException e){
            Log.e(TAG, "Error creating VelveTecClient: " + e);
            client = null;
        }

        if(client != null) {
            // This object is registered for both event kinds, so every callback below comes from
            // the client built here.
            client.setDeviceConfigEventListener(this);
            client.setEventListener(this);
        }
    }

    @Override
    public void onGeolocationAvailable(String geoPacket) {
        Log.i(TAG, "GeoPacket retrieved: " + geoPacket);
        doOnPostExecute(200, geoPacket);
    }
    @Override
    public void onGeolocationFailed(com.velvetec.client.Error error, String s) {
        // Every client-reported failure maps to code 100, whatever the error kind or message.
        downloadWithError(100);
    }
    @Override
    public boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> set) {
        return true;
    }

    @Override
    public void downloadWithError(int errorCode) {
        Log.e(TAG, "downloadWithError: " + errorCode);
        if(dataRefreshListener != null){
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }
    @Override
    public void downloadDidFinish(String result) { }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        if(statusCode == 200){
            // The packet is stored before the listener hears of it, so the listener can read
            // getGeoPacket inside its callback.
            geoPacket = data;
            dataRefreshListener.dataRefreshDidFinish(TAG);
        } else {
            downloadWithError(statusCode);
        }
    }
    @Override
    public void doOnPreExecute() {
        if(dataRefreshListener != null){
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    public String getGeoPacket(){
        return geoPacket;
    }
}
