/*
 * Downloads the sportsbook locations, optionally near the device's position, and collects them
 * into a list shared by all instances. getFeatureURL adds lat and lng query parameters only when a
 * position is known. doOnPostExecute parses the JSON array reply and appends each parsed location
 * to the shared list, then notifies the listener. Any failure is reported as an error carrying the
 * request type.
 */
package com.wh.us.model;

import android.app.Activity;
import android.location.Location;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.object.WHSportsBookLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WHSportsBookLocations extends WHBaseSportsBookLocations {
    public static final String TAG = "WHSportsBookLocations";
    private WHDataRefreshListener dataRefreshListener;
    /**
     * The list is static. Each constructor replaces it with a new empty list, so creating another
     * instance discards the locations an earlier one loaded. References handed out before that
     * keep the old list.
     */
    private static List<WHSportsBookLocation> sportsBookLocationsList;

    public WHSportsBookLocations(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
        this.dataRefreshListener = dataRefreshListener;
        this.sportsBookLocationsList = new ArrayList<>();
    }

    @Override
    public List<WHSportsBookLocation> getSportsBookLocationsList() {
        return sportsBookLocationsList;
    }

    @Override
    public void doOnPostExecute(int type, String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            int length = jsonArray.length();
            // Locations are appended, not replaced, so a second response on the same list adds
            // duplicates. A failure partway through keeps the entries parsed before it.
            for(int i=0;i < length;i++) {
                WHSportsBookLocation sportsBookLocation = parseJsonLocationObject(jsonArray.getJSONObject(i));
                sportsBookLocationsList.add(sportsBookLocation);
            }
            if(dataRefreshListener != null){
                dataRefreshListener.dataRefreshDidFinish(TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(dataRefreshListener != null){
                dataRefreshListener.dataRefreshWithError(type, TAG);
            }
        }
    }

    @Override
    protected String getFeatureURL() {
        StringBuilder sb = new StringBuilder();
        sb.append(WHEnvironmentManager.shared().getLocationsBasedUrl() + "locations");

        Location l = WHLocationManager.shareManager(activity).getLocation();
        // With no position the URL is the base plus "locations". With lat 40.5 and lng -74.25 it
        // becomes the base plus "locations?lat=40.5&lng=-74.25".
        if( l != null ) {
            sb.append("?lat=" + l.getLatitude());
            sb.append("&lng=" + l.getLongitude());
        }
        return sb.toString();
    }
}
