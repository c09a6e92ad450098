/*
 * Saves a caller-built settings JSON object for the logged-in account with a PUT to the accounts
 * v2 settings endpoint. The session token is sent as a request header. Progress goes to an
 * optional listener under TAG: start in doOnPreExecute, then finish or error from either
 * doOnPostExecute or downloadWithError.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class WHSetSettings implements WHDownloadTaskListener {
    public static String TAG = "WHSetSettings";
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;

    public WHSetSettings(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * postObject must be non-null, and its toString is sent as the body. The downloader is local
     * to each call, so calls share no request state.
     */
    public void setSettings(JSONObject postObject) {

        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.addAllowStatusCode(200);
        String urlString = getFeatureUrlString();
        downloader.setRequestURLString(urlString);
        WHRequestProperty property = new WHRequestProperty(activity.getString(R.string.header_session_token_key), WHUserInfo.shared().getToken());
        downloader.addRequestProperty(property);
        downloader.setRequestType(WHHttpRequestType.PUT);
        downloader.setPostParamsString(postObject.toString());
        downloader.processRequest();
    }

    private String getFeatureUrlString() {
        String urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts" + "/" +
                WHUserInfo.shared().getAccountNumber() + "/" + "settings";
        return urlString;
    }

    @Override
    public void downloadDidFinish(String responseData) {
        // Reported once the body is parsed (doOnPostExecute).
    }

    @Override
    public void downloadWithError(int statusCode) {
        if (dataRefreshListener != null) {
            // A 204 reaching the error path is reported to the listener as finished, not as an
            // error.
            if (statusCode == 204) {
                dataRefreshListener.dataRefreshDidFinish(TAG);
            } else {
                dataRefreshListener.dataRefreshWithError(statusCode, TAG);
            }
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String postExecuteResult) {
        Log.i(TAG, "status code: " + statusCode + " data: " + postExecuteResult);
        // Only a 200 with a non-null body counts as success here. Any other status, or a null
        // body, goes to dataRefreshWithError with that status, and -202 marks a body that failed
        // to parse.
        if (postExecuteResult != null && statusCode == 200) {
            try {
                parseJsonData(postExecuteResult);
                if (dataRefreshListener != null)
                    dataRefreshListener.dataRefreshDidFinish(TAG);
            } catch (JSONException e) {
                if (dataRefreshListener != null)
                    dataRefreshListener.dataRefreshWithError(-202, TAG);
                e.printStackTrace();
            }
        } else {
            if (dataRefreshListener != null)
                dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }

    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshStart(TAG);
    }

    private void parseJsonData(String postExecuteResult) throws JSONException {

    }


}
