/*
 * Sends a HEAD request to the pre-locate cache-key URL taken from the environment and reports
 * start, finish or error to an optional listener under TAG. startPreLocate checks that URL first.
 * If it is empty, no request is made and the listener gets an error with status 404. Success is
 * signalled only when the downloader's post-execute status is 204, and any response body is
 * ignored.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

public class WHPreLocate implements WHDownloadTaskListener {

    public String TAG = "WHPreLocate";
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private WHDownloader dataDownloader;

    public WHPreLocate(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    public void startPreLocate() {
        String preLocateUrlString = WHEnvironmentManager.shared().getPreLocateCacheKeyUrl();
        // With no URL configured, the downloader is never created, so doOnPreExecute is never
        // called and the listener sees only the error callback.
        if (!WHUtility.isEmpty(preLocateUrlString)) {
            initDownloader(preLocateUrlString);
            dataDownloader.processRequest();
        } else {
            if (this.dataRefreshListener != null) {
                this.dataRefreshListener.dataRefreshWithError(404, TAG);
            }
            Log.i(TAG, "preLocateUrl is missing. Should Start validate Location Process...");
        }
    }

    private void initDownloader(String urlString) {
        dataDownloader = new WHDownloader(this, activity);
        dataDownloader.isJSONType = true;
        dataDownloader.setRequestURLString(urlString);
        dataDownloader.setRequestType(WHHttpRequestType.HEAD);
        // doOnPostExecute treats only 204 as success, so this status is added to the downloader's
        // allowed codes.
        dataDownloader.addAllowStatusCode(204);
    }

    @Override
    public void downloadDidFinish(String responseData) {

    }

    @Override
    public void downloadWithError(int statusCode) {
        Log.i(TAG, "downloadWithError: " + statusCode);
        if (this.dataRefreshListener != null) {
            this.dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String postExecuteResult) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + ": " + postExecuteResult);
        // Any other status reaching here is logged, but the listener gets neither a finish nor an
        // error.
        if (statusCode == 204) {
            if (this.dataRefreshListener != null) {
                this.dataRefreshListener.dataRefreshDidFinish(TAG);
            }
        }
    }

    @Override
    public void doOnPreExecute() {
        if (this.dataRefreshListener != null) {
            this.dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
