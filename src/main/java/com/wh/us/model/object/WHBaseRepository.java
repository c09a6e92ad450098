/*
 * Base for data sources that fetch JSON over HTTP and report to a refresh listener. loadData or
 * postData builds a fresh downloader from the stored URL, headers and allowed status codes and
 * starts it. The downloader then calls doOnPostExecute, which saves the response headers, hands
 * the body to parseData, lets subclasses subscribe for updates and finally notifies the listener.
 * The URL and any headers must be set before a request, since they are copied into the downloader
 * when it is created.
 */
package com.wh.us.model.object;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WHBaseRepository
        implements WHDownloadTaskListener {

    /**
     * Set to the runtime class's simple name and passed to listener callbacks to identify the
     * source.
     */
    public String TAG;

    private String url;
    private List<WHRequestProperty> requestHeaders;
    private List<Integer> allowedStatusCodes;
    private String errorResponse;
    protected WHDataRefreshListener dataRefreshListener;
    /**
     * Downloader of the latest request; replaced on each load or post and read back by
     * doOnPostExecute and getErrorString.
     */
    private WHDownloader downloader;
    protected Activity activity;
    protected Map<String, List<String>> responseHeaderFields;
    /**
     * Prefix for per-market messaging topics; subclasses append a market id.
     */
    protected String MARKET_TOPIC_PREFIX = "topics/markets/";

    public WHBaseRepository(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        this.TAG = getClass().getSimpleName();

        errorResponse = "";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Always a GET to the current url.
     */
    public void loadData() {
        WHHttpRequestType requestType = WHHttpRequestType.GET;
        downloader = createDownloader(this.url, requestType);

        downloader.processRequest();
    }

    public void postData(String rawBody) {
        Log.i(TAG, "PostData requestBody: " + rawBody);

        downloader = createDownloader(this.url, WHHttpRequestType.POST);
        downloader.setPostParamsString(rawBody);
        downloader.processRequest();
    }

    /**
     * Headers and status codes are copied at this point, so ones added later affect only later
     * requests.
     */
    protected WHDownloader createDownloader(String url, WHHttpRequestType requestType) {
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestType(requestType);
        downloader.setRequestURLString(url);
        downloader.isJSONType = true;

        addHeaders(downloader);
        addAllowedStatusCodes(downloader);

        return downloader;
    }

    protected void parseData(int statusCode, String rawJsonData) {
        throw new UnsupportedOperationException("parseData is not implemented for this data type.");
    }

    private void addHeaders(WHDownloader downloader) {
        if (requestHeaders == null || requestHeaders.isEmpty()) { return; }

        for (WHRequestProperty requestProperty: requestHeaders) {
            downloader.addRequestProperty(requestProperty);
        }
    }

    public void addHeader(String key, String value) {
        WHRequestProperty requestProperty = new WHRequestProperty(key, value);
        addHeader(requestProperty);
    }

    private void addAllowedStatusCodes(WHDownloader downloader) {
        if (allowedStatusCodes == null || allowedStatusCodes.isEmpty()) { return; }

        for (Integer statusCode: allowedStatusCodes) {
            downloader.addAllowStatusCode(statusCode);
        }
    }

    /**
     * The list is created lazily, and duplicates are kept as added.
     */
    public void addAllowedStatusCode(int statusCode) {
        if (allowedStatusCodes == null) {
            allowedStatusCodes = new ArrayList<>();
        }
        allowedStatusCodes.add(statusCode);
    }

    public void addHeader(WHRequestProperty requestProperty) {
        if (requestHeaders == null) {
            requestHeaders = new ArrayList<>();
        }
        requestHeaders.add(requestProperty);
    }

    /**
     * Needs a prior loadData or postData, since it reads the last downloader. Returns the "error"
     * member of a JSON error body, so {"error":"Bad stake"} gives "Bad stake"; an empty body, a
     * body without that member or a non-JSON body gives an empty string.
     */
    public String getErrorString() {
        String errorString = downloader.getErrorResponse();
        String retString = "";

        if (!errorString.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(downloader.getErrorResponse());

                if (jsonObject.has("error")) {
                    retString = jsonObject.getString("error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retString;
    }

    @Override
    public void doOnPreExecute() {
        // Override this if need todo something on Pre-Execute.
    }

    /**
     * Order matters: parseData fills the model before subscribeForUpdates reads it, and the
     * listener hears of success only after both. A JsonSyntaxException skips subscription and
     * reports -202; other exceptions propagate to the caller.
     */
    @Override
    public void doOnPostExecute(int responseCode, String data) {

        responseHeaderFields = downloader.getConnectionHeaderFields();

        try {
            parseData(responseCode, data);

            Log.i(TAG, "doOnPostExecute finished parsing data: " + data);

            subscribeForUpdates();
            dataRefreshListener.dataRefreshDidFinish(TAG);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            dataRefreshListener.dataRefreshWithError(-202, TAG);
        }
    }

    /**
     * Passes the downloader's error code through unchanged, and does nothing when no listener is
     * set.
     */
    @Override
    public void downloadWithError(int errorCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void downloadDidFinish(String data) {
        // Override this if need todo something on finished download.
    }

    /**
     * Hook run after each successful parse; empty by default.
     */
    protected void subscribeForUpdates() {
        // Override this and subscribe toTopics.
    }
}
