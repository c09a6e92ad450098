/*
 * Logs a user in by first asking an external IP tracker for the device's public address, then
 * POSTing the username, password, that address, the phone number and a "mobile" client marker as
 * JSON to the sessions endpoint. The class listens to both the tracker and the downloader. The
 * tracker's finish callback starts the login request, and each downloader or tracker callback it
 * forwards reaches the caller's listener tagged with this class's TAG. A 201 reply stores the
 * returned token and sets isValid, while other replies fill errorDescription.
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
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WHValidateAccount implements WHDownloadTaskListener, WHDataRefreshListener {

    private String username;
    private String password;
    /**
     * An empty string means no OTP header is sent; null is turned into empty when the request is
     * built.
     */
    private String twoFactorCode;
    private WHDownloader dataDownloader;
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    public String TAG = "WHValidateAccount";
    private String errorDescription;
    private boolean isValid;
    /**
     * Kept so that, when it calls back, its TAG can be matched and its resolved IP read.
     */
    private WHExternalIPTracker externalIPTracker;


    public WHValidateAccount(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.twoFactorCode = "";
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * The code is read only when the login request is built, which happens after the IP lookup
     * finishes, not when a process method is called.
     */
    public void setTowFactorCode(String twoFactorCode) {
        this.twoFactorCode = twoFactorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Neither entry point sends anything itself: each only records the credentials and starts the
     * IP lookup, and the request follows from dataRefreshDidFinish.
     */
    public void processAccountValidationAsync(String username, String password) {
        this.username = username;
        this.password = password;

        getExternalIPAddressAndStartValidateProcess();
    }

    /**
     * Used to re-validate the current user, with the username taken from the stored account number
     * instead of a parameter.
     */
    public void processAccountValidation(String password) {
        this.password = password;
        this.username = WHUserInfo.shared().getAccountNumber();

        getExternalIPAddressAndStartValidateProcess();
    }

    private void processLoginWithIpAddress(String ipAddressString) {
        initDownloader();

        String postParams = getLoginParamsString(ipAddressString);
        this.dataDownloader.setPostParamsString(postParams);
        dataDownloader.processRequest();
    }


    /**
     * A new downloader is made for every attempt, so headers and allowed statuses from an earlier
     * attempt are not carried over.
     */
    private void initDownloader() {
        this.dataDownloader = new WHDownloader(this, this.activity);
        this.dataDownloader.isJSONType = true;
        this.dataDownloader.addRequestProperty(WHAPIHelper.getUserAgent(this.activity));

        // Without this, a null set through setTowFactorCode would make the equals check below
        // throw.
        if (this.twoFactorCode == null) this.twoFactorCode = "";
        if (!this.twoFactorCode.equals("")) {
            WHRequestProperty property = new WHRequestProperty("WHUS-OTP", this.twoFactorCode);
            this.dataDownloader.addRequestProperty(property);
        }

        // Besides 201, these error statuses, including 423, are registered with the downloader.
        // doOnPostExecute treats only 201 as success and sends the rest through its error branch
        // with the status as the error code.
        this.dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_CREATED);
        this.dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_BAD_REQUEST);
        this.dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
        this.dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_FORBIDDEN);
        this.dataDownloader.addAllowStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
        this.dataDownloader.addAllowStatusCode(423);

        // The community-group header is added only when a group is configured; an empty group
        // skips it.
        if (!WHEnvironmentManager.shared().getCommunityGroup().equalsIgnoreCase(""))
            this.dataDownloader.addToRequestHeaders("X-WHUS-Community-Group", WHEnvironmentManager.shared().getCommunityGroup());

        this.dataDownloader.setRequestType(WHHttpRequestType.POST);
        String urlString = WHEnvironmentManager.shared().getSessionApiV2BaseUrl() + "sessions";
        this.dataDownloader.setRequestURLString(urlString);
    }

    /**
     * With org.json, putting a null value removes the key, so a null username, password or IP is
     * left out of the body rather than sent as null.
     */
    private String getLoginParamsString(String ipAddressString) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("username", this.username);
            jsonObject.put("password", this.password);
            jsonObject.put("ipAddress", ipAddressString);
            jsonObject.put("phoneNumber", WHEnvironmentManager.shared().getPhoneNumber(activity));
            jsonObject.put("client", "mobile");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Each call replaces the previous tracker. Its finish and error callbacks come back into this
     * object, which is why it implements WHDataRefreshListener.
     */
    private void getExternalIPAddressAndStartValidateProcess() {
        this.externalIPTracker = new WHExternalIPTracker(activity, this);
        this.externalIPTracker.startRetrieveExternalIpProcess();
    }

    @Override
    public void downloadWithError(int errorCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void downloadDidFinish(String responseText) {

    }

    @Override
    public void doOnPostExecute(int statusCode, String responseText) {
        // The response body may carry the session token, so only the status is logged
        Log.i(TAG, "doOnPostExecute: " + statusCode);

        // Response headers from the finished connection, needed to spot a one-time-password
        // challenge when the body is empty.
        Map<String, List<String>> requestProperty = this.dataDownloader.connectionHeaderFields;
        // An empty body gives no error text to parse, so the code reads the www-authenticate
        // header instead. Because toString renders the whole list, "TOTP" in any of its values
        // leads to -207; any other empty-body reply leads to -204.
        if (WHUtility.isEmpty(responseText)) {
            if (dataRefreshListener != null) {
                List<String> authenticateHeader = requestProperty != null ? requestProperty.get("www-authenticate") : null;
                if (authenticateHeader != null && authenticateHeader.toString().contains("TOTP")) {
                    dataRefreshListener.dataRefreshWithError(-207, TAG);
                } else {
                    dataRefreshListener.dataRefreshWithError(-204, TAG);
                }
            }

            return;

        } else if (statusCode == HttpURLConnection.HTTP_CREATED) {
            isValid = true;
            JSONObject rootJSONObject;
            try {
                rootJSONObject = new JSONObject(responseText);
                // A missing token is not treated as an error: success is still reported, and the
                // stored token is left unchanged.
                if (rootJSONObject.has("token")) {
                    String token = rootJSONObject.getString("token");
                    WHUserInfo.shared().setToken(token);
                }

                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshDidFinish(TAG);
                }

            } catch (JSONException e) {
                e.printStackTrace();

                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshWithError(-202, TAG);
                }
            }

        } else {

            // The error text falls back in stages. For {"errors":[{"message":"Locked"}]} it
            // becomes "Locked". For a non-JSON body, or an empty errors array where
            // getJSONObject(0) throws, it becomes the raw response text. A JSON body without
            // errors keeps the generic string.
            errorDescription = activity.getString(R.string.error_login_generic);

            if (!WHUtility.isEmpty(responseText)) {
                try {
                    JSONObject rootJsonObject = new JSONObject(responseText);
                    if (rootJsonObject.has("errors")) {
                        errorDescription = rootJsonObject.getJSONArray("errors").getJSONObject(0).getString("message");
                    }
                } catch (Exception ex) {
                    errorDescription = responseText;
                }
            }

            // The HTTP status itself is passed on, so the caller can tell, for example, 401 from
            // 423 and then read getErrorDescription.
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(statusCode, TAG);
            }
        }
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    /**
     * Only the tracker's finish starts the login; finish events tagged with any other name are
     * ignored.
     */
    @Override
    public void dataRefreshDidFinish(String classStringName) {
        if (classStringName.equalsIgnoreCase(this.externalIPTracker.TAG)) {
            processLoginWithIpAddress(this.externalIPTracker.getIpAddressString());
        }
    }

    /**
     * Tracker failures are forwarded under this class's TAG, and in that case no login request is
     * ever sent.
     */
    @Override
    public void dataRefreshWithError(int errorCode, String classStringName) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void dataRefreshStart(String classStringName) {

        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
