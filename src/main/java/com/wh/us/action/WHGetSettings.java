/*
 * Fetches the account's settings and keeps two flags, multi-factor and login notification. The
 * request carries the session token plus the basic-auth property from WHAPIHelper. Results flow
 * through the same callback pattern as the voluntary-limits loader: a 200 with a body is parsed,
 * any other status goes to the listener as an error, and a parse failure reports -202. Both flags
 * stay false until a response carrying their keys is parsed, and a missing key keeps the earlier
 * value.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class WHGetSettings implements WHDownloadTaskListener {
    /**
     * This is an instance field rather than a static one, and is passed on every listener
     * callback.
     */
    public String TAG = "WHGetSettings";
    private Activity activity;

    private WHDownloader dataDownloader;
    private WHDataRefreshListener dataRefreshListener;

    private boolean multiFactorEnabled = false;
    private boolean loginNotificationEnabled = false;

    public WHGetSettings(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    public boolean getMultiFactorEnabled() {
        return multiFactorEnabled;
    }

    public boolean getLoginNotificationEnabled() {
        return loginNotificationEnabled;
    }

    /**
     * A new downloader is built on each call. Besides the session token, this request also adds
     * the basic-auth property, which the limits request does not send.
     */
    public void loadData() {
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestURLString(getFeatureUrlString());
        downloader.addRequestProperty(new WHRequestProperty(activity.getString(R.string.header_session_token_key), WHUserInfo.shared().getToken()));
        downloader.addRequestProperty(WHAPIHelper.getApiBasicAuth(activity.getApplicationContext()));
        downloader.processRequest();
    }

    private String getFeatureUrlString() {
        return WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts/" + WHUserInfo.shared().getAccountNumber() + "/settings";
    }


    @Override
    public void downloadDidFinish(String data) {
        // Reported once the body is parsed (doOnPostExecute).
    }
    @Override
    public void downloadWithError(int errorCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }
    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "status code: " + statusCode + " data: " + data);
        // Only status 200 with a non-null body is parsed. Other statuses, and a 200 with a null
        // body, are reported as that status code.
        if (data != null && statusCode == HttpURLConnection.HTTP_OK) {
            try {
                parseJsonData(data);
            } catch (JSONException e) {
                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshWithError(-202, TAG);
                }
                e.printStackTrace();
            }
        } else if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
    }

    private void parseJsonData(String data) throws JSONException {
        JSONObject j = new JSONObject(data);
        // The first flag is assigned before the second is read, so a bad second value leaves the
        // first one already updated.
        if (j.has("multiFactorEnabled")) {
            multiFactorEnabled = j.getBoolean("multiFactorEnabled");
        }
        if (j.has("loginNotificationEnabled")) {
            loginNotificationEnabled = j.getBoolean("loginNotificationEnabled");
        }
        if (dataRefreshListener != null) {
            Log.i(TAG, "finished parsing Data");
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }
    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
