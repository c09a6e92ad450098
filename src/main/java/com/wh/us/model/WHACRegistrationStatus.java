/*
 * Fetches the registration status for the approval token held by WHACManager and reports the
 * outcome to a WHDataRefreshListener, tagging each report with TAG. downloadRegistrationStatus
 * builds a new WHDownloader for a GET. That downloader calls doOnPreExecute first. It then calls
 * doOnPostExecute for a status it accepts, or downloadWithError for anything else. On success the
 * response fields are stored on WHACManager; on an accepted error status the server's message is
 * stored there before the listener hears the code.
 */
package com.wh.us.model;

import android.app.Activity;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;

import org.json.JSONObject;

public class WHACRegistrationStatus implements WHDownloadTaskListener {
    public static final String TAG = "WHACRegistrationStatus";
    private WHDataRefreshListener dataRefreshListener;
    private Activity activity;
    private WHDownloader downloader;

    public WHACRegistrationStatus(WHDataRefreshListener dataRefreshListener, Activity activity) {
        this.dataRefreshListener = dataRefreshListener;
        this.activity = activity;
    }

    /**
     * Replaces any earlier downloader, so each call sends a new request; the callbacks come back
     * on the activity's UI thread.
     */
    public void downloadRegistrationStatus() {
        initDownloader();
        this.downloader.processRequest();
    }

    private void initDownloader() {
        this.downloader = new WHDownloader(this, this.activity);
        this.downloader.setRequestURLString(getFeatureURL());
        this.downloader.setRequestType(WHHttpRequestType.GET);
        // Besides the 200 the downloader accepts by default, these codes reach doOnPostExecute so
        // their bodies can be read; any other code goes to downloadWithError with the raw status.
        this.downloader.addAllowStatusCode(202);
        this.downloader.addAllowStatusCode(201);
        this.downloader.addAllowStatusCode(403);
        this.downloader.addAllowStatusCode(404);
        this.downloader.addAllowStatusCode(500);
    }

    private String getFeatureURL() {
        // Both tokens are read from WHACManager at call time and appended as they are; with base
        // B, approval token A and location token L the URL is B + "registrations/A?api_token=L".
        return WHEnvironmentManager.shared().getRegistrationsV2BaseUrl() + "registrations/" + WHACManager.shareManager(this.activity).getApprovalToken() + "?api_token=" + WHACManager.shareManager(this.activity).getLocationCheckToken();
    }

    /**
     * Receives transport failures and unaccepted status codes from WHDownloader and passes the
     * same code on to the listener.
     */
    public void downloadWithError(int error) {
        if (this.dataRefreshListener != null) {
            this.dataRefreshListener.dataRefreshWithError(error, TAG);
        }
    }

    public void downloadDidFinish(String modelData) {
    }

    /**
     * 200, 201 and 202 count as success. For 403, 404 and 500, the body is read for an error
     * message, and then the status code itself is reported as the error.
     */
    public void doOnPostExecute(int statusNumber, String data) {
        // A null body yields -204, with no WHACManager update and no finish call.
        if (data == null) {
            if (this.dataRefreshListener != null) {
                this.dataRefreshListener.dataRefreshWithError(-204, TAG);
            }
            return;
        }
        try {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
            if (statusNumber == 200 || statusNumber == 202 || statusNumber == 201) {
                if (jsonObject.has("response")) {
                    WHACManager.shareManager(this.activity).setApprovalMessage(jsonObject.getString("response"));
                }
                if (jsonObject.has("aw_id")) {
                    WHACManager.shareManager(this.activity).setAwID(jsonObject.getString("aw_id"));
                }
                if (this.dataRefreshListener != null) {
                    this.dataRefreshListener.dataRefreshDidFinish(TAG);
                    return;
                }
                return;
            } else if (statusNumber == 403) {
                // A 403 reads the "reason" key; 404 and 500 read "error" instead.
                if (jsonObject.has("reason")) {
                    WHACManager.shareManager(this.activity).setApprovalErrorMessage(jsonObject.getString("reason"));
                }
            } else if ((statusNumber == 404 || statusNumber == 500) && jsonObject.has("error")) {
                WHACManager.shareManager(this.activity).setApprovalErrorMessage(jsonObject.getString("error"));
            }
            // Reached for 403, 404 and 500 whether or not a message was found.
            if (this.dataRefreshListener != null) {
                this.dataRefreshListener.dataRefreshWithError(statusNumber, TAG);
            }
        } catch (Exception e) {
            // Any exception while reading fields or updating WHACManager is reported as -202
            // rather than as the HTTP status.
            e.printStackTrace();
            if (this.dataRefreshListener != null) {
                this.dataRefreshListener.dataRefreshWithError(-202, TAG);
            }
        }
    }

    public void doOnPreExecute() {
        if (this.dataRefreshListener != null) {
            this.dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
