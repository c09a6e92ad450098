/*
 * Looks up the device's external IP address by sending a GET to the URL configured in
 * WHEnvironmentManager and keeps the trimmed reply text as the address.
 * startRetrieveExternalIpProcess starts the request, doOnPostExecute stores the result, and the
 * WHDataRefreshListener is then notified, so callers read getIpAddressString after
 * dataRefreshDidFinish.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import java.net.HttpURLConnection;

public class WHExternalIPTracker implements WHDownloadTaskListener {
    public String TAG = WHExternalIPTracker.class.getSimpleName();

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private String ipAddressString;

    /**
     * Null until a reply has been handled as a success.
     */
    public String getIpAddressString() {
        return ipAddressString;
    }

    public WHExternalIPTracker(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    public void startRetrieveExternalIpProcess() {
        String requestUrlString = getExternalIPUrl();
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestType(WHHttpRequestType.GET);
        downloader.setRequestURLString(requestUrlString);
        downloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        downloader.isJSONType = true;
        downloader.processRequest();
    }

    /**
     * Returns null when no activity was supplied, and that null is passed on as the request URL.
     */
    private String getExternalIPUrl() {
        if (activity == null) {
            return null;
        }
        return WHEnvironmentManager.shared().getExternalIpAddressUrl();
    }

    private void handleDownloadDidSuccess(String data) {
        // The body is taken as plain text; trim drops surrounding whitespace such as a trailing
        // newline.
        ipAddressString = data.trim();
        Log.i(TAG, "External IP Address: " + ipAddressString);
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void downloadDidFinish(String data) {

    }

    @Override
    public void downloadWithError(int errorCode) {
        Log.i(TAG, "downloadWithError: " + errorCode);
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int responseCode, String data) {
        // Either a 200 or any non-empty body counts as success, so a non-200 reply with text is
        // still stored as the address. Only a non-200 with an empty body reports failure, and that
        // is always reported as 404, whatever the real code.
        if (responseCode == HttpURLConnection.HTTP_OK || !WHUtility.isEmpty(data)) {
            handleDownloadDidSuccess(data);
        } else {//return a failure message
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(HttpURLConnection.HTTP_NOT_FOUND, TAG);
            }
        }
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
