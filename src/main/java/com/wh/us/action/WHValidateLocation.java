/*
 * Sends the device's current position, together with account, device, phone, carrier, optional IP
 * and, when on Wi-Fi, SSID, to the position endpoint and interprets the reply. A 201 marks the
 * location valid and stores the first "location" response header as the prelocate cache key URL. A
 * 403 with a body is a border case: it sets error code -101 and may update the border GPS timeout
 * and query rate. A 400 is out of state. Every completed reply ends with dataRefreshDidFinish, so
 * callers must read isLocationValid, getLocationErrorCode and getResponseText; only downloader
 * failures arrive as dataRefreshWithError.
 */
package com.wh.us.action;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHLocationTrackingConfiguration;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHDataDetectorHelper;
import com.wh.us.utils.WHUtility;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class WHValidateLocation implements WHDownloadTaskListener {

    private WHDataRefreshListener dataRefreshListener;
    private WHDownloader dataDownloader;
    private Activity activity;
    /**
     * Message meant for display. It is reset to the generic bet-error string on every reply and
     * replaced by the server's "message" when one is parsed.
     */
    private String responseText;
    public String TAG = "WHValidateLocation";
    private boolean isLocationValid;
    /**
     * Holds the HTTP status of the last reply, or -101 for a 403 that has a body.
     */
    private int locationErrorCode;


    public WHValidateLocation(Activity context, WHDataRefreshListener wDataRefreshListener) {
        this.activity = context;
        this.dataRefreshListener = wDataRefreshListener;
    }

    public boolean isLocationValid() {
        return isLocationValid;
    }

    public int getLocationErrorCode() {
        return locationErrorCode;
    }

    public String getResponseText() {
        return responseText;
    }

    /**
     * @param dataRefreshListener the dataRefreshListener to set
     */
    public void setDataRefreshListener(WHDataRefreshListener dataRefreshListener) {
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * Without an IP, the null value makes put drop the ipAddress key from the body.
     */
    public void validateLocation() {
        initDownloader(null);
        dataDownloader.processRequest();
    }

    public void validateLocation(String externalIpString) {
        initDownloader(externalIpString);
        dataDownloader.processRequest();
    }


    private void initDownloader(String externalIpString) {

        String locationValidateUrlString = WHEnvironmentManager.shared().getPositionUrl();

        this.dataDownloader = new WHDownloader(this, this.activity);
        this.dataDownloader.isJSONType = true;
        this.dataDownloader.setRequestType(WHHttpRequestType.POST);
        this.dataDownloader.setPostParamsString(getLocationPostParams(externalIpString));
        this.dataDownloader.setRequestURLString(locationValidateUrlString);
        this.dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_CREATED);
        this.dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_BAD_REQUEST);
        this.dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_FORBIDDEN);

        // The position-id header is sent only once a prelocate cache key URL exists, such as one
        // stored by handleResponseForSuccess after an earlier 201.
        if (WHEnvironmentManager.shared().getPreLocateCacheKeyUrl() != null) {
            this.dataDownloader.addToRequestHeaders("X-WHUS-Position-Id", WHEnvironmentManager.shared().getPrelocatePositionId());
        }
    }

    private String getLocationPostParams(String externalIpString) {

        Location location = WHLocationManager.shareManager(activity).getLocation();
        String accountNumber = WHUserInfo.shared().getAccountNumber();
        String deviceId = WHEnvironmentManager.shared().getDeviceId(activity);
        String phoneNumber = WHEnvironmentManager.shared().getPhoneNumber(activity);
        // Android Location values are turned into strings, so a latitude of 40.5 is sent as "40.5"
        // rather than as a JSON number.
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        String accuracy = String.valueOf(location.getAccuracy());
        String speed = String.valueOf(location.getSpeed());
        String carrierName = WHEnvironmentManager.shared().getNetworkName(activity);
        String connectedWifiSSID = WHUtility.getDeviceSSID(activity);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("customerId", accountNumber);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("accuracy", accuracy);
            jsonObject.put("speed", speed);
            jsonObject.put("carrier", carrierName);
            jsonObject.put("ipAddress", externalIpString);

            // The SSID is added only when it is non-empty and the device is actually on Wi-Fi.
            if (!WHUtility.isEmpty(connectedWifiSSID) && WHDataDetectorHelper.isConnectedToWifi(activity)) {
                jsonObject.put("ssid", connectedWifiSSID);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    @Override
    public void downloadWithError(int errorCode) {
        Log.i(TAG, "downloadWithError: " + errorCode);
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void downloadDidFinish(String responseText) {

    }

    @Override
    public void doOnPostExecute(int statusCode, String responseText) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + ": " + responseText);

        // The outcome fields are reset for each reply, so a failure after an earlier success does
        // not leave isLocationValid true or an old message behind.
        this.locationErrorCode = statusCode;
        isLocationValid = false;
        this.responseText = activity.getString(R.string.validate_location_error_bet_body);

        if (statusCode == HttpURLConnection.HTTP_CREATED) {
            handleResponseForSuccess();
        } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            handleResponseForBorderError(responseText);
        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            handleOutOfStateError(responseText);
        }

        // The listener is told "finished" for every status, including errors and statuses none of
        // the handlers match; whether the location is valid must be read from isLocationValid.
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }

    }

    @SuppressWarnings("unchecked")
    private void handleResponseForSuccess() {
        isLocationValid = true;

        // Only the first value of the "location" header is kept. If the header is absent, any
        // earlier cache key URL stays in place.
        if (this.dataDownloader.getConnectionHeaderFields() != null) {
            List<String> preLocateCacheKeys = this.dataDownloader.getConnectionHeaderFields().get("location");
            Log.i(TAG, "preLocateCacheKeys: " + preLocateCacheKeys);

            if (preLocateCacheKeys != null && preLocateCacheKeys.size() > 0) {
                WHEnvironmentManager.shared().setPreLocateCacheKeyUrl(preLocateCacheKeys.get(0));
            }
        }
    }

    private void handleResponseForBorderError(String responseText) {
        // For an empty 403 body the error code stays 403 and the generic message stays; only a 403
        // with a body becomes -101.
        if (WHUtility.isEmpty(responseText)) return;
        this.locationErrorCode = -101;
        try {
            JSONObject rootObject = new JSONObject(responseText);
            if (rootObject.has("message")) {
                this.responseText = rootObject.getString("message");
            }
            // Timeout and frequency are read as doubles into the shared tracking configuration. If
            // parsing fails partway, values already applied, such as the message, stay.
            if (rootObject.has("timeout")) {
                WHLocationTrackingConfiguration
                        .shareConfiguration()
                        .setGpsTimeoutAtBorderInMilliSeconds(rootObject.getDouble("timeout"));
            }
            if (rootObject.has("frequency")) {
                WHLocationTrackingConfiguration
                        .shareConfiguration()
                        .setGpsQueryRateAtBorder(rootObject.getDouble("frequency"));
            }

        } catch (Exception ex) {

            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Unlike the border case, a 400 keeps its status as the error code; only the message may be
     * replaced.
     */
    private void handleOutOfStateError(String responseText) {
        if (WHUtility.isEmpty(responseText)) return;
        try {
            JSONObject rootObject = new JSONObject(responseText);
            if (rootObject.has("message")) {
                this.responseText = rootObject.getString("message");
            }
        } catch (Exception ex) {

            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Reported to the listener as the start of the refresh, using this class's TAG.
     */
    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
