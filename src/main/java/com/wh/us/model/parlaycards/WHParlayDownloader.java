/*
 * Runs one HTTP request on an AsyncTask worker thread and reports the outcome to a
 * WHDownloadTaskListener. Callers configure the task through the setters before calling execute.
 * The request URL is the base URL, or the environment's lines URL when no base URL is set, with
 * the endpoint appended. doInBackground reports success through downloadDidFinished and failure
 * through downloadWithError while it is still on the worker thread. The UI-thread hooks
 * onPreExecute and onPostExecute then forward to doOnPreExecute and doOnPostExecute.
 */
package com.wh.us.model.parlaycards;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

/**
 * downloader class for loading data from service.
 *
 */

public class WHParlayDownloader extends AsyncTask<String, Objects, String> {
    private String TAG = "WHParlayDownloader";
    protected String modelData;
    protected WHDownloadTaskListener downloadTaskListener;
    private String baseUrl;
    private WHHttpRequestType requestType;
    private String postParamsString;
    private String featureEndPoint;
    private Map<String, String> requestHeaderFields;
    private int readTimeoutInterval;
    private Context context;

    /**
     * Constructor for WHParlayDownloader
     *
     * @param context  App context.
     * @param listener Download listener.
     * @param endPoint Url endpoint for the API call.
     */
    public WHParlayDownloader(Context context, WHDownloadTaskListener listener, String endPoint) {
        downloadTaskListener = listener;
        this.context = context;
        this.featureEndPoint = endPoint;
        requestType = WHHttpRequestType.GET;
        // 60 * 1000 is 60000 ms, so a read stalls for 60 seconds before it times out unless
        // setReadTimeoutInterval changes it.
        readTimeoutInterval = 60 * 1000; //millisecond as unit.
        // The context must be non-null, because getWHDefaultHeaders returns null for a null
        // context and the put calls below would then throw.
        this.requestHeaderFields = WHAPIHelper.getWHDefaultHeaders(context);
        this.requestHeaderFields.put("Content-Type", "application/json; charset=UTF-8");
        this.requestHeaderFields.put("Accept", "application/json");
    }

    public void setReadTimeoutInterval(int readTimeoutInterval) {
        this.readTimeoutInterval = readTimeoutInterval;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * If encoding fails, postParamsString keeps its previous value, which is null if it was never
     * set.
     */
    public void setPostParams(HashMap<String, String> postParams) {
        try {
            String params = WHUtility.getPostDataStringFromHashMap(postParams);
            postParamsString = params;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setPostParamsString(String params) {
        postParamsString = params;
    }

    public void setRequestType(WHHttpRequestType type) {
        this.requestType = type;
    }

    /**************** Method called by download tasks when download is completed ************/

    /**
     * for subclass use.
     *
     * @param result data string after download task.
     */
    protected void downloadDidFinished(String result) {
        // modelData is assigned on the worker thread before the listener is told.
        this.modelData = result;
        if (downloadTaskListener != null) {
            downloadTaskListener.downloadDidFinish(result);
        }
    }

    /**
     * for subclass use.
     *
     * @param errcode error code after download task.
     */
    protected void downloadWithError(int errcode) {
        if (downloadTaskListener != null) {
            downloadTaskListener.downloadWithError(errcode);
        }
    }

    protected void downloadTaskOnPostExecute(String result) {
        if (downloadTaskListener != null) {
            // The first argument is always 0.
            downloadTaskListener.doOnPostExecute(0, result);
        }
    }

    protected void downloadTaskOnPreExecute() {
        if (downloadTaskListener != null) {
            downloadTaskListener.doOnPreExecute();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // A null or empty endpoint returns null without calling any listener method, and
        // onPostExecute then skips its callback, so the caller hears nothing.
        if (featureEndPoint == null || featureEndPoint.length() == 0) {
            return null;
        }

        //build request url here.
        String url;
        if (baseUrl != null && !baseUrl.isEmpty()) {
            url = baseUrl + featureEndPoint;
        } else {
            url = WHEnvironmentManager.shared().getLinesUrl() + featureEndPoint;
        }

        HttpURLConnection connection = null;
        String responseData = null;

        try {
            URL requestURL = new URL(url);
            connection = (HttpURLConnection) requestURL.openConnection();
            connection.setConnectTimeout(WHAPIHelper.getConnectionTimeoutMilliseconds());
            connection.setReadTimeout(readTimeoutInterval);

            // The body must be written before connect(). For GET, no output stream is opened and
            // no body is sent. For POST with no parameters, an empty body is flushed.
            if (requestType == WHHttpRequestType.POST) {
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                if (postParamsString != null && !postParamsString.isEmpty()) {
                    Log.i(TAG, "postParamsString in post: " + postParamsString);
                    writer.write(postParamsString);
                }
                writer.flush();
                writer.close();
                os.close();
            }

            connection.connect();
            Log.i(TAG, "doInBackground request Type: " + connection.getRequestMethod() + " requestURL:" + url + "connection timeout: " + connection.getConnectTimeout());
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                // The "\\A" delimiter matches only the start of input, so next() returns the whole
                // response as one token. An empty body makes hasNext() false and yields "".
                Scanner s = new Scanner(in).useDelimiter("\\A");
                responseData = s.hasNext() ? s.next() : "";

                Log.i(TAG, "doInBackground, responseData:" + responseData);
                // The listener is called here on the worker thread, not on the UI thread.
                downloadDidFinished(responseData);
                return responseData;
            } else {
                // Any status other than 200, including other 2xx codes such as 201, is reported as
                // an error carrying that status code.
                downloadWithError(responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Connection Exception:" + e.toString());
            // -201 covers every exception, such as a malformed URL, a connect or read timeout, or
            // an I/O failure while writing the body.
            downloadWithError(-201);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "Connection discount Exception:" + e.toString());
                }
            }
        }

        // Every failure path ends here with null, which stops onPostExecute from calling
        // doOnPostExecute.
        return null;
    }

    @Override
    // can use UI thread here
    protected void onPreExecute() {
        super.onPreExecute();
        downloadTaskOnPreExecute();
    }

    // runs on the UI thread after doInBackground finishes
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only a 200 response produces a non-null result, which may be "". Errors therefore never
        // reach doOnPostExecute.
        if (result != null) {
            downloadTaskOnPostExecute(result);
        }
    }
}
