/*
 * Ends the user's session by sending a DELETE for the current session token to the session API.
 * The request's lifecycle is passed to an optional WHDataRefreshListener, with TAG as the source
 * name. performLogout builds a fresh WHDownloader, sets its URL, method and JSON body, then starts
 * it. The downloader then calls back doOnPreExecute, then doOnPostExecute or downloadWithError,
 * and downloadDidFinish. When downloadDidFinish runs, the messaging client for the activity is
 * disconnected.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.messaging.WHMessagingClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WHLogout implements WHDownloadTaskListener {

    public String TAG = "WHLogout";
    private WHDownloader dataDownloader;
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private final String LOGOUT ="Logout";
    public WHLogout(Activity activity, WHDataRefreshListener dataRefreshListener) {

        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    public void performLogout() {
        executeDownloader();
    }

    /**
     * The downloader must be configured before the body is set and the request is started, and
     * each call replaces dataDownloader with a new instance.
     */
    private void executeDownloader() {
        initDownloader();
        String deleteParamsString = getDeleteParamsString();
        this.dataDownloader.setPostParamsString(deleteParamsString);
        this.dataDownloader.processRequest();
    }

    private void initDownloader() {
        this.dataDownloader = new WHDownloader(this, this.activity);
        this.dataDownloader.isJSONType = true;
        this.dataDownloader.addAllowStatusCode(201);
        this.dataDownloader.setRequestType(WHHttpRequestType.DELETE);
        // The reason goes both in this query parameter and in the JSON body built by
        // getDeleteParamsString.
        String urlString = WHEnvironmentManager.shared().getSessionApiBasedUrl() + "sessions/" + WHUserInfo.shared().getToken()+"?reason=Logout";
        this.dataDownloader.setRequestURLString(urlString);
    }

    /**
     * Yields {"reason":"Logout"}. With a non-null key and a string value, org.json's put does not
     * throw, so the catch only logs.
     */
    private String getDeleteParamsString() {
        JSONObject deleteParams = new JSONObject();
        try {
            deleteParams.put("reason",LOGOUT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deleteParams.toString();
    }

    @Override
    public void downloadDidFinish(String responseData) {
        // Only this success path disconnects messaging; downloadWithError just passes the status
        // to the listener.
        WHMessagingClient.shareManager(activity).disconnect();
    }

    @Override
    public void downloadWithError(int statusCode) {
        if (this.dataRefreshListener != null) {
            this.dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String postExecuteResult) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + " : " + postExecuteResult);
        if (this.dataRefreshListener != null) {
            this.dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void doOnPreExecute() {
        if (this.dataRefreshListener != null) {
            this.dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
