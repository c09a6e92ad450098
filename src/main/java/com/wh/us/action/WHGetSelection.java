/*
 * Loads one betting selection by id, together with its market, event, competition and name, and
 * makes it available after the listener reports success. loadData builds a WHDownloader with
 * session-token and basic-auth headers; the downloader calls doOnPreExecute, then doOnPostExecute
 * or downloadWithError. A 200 response is mapped by Gson into a WHSelection kept for getSelection,
 * and other outcomes reach the listener as error codes.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHAPIHelper;

import org.json.JSONException;

public class WHGetSelection implements WHDownloadTaskListener {

    public static String TAG = WHGetSelection.class.getSimpleName();
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    /**
     * Null until a 200 response has been parsed.
     */
    private WHSelection selection;
    private WHDownloader dataDownloader;
    private String selectionId;

    public WHGetSelection(Activity activity, WHDataRefreshListener dataRefreshListener, String selectionId) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        this.selectionId = selectionId;
    }

    /**
     * The downloader is a local variable, so each call makes a separate request and nothing is
     * reused.
     */
    public void loadData() {
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestURLString(getFeatureUrlString());
        downloader.addRequestProperty(new WHRequestProperty(activity.getString(R.string.header_session_token_key), WHUserInfo.shared().getToken()));
        downloader.addRequestProperty(WHAPIHelper.getApiBasicAuth(activity.getApplicationContext()));
        downloader.processRequest();
    }

    /**
     * E.g. selectionId "42" gives product base +
     * "selections/42?include=market.event.competition,name".
     */
    private String getFeatureUrlString() {
        return WHEnvironmentManager.shared().getProductBaseUrl()
                + "selections"
                + "/" + selectionId
                + "?include=market.event.competition,name";
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void downloadWithError(int statusCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
    }

    @Override
    public void downloadDidFinish(String result) {

    }

    @Override
    public void doOnPostExecute(int responseCode, String responseData) {
        Log.i(TAG, "status code: " + responseCode + " data: " + responseData);
        // A null body with code 200 is still sent to the listener as error 200.
        if (responseData != null && responseCode == 200) {
            try {
                parseJsonData(responseData);
            } catch (JSONException | JsonParseException e) {
                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshWithError(-202, TAG);
                }
                e.printStackTrace();
            }
        } else if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(responseCode, TAG);
        }
    }

    private void parseJsonData(String responseData) throws JSONException {
        // selection is set before the listener runs, so getSelection is already valid inside
        // dataRefreshDidFinish; it is set even when there is no listener.
        selection = new Gson().fromJson(responseData, WHSelection.class);
        if (dataRefreshListener != null) {
            Log.i(TAG, "finished parsing Data");
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    public WHSelection getSelection() {
        return selection;
    }
}
