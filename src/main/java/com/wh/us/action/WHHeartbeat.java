/*
 * Checks the current session by sending a GET to the sessions endpoint for the stored token, with
 * the user agent and an optional one-time-code header. processHeartBeat builds a fresh downloader
 * each time and sends the request. The response itself is only logged. The outer listener hears
 * the start and any downloader errors. The class also implements WHDataRefreshListener, and
 * forwards starts and errors it receives to its own listener under its own TAG.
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
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;

import java.net.HttpURLConnection;

public class WHHeartbeat implements WHDownloadTaskListener, WHDataRefreshListener  {
    /**
     * Listeners receive this string as the tag for heartbeat callbacks.
     */
    public String TAG = "WHValidateAccount";
    private Activity activity;

    private WHDownloader dataDownloader;
    private WHDataRefreshListener dataRefreshListener;
    private WHExternalIPTracker externalIPTracker;

    private boolean isValid;
    private String errorDescription;
    private String username;
    private String password;
    private String twoFactorCode;

    public WHHeartbeat(Activity activity, WHDataRefreshListener dataRefreshListener) {
        twoFactorCode = "";
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * Marks 201, 400, 401, 403, 404 and 423 as allowed status codes for the downloader. The URL is
     * the session v2 base URL plus "sessions/" and the current token.
     */
    private void initDownloader() {
        dataDownloader = new WHDownloader(this, activity);
        dataDownloader.isJSONType = true;
        dataDownloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        // The null guard keeps the equals call below from throwing. The WHUS-OTP header is added
        // only when a non-empty code is set.
        if (twoFactorCode == null) {
            twoFactorCode = "";
        }
        if(!twoFactorCode.equals("")) {
            dataDownloader.addRequestProperty(new WHRequestProperty("WHUS-OTP", twoFactorCode));
        }
        dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_CREATED);
        dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_BAD_REQUEST);
        dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
        dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_FORBIDDEN);
        dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
        dataDownloader.addAllowStatusCode(423);
        dataDownloader.setRequestType(WHHttpRequestType.GET);
        String url = WHEnvironmentManager.shared().getSessionApiV2BaseUrl() + "sessions/" + WHUserInfo.shared().getToken();
        dataDownloader.setRequestURLString(url);

    }

    /**
     * initDownloader must run first, because dataDownloader is null until then. Each call replaces
     * the previous downloader with a new one.
     */
    public void processHeartBeat(){
        initDownloader();
        dataDownloader.processRequest();
    }

    @Override
    public void downloadDidFinish(String data) {

    }

    @Override
    public void downloadWithError(int errorCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    /**
     * The status and body are only logged. No finish or error callback reaches the listener from
     * here.
     */
    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + ": " + data);

    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        if (tag.equalsIgnoreCase(externalIPTracker.TAG)) {
        }
    }

    /**
     * Errors from a nested source are re-tagged with this class's TAG, so the outer listener sees
     * the heartbeat's tag and not the source's.
     */
    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }    }

    /**
     * Starts are forwarded the same way, also under this class's TAG.
     */
    @Override
    public void dataRefreshStart(String tag) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }    }
}
