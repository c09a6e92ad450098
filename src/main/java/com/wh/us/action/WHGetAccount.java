/*
 * Fetches either the signed-in user's account record or, during login, the session for the current
 * token, and reports the outcome to a WHDataRefreshListener. processAccounting builds a
 * WHDownloader in initDownloader and starts it; the downloader then calls back doOnPreExecute and
 * later doOnPostExecute or downloadWithError. A successful response is stored in the shared
 * WHUserInfo and, when logging in, decides whether wagering is allowed. Callers read isStatus,
 * isWagerAllowed and getErrorDescription once the listener reports completion or an error.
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
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class WHGetAccount implements WHDownloadTaskListener {
    public String TAG = WHGetAccount.class.getSimpleName();
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private WHDownloader dataDownloader;
    /**
     * Set true in doOnPostExecute once a non-empty 200 response arrives, before its JSON is
     * parsed.
     */
    private boolean status;
    /**
     * Holds the first "errors" message or the raw body of a failed response; it is never cleared,
     * so a later call can still show an earlier message.
     */
    private String errorDescription = "";
    /**
     * Chooses the sessions endpoint instead of the accounts endpoint, and turns on the
     * wager-status check.
     */
    private boolean isLoggingIn = false;
    private boolean isWagerAllowed;

    public WHGetAccount(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    public WHGetAccount(Activity activity, WHDataRefreshListener dataRefreshListener, boolean isLoggingIn) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        this.isLoggingIn = isLoggingIn;
    }

    public boolean isWagerAllowed() {
        return isWagerAllowed;
    }

    public boolean isStatus() {
        return status;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * status is reset only after the request has been handed to the downloader; doOnPostExecute is
     * where it becomes true.
     */
    public void processAccounting() {
        executeDownloader();
        status = false;
    }

    private void executeDownloader() {
        initDownloader();
        dataDownloader.processRequest();
    }

    /**
     * Builds a new downloader on every call, so repeated processAccounting calls never reuse
     * request headers.
     */
    private void initDownloader() {
        dataDownloader = new WHDownloader(this, activity);
        dataDownloader.isJSONType = true;
        //add useragent
        dataDownloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        // Starts from the session URL, e.g. session base + "sessions/" + token; the non-login
        // branch below replaces it with account base + "accounts/" + account number and adds the
        // session token header.
        String urlString = WHEnvironmentManager.shared().getSessionApiV2BaseUrl() + "sessions" + "/" + WHUserInfo.shared().getToken();
        if (!isLoggingIn) {
            //add session token
            dataDownloader.addRequestProperty(WHAPIHelper.getGCSessionToken(activity));
            urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts" + "/" + WHUserInfo.shared().getAccountNumber();
        }
        dataDownloader.setRequestURLString(urlString);
    }



    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void doOnPostExecute(int responseCode, String responseBody) {
        Log.i(TAG, "doOnPostExecute: " + responseCode + " : " + responseBody);

        //if result data is empty
        if (WHUtility.isEmpty(responseBody)) {
            // An empty body is reported as -204 whatever the HTTP code was, and status is left
            // false.
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(-204,TAG);
            }
            return;
        }

        // For a non-200 code errorDescription takes errors[0].message; a body that is not JSON or
        // has an empty or malformed errors array falls back to the raw body, while JSON without
        // "errors" leaves the old text in place.
        if (responseCode != 200) {
            if (!WHUtility.isEmpty(responseBody)) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject.has("errors")) {
                        errorDescription = jsonObject.getJSONArray("errors").getJSONObject(0).getString("message");
                    }
                } catch (Exception e) {
                    errorDescription = responseBody;
                }
            }

            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(responseCode,TAG);
            }
            return;
        }

        String wagerStatusKey = activity.getString(R.string.json_account_wager_status_key);
        String wagerStatusAllowedKey = activity.getString(R.string.json_account_wager_allowed_key);

        // Wager permission is reset first, so non-login calls and parse failures always leave it
        // false.
        status = true;
        isWagerAllowed = false;
        try {
            JSONObject jsonData = new JSONObject(responseBody);
            //Set Account Info
            WHUserInfo.shared().set(activity, jsonData);
            if (isLoggingIn) {
                // getString throws if the key is absent, which sends the call to the -202 branch
                // even though the account was already stored above.
                String wagerStatus = jsonData.getString(wagerStatusKey);
                isWagerAllowed = (!WHUtility.isEmpty(wagerStatus) && wagerStatus.equalsIgnoreCase(wagerStatusAllowedKey));
            }
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshDidFinish(TAG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // -202 marks a 200 response whose JSON could not be read.
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(-202,TAG);
            }
        }
    }

    /**
     * Transport-level failure: the downloader's error body is read for an errors[0].message, parse
     * problems are only logged, and the listener gets the downloader's code.
     */
    @Override
    public void downloadWithError(int responseCode) {
        final String result = dataDownloader.getErrorResponse();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("errors")) {
                errorDescription = jsonObject.getJSONArray("errors").getJSONObject(0).getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(responseCode, TAG);
        }
    }

    @Override
    public void downloadDidFinish(String result) {

    }
}
