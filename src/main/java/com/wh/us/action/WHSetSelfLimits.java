/*
 * Sends responsible-gaming settings for the logged-in account to the accounts v2 API, with the
 * session token as a header. setCoolingOff posts a cooling-off period of a given number of days.
 * setLimits posts a maximum value for a limit type and period. Each call replaces the shared
 * downloader field, which downloadWithError later reads to get the server's error body. Success
 * reaches the listener through downloadDidFinish. Errors arrive through downloadWithError, which
 * joins the messages from the response's errors array for getErrorMessages, or through
 * doOnPostExecute for any non-200 status.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHSetSelfLimits implements WHDownloadTaskListener {
    public static String TAG = "WHSetSelfLimits";
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private String errorMessages;
    /**
     * Kept as a field because downloadWithError reads its error response after the request ends.
     * Starting a second request before the first reports back replaces the one whose error body
     * would be read.
     */
    private WHDownloader downloader;


    public WHSetSelfLimits(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    public void setCoolingOff(int days) {
        downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.addAllowStatusCode(200);
        String urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts" + "/" + WHUserInfo.shared().getAccountNumber() + "/" + "cooling-off-periods";
        downloader.setRequestURLString(urlString);
        // The header name comes from a string resource, and its value is the session token read at
        // call time.
        WHRequestProperty property = new WHRequestProperty(activity.getString(R.string.header_session_token_key),
                WHUserInfo.shared().getToken());
        downloader.addRequestProperty(property);
        downloader.setRequestType(WHHttpRequestType.POST);
                JSONObject postObject = new JSONObject();
        try {
            postObject.put("duration",days);
            // The device field is always sent as an empty string.
            postObject.put("device","");
        } catch(Exception e){
            e.printStackTrace();
        }
        downloader.setPostParamsString(postObject.toString());
        downloader.processRequest();

    }
    /**
     * limitType and limitPeriod go straight into the path, so type "A" and period "B" give
     * .../voluntaryLimits/A/B. A null limitType throws at the equalsIgnoreCase check below, before
     * any request is sent.
     */
    public void setLimits(int amount, String limitType, String limitPeriod) {
        downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.addAllowStatusCode(200);
        String urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts" + "/" + WHUserInfo.shared().getAccountNumber() + "/" + "voluntaryLimits" + "/" + limitType + "/" + limitPeriod;
        downloader.setRequestURLString(urlString);
        WHRequestProperty property = new WHRequestProperty(activity.getString(R.string.header_session_token_key),
                WHUserInfo.shared().getToken());
        downloader.addRequestProperty(property);
        downloader.setRequestType(WHHttpRequestType.POST);
        // Every type except "login-time" is multiplied by 100. So 50 is sent as 5000, while a
        // login-time value of 50 stays 50. Amounts above 21474836 overflow int and wrap to a
        // negative number.
        if(!limitType.equalsIgnoreCase("login-time")) {
            amount =  amount*100;
        }
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("maxValue", amount);
        } catch(Exception e){
            e.printStackTrace();
        }
        downloader.setPostParamsString(postObject.toString());
        downloader.processRequest();

    }

    @Override
    public void downloadDidFinish(String responseData) {
        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    @Override
    public void downloadWithError(int statusCode) {
        if (dataRefreshListener != null) {
            // Errors are parsed only when a listener is set, so without one errorMessages keeps
            // its old value.
            String errorMessage = "";
            try {
                JSONObject jsonObject = new JSONObject(downloader.getErrorResponse());
                if (jsonObject.has("errors")) {
                    JSONArray errorsArray = jsonObject.getJSONArray("errors");
                    for (int i = 0; i < errorsArray.length(); i++) {
                        JSONObject errorsObject = errorsArray.getJSONObject(i);
                        // Messages are joined with newlines, so errors
                        // [{"message":"A"},{"message":"B"}] give "A\nB". An entry without a
                        // message still adds a separator after earlier text.
                        if (!errorMessage.equalsIgnoreCase(""))
                            errorMessage = errorMessage + "\n";

                        if (errorsObject.has("message")) {
                            errorMessage = errorMessage + errorsObject.getString("message");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored even when parsing fails partway, in which case it holds whatever was joined
            // before the failure, possibly "".
            this.errorMessages = errorMessage;

            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String postExecuteResult) {
        Log.i(TAG, "status code: " + statusCode + " data: " + postExecuteResult);
        // A 200 response with a body neither finishes nor errors here; the finish is reported by
        // downloadDidFinish. -202 reports a body that failed to parse.
        if (postExecuteResult != null && statusCode == 200) {
            try {
                parseJsonData(postExecuteResult);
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
    public String getErrorMessages() {
        return errorMessages;
    }
}
