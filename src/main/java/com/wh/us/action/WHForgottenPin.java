/*
 * Asks the accounts API to send a forgotten-PIN email for a given account and exposes a message
 * for the user afterwards. postToForgotPin posts a JSON body naming the email type to the
 * account's emails endpoint. doOnPostExecute then takes the reply's message field, or a
 * customer-service text from resources on 404. The listener's dataRefreshDidFinish signals that
 * getResponseMessage is ready.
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
import com.wh.us.utils.WHUtility;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WHForgottenPin implements WHDownloadTaskListener {
    public String TAG = WHForgottenPin.class.getSimpleName();

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private String responseMessage;

    public String getResponseMessage() {
        return responseMessage;
    }

    public WHForgottenPin(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * A null or empty account ID returns without a request and without any listener callback.
     * Otherwise the ID is trimmed before going into the path, and 200 and 404 are allowed so both
     * reach doOnPostExecute.
     */
    public void postToForgotPin(String accountId) {
        if(WHUtility.isEmpty(accountId)){
            return;
        }
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_OK);
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
        String accountsBaseUrl = WHEnvironmentManager.shared().getAccountsApiBaseUrl();
        String urlString = accountsBaseUrl + "accounts/" + accountId.trim() + "/emails?api_token=" + "YOUR_API_TOKEN";
        downloader.setRequestURLString(urlString);
        downloader.setRequestType(WHHttpRequestType.POST);
        JSONObject object = new JSONObject();
        // The request is started inside the try, so if building the body fails no request is sent.
        try {
            object.put("emailType", "forgottenPIN");
            downloader.setPostParamsString(object.toString());
            downloader.processRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the listener used by all callbacks fired after this call.
     */
    public void setDataRefreshListener(WHDataRefreshListener dataRefreshListener) {
        this.dataRefreshListener = dataRefreshListener;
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

    @Override
    public void doOnPostExecute(int responseCode, String data) {
        Log.i(TAG, "doOnPostExecute: " + responseCode + " data: " + data);
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("message")) {
                responseMessage = object.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A 404 overrides any message parsed from the body with the resource string. On other
        // replies with no message field or a non-JSON body, responseMessage keeps its previous
        // value.
        if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
            responseMessage = activity.getString(R.string.please_contact_customer_service_with_number);
        }
        // Called for both 200 and 404, so callers tell the outcome apart only through
        // getResponseMessage.
        if (dataRefreshListener != null) {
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
