/*
 * Tells the payments gateway that a deposit has finished by sending a POST to its
 * deposits/complete endpoint. The account number and session token from WHUserInfo go in the query
 * string, and the token is repeated in a header. complete() builds and starts the request in one
 * step. The reply is only logged, so callers receive no result or error callback.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;

import java.net.HttpURLConnection;

public class WHCompleteDeposit implements WHDownloadTaskListener {
    public static String TAG = WHCompleteDeposit.class.getSimpleName();

    private Activity activity;

    public WHCompleteDeposit(Activity activity) {
        this.activity = activity;
    }

    public void complete() {
        initDownloader();
    }

    /**
     * No body is posted; both values travel in the URL, and 200 is the only status registered as
     * allowed.
     */
    private void initDownloader() {
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_OK);
        String urlString = WHEnvironmentManager.shared().getPaymentsBaseUrl();
        urlString = urlString + "/gateway/sightline/deposits/complete" + "?accountId=" + WHUserInfo.shared().getAccountNumber()
                + "&token=" + WHUserInfo.shared().getToken();
        downloader.setRequestURLString(urlString);
        WHRequestProperty xSessionTokenProperty = new WHRequestProperty(activity.getString(R.string.header_session_token_key), WHUserInfo.shared().getToken());
        downloader.addRequestProperty(xSessionTokenProperty);
        downloader.setRequestType(WHHttpRequestType.POST);
        downloader.processRequest();
    }

    @Override
    public void downloadDidFinish(String data) {
        Log.i(TAG, data);
    }

    @Override
    public void downloadWithError(int errorCode) {

    }

    @Override
    public void doOnPostExecute(int responseCode, String data) {
        Log.i(TAG, "doOnPostExecute: " + responseCode + " : " + data);
    }

    @Override
    public void doOnPreExecute() {

    }
}
