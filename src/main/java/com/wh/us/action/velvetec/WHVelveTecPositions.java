/*
 * Sends a geolocation packet to the positions endpoint and reports the outcome to a data-refresh
 * listener. doGet builds the URL from the current environment, initDownloader configures a JSON
 * POST with two request headers, and then the downloader is run. The downloader calls back here,
 * and these callbacks pass start, success and error notices on to the listener. Each notice is
 * tagged with TAG.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;

import org.json.JSONObject;

public class WHVelveTecPositions implements WHDownloadTaskListener {
    public static final String TAG = "WHVelveTecPositions";

    private WHGCManager geoManager;
    private WHDataRefreshListener dataRefreshListener;
    private WHDownloader downloader;
    private String positionsUrl;
    private Activity activity;

    public WHVelveTecPositions(WHGCManager manager, WHDataRefreshListener listener, Activity activity)
    {
        this.dataRefreshListener = listener;
        this.geoManager = manager;
        this.activity = activity;
    }

    /**
     * The URL and downloader are rebuilt on every call, so each call sends a fresh request. The
     * current environment's positions URL (ending in "/") gets "velvetec" appended.
     */
    public void doGet(String geoPacket) {
        Log.i(TAG, "doGet() started");
        positionsUrl = WHEnvironmentManager.shared().getPositionUrl() + "velvetec";
        initDownloader(geoPacket);
        downloader.processRequest();
    };

    /*
    * Private Methods
    * */

    private void initDownloader(String geoPacket)
    {
        // A new downloader per call means no request state carries over from an earlier packet;
        // every setting below must be in place before doGet calls processRequest.
        downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.setRequestType(WHHttpRequestType.POST);
        downloader.setRequestURLString(positionsUrl);
        downloader.setPostParamsString(getPOSTParams(geoPacket));
        // Set the user agent
        downloader.addRequestProperty(WHAPIHelper.getUserAgent(this.activity));
        // A second header from the helper; like the user agent, it is built from the activity
        // passed to the constructor.
        downloader.addRequestProperty(WHAPIHelper.getGCSessionToken(this.activity));
    }

    private String getPOSTParams(String geoPacket) {
        // Quote the packet so that it cannot break out of the JSON string
        String jsonGeopacket = "{\"geoPacket\":" + JSONObject.quote(String.valueOf(geoPacket)) + "}";
        return jsonGeopacket;
    }

    // region WHDownloadTaskListener

    @Override
    public void downloadDidFinish(String jsonData) {
        // The response body is not read; finishing the download alone is reported as success.
        dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    @Override
    public void downloadWithError(int errorType) {
        Log.i(TAG, "downloadWithError: " + errorType);
        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshWithError(errorType, TAG);
    }

    @Override
    public void doOnPostExecute(int statusCode, String body) {
        // Only 200 counts as success; any other code, such as 201 or 404, reaches the listener as
        // the error type.
        if (statusCode == 200)
            dataRefreshListener.dataRefreshDidFinish(TAG);
        else
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshStart(TAG);
    }

    // endregion WHDownloadTaskListener
}
