/*
 * Looks up beacon regions for the selected sportsbook location near the device's current position,
 * and passes the result to the access-control manager for verification. getFeatureURL builds the
 * request from the location base URL, the selected location id, the mobile number and the current
 * coordinates. doOnPostExecute parses the JSON object reply through handleSuccessfulResponse and
 * stores the result as currentLocation. It then notifies the listener.
 */
package com.wh.us.model;

import android.app.Activity;
import android.location.Location;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHSportsBookLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class WHSportsBookLocationTracker extends WHBaseSportsBookLocations {
    public static final String TAG = "WHSportsBookLocationTracker";
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private WHSportsBookLocation currentLocation;

    public WHSportsBookLocationTracker(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    @Override
    public void doOnPostExecute(int type, String data) {
        try {
            JSONObject jsonLocation = new JSONObject(data);
            currentLocation = handleSuccessfulResponse(jsonLocation);
            if(dataRefreshListener != null){
                dataRefreshListener.dataRefreshDidFinish(TAG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected WHSportsBookLocation handleSuccessfulResponse(JSONObject jsonLocation) {
        WHSportsBookLocation downloadedLocation = null;
        // Any exception is swallowed. If parsing throws, null is returned. If only the hand-off to
        // the manager throws, the parsed location is still returned. A null result is still stored
        // and reported as finished.
        try {
            downloadedLocation = parseJsonLocationObject(jsonLocation);
            WHACManager.shareManager(activity).setDownloadedLocationToVerify(downloadedLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadedLocation;
    }

    @Override
    protected String getFeatureURL() {
        StringBuilder sb = new StringBuilder();
        String locationsBasedUrl = WHEnvironmentManager.shared().getLocationsBasedUrl();
        // This runs before the position check, so a selected location has to exist even when no
        // position is known.
        String mSportsbookId = WHACManager.shareManager(activity).getSelectedLocation().getId();
        String mobile = WHACManager.shareManager(activity).getMobileNumber();
        Location l = WHACManager.shareManager(activity).getCurrentLocation();
        // Without a current device position, no URL is built and null is returned.
        if( l == null ) {
            return null;
        }
        // The mobile number is appended without encoding. For id 12, lat 40.5 and lng -74.25, this
        // yields the base plus "locations/12/beacons/regions?phone=<mobile>&lat=40.5&lng=-74.25".
        sb.append(locationsBasedUrl + "locations/" + mSportsbookId + "/beacons/regions?phone=" + mobile);
        sb.append("&lat=" + l.getLatitude());
        sb.append("&lng=" + l.getLongitude());
        return sb.toString();
    }

    public WHSportsBookLocation getCurrentLocation() {
        return currentLocation;
    }
}
