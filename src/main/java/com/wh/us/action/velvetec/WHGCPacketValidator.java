/*
 * Sends the geo packet as a JSON body with the session token header and the app's user agent, then
 * judges the response in doOnPostExecute. setGeoPacket must come before doValidate, because the
 * body is built when the downloader is created. A 200 with a positive geoLocateInSeconds reports
 * finish; any other outcome reports an error code, after downloadWithError copies the first
 * "reason" from the response's "errors" array into responseMsg.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the chain. Posts the geo packet to the position server's velvetec endpoint and
 * reads how many seconds remain until the next check.
 */
public class WHGCPacketValidator implements WHDownloadTaskListener {

    /**
     * Instance TAG that WHGCLocator matches to route this step's callbacks.
     */
    public final String TAG = "WHGCPacketValidator";

    private static final String GEO_LOCATE_IN_SECS_KEY = "geoLocateInSeconds";

    private WHDownloader downloader;
    private String geoPacket;
    private WHDataRefreshListener dataRefreshListener;
    /**
     * Starts at 1200 and is overwritten by every parsed response, including a rejected value of
     * zero or below.
     */
    private long geoLocateInSeconds = 1200;
    private Activity activity;
    /**
     * Not cleared between calls, so it keeps the last reason found.
     */
    private String responseMsg;

    WHGCPacketValidator(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * A new downloader per call, so each request carries the packet set at that moment.
     */
    public void doValidate() {
        initDownloader();
        downloader.processRequest();
    }

    private void initDownloader() {
        String positionServer = WHEnvironmentManager.shared().getPositionUrl();
        // The base URL is joined with no separator, so it must already end with one.
        String url = positionServer+"velvetec";
        downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        downloader.setRequestType(WHHttpRequestType.POST);
        downloader.addToRequestHeaders("X-WHUS-Session", WHUserInfo.shared().getToken());
        downloader.setPostParamsString(getPOSTParams());
        downloader.setRequestURLString(url);
    }

    private String getPOSTParams() {
        StringBuilder builder = new StringBuilder();
        // JSONObject.quote escapes the packet, and a null packet becomes the string "null", giving
        // {"geoPacket":"null"}.
        builder.append("{\"geoPacket\":").append(JSONObject.quote(String.valueOf(geoPacket))).append("}");
        return builder.toString();
    }

    private void handleDownloadDidSuccess(String data) {
        // Without a listener the response is not parsed and geoLocateInSeconds keeps its old
        // value.
        if(dataRefreshListener != null) {
            try {
                JSONObject json = new JSONObject(data);
                // Read through getString, so a numeric JSON value works too. Zero or below becomes
                // error 400. A missing or non-numeric field is logged and also becomes error 400.
                geoLocateInSeconds = Long.parseLong(json.getString(GEO_LOCATE_IN_SECS_KEY));
                if (geoLocateInSeconds > 0) {
                    dataRefreshListener.dataRefreshDidFinish(TAG);
                } else {
                    downloadWithError(400);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                downloadWithError(400);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void downloadDidFinish(String result) { }

    @Override
    public void downloadWithError(int errorCode) {
        // Reads the body of the response that failed; downloader is set because this runs after
        // doValidate.
        String responseString = downloader.getResponseString();
        if(responseString != null){
            try {
                JSONObject json = new JSONObject(responseString);
                try {
                    // Expects a body such as {"errors":[{"reason":"..."}]}; a missing array, an
                    // empty one or a missing reason leaves responseMsg unchanged.
                    JSONArray array = json.getJSONArray("errors");
                    if(array.length() > 0){
                        JSONObject object = array.getJSONObject(0);
                        responseMsg = object.getString("reason");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(dataRefreshListener != null){
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        // A 200 with an empty body goes to downloadWithError with code 200, which WHGCLocator does
        // not count as a rejection and so retries.
        if(statusCode == 200 && !WHUtility.isEmpty(data)){
            handleDownloadDidSuccess(data);
        } else {
            downloadWithError(statusCode);
        }
    }

    @Override
    public void doOnPreExecute() {
        if(dataRefreshListener != null)
            dataRefreshListener.dataRefreshStart(TAG);
    }

    /**
     * Can return zero or a negative number after a rejected response.
     */
    public long getGeoLocateInSecs(){
        return geoLocateInSeconds;
    }

    public void setGeoPacket(String packet) {
       geoPacket = packet;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

}
