/*
 * Changes the logged-in account's PIN with a PUT to the accounts API and exposes the parsed
 * outcome through getters. resetPin builds the URL from the shared account number and session
 * token and sends {"pin": ...} as the body. doOnPostExecute reads valid, message, status and cause
 * from the response into fields, then tells the listener it finished. Callers read isValid,
 * getMessage and the other getters after dataRefreshDidFinish. If a response lacks a key, the
 * matching field keeps its value from an earlier call.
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
import com.wh.us.utils.WHUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class WHResetPin implements WHDownloadTaskListener {

    public String TAG = "WHResetPin";
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;

    /**
     * Set only from a response, and false until a response containing "valid" arrives.
     */
    private boolean isValid;
    private boolean isAccountDisable;
    private String message, cause, status;

    public boolean isAccountDisable() {
        return isAccountDisable;
    }

    public boolean isValid() {
        return isValid;
    }

    public String getMessage() {
        return message;
    }

    public String getCause() {
        return cause;
    }

    public String getStatus() {
        return status;
    }

    public WHResetPin(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * An empty pin returns without a request or any listener callback, so a caller waiting on the
     * listener hears nothing.
     */
    public void resetPin(String pin) {
        Log.i(TAG, "resetPin");
        if (WHUtility.isEmpty(pin)) return;
        String token = WHUserInfo.shared().getToken();
        String accountNumber = WHUserInfo.shared().getAccountNumber();
        String url = WHEnvironmentManager.shared().getAccountsApiBaseUrl() + "accounts" + "/" + accountNumber+"?token="+token;
        JSONObject postParamsObject = new JSONObject();
        try {
             postParamsObject.put("pin", pin);
            executeDownload(url, WHHttpRequestType.PUT, postParamsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a new downloader on every call and adds 200, 400 and 404 to its allowed status
     * codes. doOnPostExecute parses whatever body arrives, so the field values depend on which of
     * these statuses came back.
     */
    private void executeDownload(String urlString, WHHttpRequestType httpRequestType, String postParams) {
        if (WHUtility.isEmpty(urlString)) return;
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.addAllowStatusCode(200);
        downloader.addAllowStatusCode(400);
        downloader.addAllowStatusCode(404);
        downloader.setPostParamsString(postParams);
        downloader.setRequestURLString(urlString);
        // When httpRequestType is null, the downloader keeps its default method.
        if (httpRequestType != null)
            downloader.setRequestType(httpRequestType);
        // the query string carries the session token, so it is left out of the log
        Log.i(TAG, "executeDownload urlString: " + urlString.split("\\?")[0]);
        downloader.processRequest();
    }

    @Override
    public void downloadDidFinish(String responseData) {
    }

    @Override
    public void downloadWithError(int statusCode) {
        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
    }

    @Override
    public void doOnPostExecute(int statusCode, String postExecuteResult) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + " data: " + postExecuteResult);
        // A body that is not valid JSON throws here and leaves every field as it was, yet the
        // listener still gets dataRefreshDidFinish below.
        try {
            JSONObject jsonObject = new JSONObject(postExecuteResult);
            if (jsonObject.has("valid")) {
                isValid = jsonObject.getBoolean("valid");
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
            }
            if (jsonObject.has("cause")) {
                cause = jsonObject.getString("cause");
                // The match is exact apart from case: "account disabled" sets the flag, while
                // "Account disabled." clears it. The flag changes only when "cause" is present.
                if ((!WHUtility.isEmpty(cause) && cause.equalsIgnoreCase("Account disabled"))) {
                    isAccountDisable = true;
                } else {
                    isAccountDisable = false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshStart(TAG);
    }
}
