/*
 * Downloads the list of sportsbook locations with their beacon regions and keeps the parsed result
 * in a list that callers read through getSportsBookLocationsList. downloadSportsBookLocation sends
 * a JSON GET to the URL built by getFeatureURL. WHDownloader then calls doOnPostExecute for 200
 * and 404, or downloadWithError for other outcomes. doOnPostExecute hands the body to
 * parseAndSaveLocations, which parses each array element through handleSuccessfulResponse and
 * parseJsonLocationObject, then swaps the stored list before telling the listener.
 */
package com.wh.us.model;

import android.app.Activity;
import android.location.Location;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBeacon;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHBaseSportsBookLocations implements WHDownloadTaskListener {
    public static final String TAG = "WHSportsBookLocations";
    /**
     * Public, so callers may replace or clear the listener after construction; every callback
     * checks it for null.
     */
    public WHDataRefreshListener dataRefreshListener;
    protected Activity activity;
    /**
     * Final and returned directly by the getter, so a caller holding the reference sees each
     * refresh as the list is cleared and refilled in place.
     */
    private final List<WHSportsBookLocation> sportsBookLocationsList = new ArrayList<>();

    public WHBaseSportsBookLocations(Activity Activity, WHDataRefreshListener Listener) {
        this.activity = Activity;
        this.dataRefreshListener = Listener;
    }

    public List<WHSportsBookLocation> getSportsBookLocationsList() {
        return sportsBookLocationsList;
    }

    public void downloadSportsBookLocation() {
        WHDownloader downloader = new WHDownloader(this, activity);
        // Makes WHDownloader add JSON Content-Type and Accept headers.
        downloader.isJSONType = true;
        downloader.addAllowStatusCode(200);
        // 200 is already accepted by default; adding 404 lets a not-found body reach
        // parseAndSaveLocations, where a non-array body is reported with the code 404.
        downloader.addAllowStatusCode(404);
        downloader.setRequestType(WHHttpRequestType.GET);
        downloader.setRequestURLString(getFeatureURL());
        // The community group header is sent only when the value is non-empty.
        if (!WHEnvironmentManager.shared().getCommunityGroup().equalsIgnoreCase("")) {
            downloader.addToRequestHeaders("X-WHUS-Community-Group", WHEnvironmentManager.shared().getCommunityGroup());
        }
        downloader.processRequest();
    }

    /**
     * Returns null when parsing throws, including a bad uuid from UUID.fromString. The caller leaves
     * that entry out of the list.
     */
    protected WHSportsBookLocation handleSuccessfulResponse(JSONObject json) {
        WHSportsBookLocation loc = null;
        try {
            loc = parseJsonLocationObject(json);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return loc;
    }

    protected String getFeatureURL() {
        StringBuilder urlStringBuilder = new StringBuilder();
        // The phone and coordinates are added only when available. For example, phone 123 and a
        // location at 36.1, -115.2 give "...regions?phone=123&lat=36.1&lng=-115.2". With no phone
        // the query begins "?&lat=", and with neither it ends at "?".
        urlStringBuilder.append(WHEnvironmentManager.shared().getLocationsBasedUrl() + "locations/beacons/regions" + "?");
        String phone = WHACManager.shareManager(activity).getMobileNumber();
        if (!WHUtility.isEmpty(phone)) urlStringBuilder.append("phone=" + phone);

        Location lastKnownLoc = WHACManager.shareManager(activity).getCurrentLocation();
        if ( lastKnownLoc != null) {
            urlStringBuilder.append("&lat=" + lastKnownLoc.getLatitude());
            urlStringBuilder.append("&lng=" + lastKnownLoc.getLongitude());
        }

        return urlStringBuilder.toString();
    }

    /**
     * Transport failures and unaccepted status codes both arrive here and reach the listener
     * unchanged.
     */
    public void downloadWithError(int error) {
        notifyListenerOfError(error);
    }

    // no op
    public void downloadDidFinish(String modelData) {
    }

    // no op
    public void doOnPreExecute() {
    }

    /**
     * With a listener, a null body is reported as -204 and parsing is skipped. With no listener,
     * a null body is ignored.
     */
    public void doOnPostExecute(int statusNumber, String data) {
        if (data == null) {
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(-204, TAG);
            }
            return;
        }
        parseAndSaveLocations(data, statusNumber);
    }

    private void notifyListenerOfError(int error) {
        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshWithError(error, TAG);

    }

    /**
     * The list is replaced only after the whole body parses, so a bad body or a non-object entry
     * keeps the previous list; an entry that fails to parse is left out. A JSONException is
     * reported with the HTTP status, for example 404.
     */
    private void parseAndSaveLocations(String data, int statusNumber) {
        try {
            JSONArray fullJSONArray = new JSONArray(data);
            List<WHSportsBookLocation> parsedLocations = new ArrayList<>();

            for (int i = 0; i < fullJSONArray.length(); i++) {
                // getJSONObject throws for a non-object element, which ends the whole parse in the
                // JSONException handler below.
                JSONObject json = fullJSONArray.getJSONObject(i);
                WHSportsBookLocation sportsBookLocation = handleSuccessfulResponse(json);
                if (sportsBookLocation != null)
                    parsedLocations.add(sportsBookLocation);
            }
            sportsBookLocationsList.clear();
            sportsBookLocationsList.addAll(parsedLocations);
            // The listener is told of success even when every entry was dropped and the list is
            // now empty.
            if (dataRefreshListener != null)
                dataRefreshListener.dataRefreshDidFinish(TAG);
        } catch (JSONException e) {
            e.printStackTrace();
            if (dataRefreshListener != null)
                dataRefreshListener.dataRefreshWithError(statusNumber, TAG);
        }
    }

    /**
     * Copies each known key onto a new WHSportsBookLocation only when it is present, so missing
     * keys leave the object's defaults. A value of the wrong type throws, for example a
     * non-numeric "lat" or a non-object beacon region, and handleSuccessfulResponse then drops the
     * whole entry.
     */
    protected WHSportsBookLocation parseJsonLocationObject(JSONObject location) throws JSONException {
        WHSportsBookLocation sportsBookLocation = new WHSportsBookLocation();

        String id, country, city, state, zip, address;
        double lat, lng;

        if (location.has("id")) {
            id = location.getString("id");
            sportsBookLocation.setId(id);
        }
        if (location.has("country")) {
            country = location.getString("country");
            sportsBookLocation.setCountry(country);
        }
        if (location.has("city")) {
            city = location.getString("city");
            sportsBookLocation.setCity(city);
        }
        if (location.has("state")) {
            state = location.getString("state");
            sportsBookLocation.setState(state);
        }
        if (location.has("zip")) {
            zip = location.getString("zip");
            sportsBookLocation.setZip(zip);
        }
        if (location.has("street_address")) {
            address = location.getString("street_address");
            sportsBookLocation.setStreetAddress(address);
        }
        if (location.has("lat")) {
            lat = location.getDouble("lat");
            sportsBookLocation.setLatitude(lat);
        }
        if (location.has("lng")) {
            lng = location.getDouble("lng");
            sportsBookLocation.setLongitude(lng);
        }
        if (location.has("name")) {
            sportsBookLocation.setName(location.getString("name"));
        }

        if (location.has("phone")) {
            sportsBookLocation.setPhone(location.getString("phone"));
        }

        if (location.has("website")) {
            sportsBookLocation.setWebsite(location.getString("website"));
        }

        // A beacon object is attached whenever the key exists, even if none of its inner keys are
        // present; the secondary region below is parsed the same way.
        if (location.has("primary_beacon_region")) {
            JSONObject beaconObject = location.getJSONObject("primary_beacon_region");
            WHBeacon beacon = new WHBeacon();
            if (beaconObject.has("uuid"))
                beacon.setUuid(UUID.fromString(beaconObject.getString("uuid")));
            if (beaconObject.has("major"))
                beacon.setMajor(beaconObject.getInt("major"));
            if (beaconObject.has("minor"))
                beacon.setMinor(beaconObject.getInt("minor"));
            if (beaconObject.has("identifier"))
                beacon.setIdentifier(beaconObject.getString("identifier"));
            sportsBookLocation.setPrimaryBeacon(beacon);
        }

        if (location.has("secondary_beacon_region")) {
            JSONObject beaconObject = location.getJSONObject("secondary_beacon_region");
            WHBeacon beacon = new WHBeacon();
            if (beaconObject.has("uuid"))
                beacon.setUuid(UUID.fromString(beaconObject.getString("uuid")));
            if (beaconObject.has("major"))
                beacon.setMajor(beaconObject.getInt("major"));
            if (beaconObject.has("minor"))
                beacon.setMinor(beaconObject.getInt("minor"));
            if (beaconObject.has("identifier"))
                beacon.setIdentifier(beaconObject.getString("identifier"));
            sportsBookLocation.setSecondaryBeacon(beacon);
        }

        // A per-location "error" is stored on the object, and the entry is still kept in the list.
        if (location.has("error")) {
            sportsBookLocation.setErrorMessage(location.getString("error"));
        }

        return sportsBookLocation;
    }
}
