/*
 * Sends one HTTP request with OkHttp and reports the outcome to a WHDownloadTaskListener on the
 * activity's UI thread. A caller sets the URL, method, body, extra headers and accepted status
 * codes, then calls processRequest. That method reports pre-execute, checks its preconditions,
 * builds the headers and the Request, and enqueues the call on a new client. The OkHttp callback
 * routes accepted codes to downloadDidFinish and then doOnPostExecute, and sends every other code
 * or failure to downloadWithError. The last response body, error body and response headers stay in
 * fields for later reads.
 */
package com.wh.us.model;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHDataDetectorHelper;
import com.wh.us.utils.WHUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WHDownloader {
	/**
	 * Overwritten in the constructor with the runtime class's simple name, so subclasses log under
	 * their own name.
	 */
	protected String TAG = "WHDownloader";
	protected Activity activity;
    protected String modelData;
	protected WHDownloadTaskListener downloadTaskListener;
    protected String requestURLString = "";
	/**
	 * Read when the headers are built, so it must be set before processRequest.
	 */
	public boolean isJSONType;

	private String errorResponse;
	private String responseString;
	private WHHttpRequestType requestType = WHHttpRequestType.GET;
	private String postParamsString;
	/**
	 * Starts as the defaults from WHAPIHelper and is changed in place by addRequestProperty,
	 * addToRequestHeaders and the JSON headers; each writer refills it first if it is null.
	 */
	private Map<String, String> requestHeaderFields;

    /**
     * Set from the OkHttp callback thread when a response arrives; null until then.
     */
    public Map<String, List<String>> connectionHeaderFields;
	/**
	 * Status codes that count as success. It holds 200 from the start, and duplicates change
	 * nothing because only membership is checked.
	 */
	private List<Integer> validStatusCodes;

    public WHDownloader(WHDownloadTaskListener listener, Activity activity) {
        this.downloadTaskListener = listener;
        this.TAG = getClass().getSimpleName();
        this.activity = activity;

        errorResponse = "";
        initAllowStatusCode();
        initRequestProperties();
    }

	private Headers getRequestHeaders() {
        Headers header;

		if (requestHeaderFields == null)
			initRequestProperties();

		// The JSON values overwrite any Content-Type or Accept already in the map.
		if (isJSONType) {
			requestHeaderFields.put("Content-Type", "application/json; charset=UTF-8");
			requestHeaderFields.put("Accept","application/json");

		}

		header = Headers.of(requestHeaderFields);
		return header;
	}

	private Request getRequest(Headers header) {
        Request request = null;
		// An empty URL returns null, which processRequest reports as -203.
		if (WHUtility.isEmpty(requestURLString))
			return request;

		MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
		// The GET built here is kept for GET and for any type the branches below don't match;
		// POST, PUT, HEAD and DELETE replace it.
		request = new Request.Builder()
                .url(requestURLString)
                .get()
                .headers(header)
                .build();

		// A missing body becomes an empty string, so POST and PUT always carry a body, possibly an
		// empty one.
		if (postParamsString == null) {
			postParamsString = "";
		}

		if (requestType == WHHttpRequestType.POST) {
			RequestBody body = RequestBody.create(mediaType, postParamsString);
			request = new Request.Builder()
                    .url(requestURLString)
                    .post(body)
                    .headers(header)
                    .build();

		} else if (requestType == WHHttpRequestType.PUT) {
			RequestBody body = RequestBody.create(mediaType, postParamsString);
			request = new Request.Builder()
                    .url(requestURLString)
                    .put(body)
                    .headers(header)
                    .build();
		} else if (requestType == WHHttpRequestType.HEAD) {
			request = new Request.Builder()
                    .url(requestURLString)
                    .head()
                    .headers(header)
                    .build();
		} else if (requestType == WHHttpRequestType.DELETE) {
			request = new Request.Builder()
                    .url(requestURLString)
                    .delete()
                    .headers(header)
                    .build();
		}

		return request;
	}

	public String getErrorResponse() {
		return errorResponse;
	}

	public void processRequest() {
        // The pre-execute callback is posted before any checks, so the listener sees a start even
        // when the request then ends in -205 or -203.
        downloadTaskOnPreExecute();

        // The default headers, the pinning keys and the callbacks all need the activity.
        if (activity == null) {
            Log.i(TAG, "activity is required for this request");
            return;
        }

        // When WHFeatureManager allows RAWA and WHDataDetectorHelper reports that mobile data is
        // not off, nothing is sent and -205 is reported.
        if (shouldReturnRAWAError()) {
			downloadWithError(-205);
			return;
		}

		Headers header = getRequestHeaders();
        Request request = getRequest(header);

        if (request == null) {
            downloadWithError(-203);
            return;
        }

        Log.i(TAG, "okHttp Client: Request Method: " + request.method() + " Url:" + request.url().toString() + " - Called From " + this.downloadTaskListener.toString());
        Log.i(TAG, "okHttp Client: Request Body: " + postParamsString);
        Log.i(TAG, "okHttp Client: Request headers: " + header.toString());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The configured seconds are converted to milliseconds, so 30 becomes 30000; reads wait up
        // to 60 seconds.
        builder.connectTimeout(WHEnvironmentManager.shared().getConnectionTimeoutSecondsInt() * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        // Pinning applies to any URL whose text contains "https" and pins two host patterns read
        // from string resources; a mismatch surfaces in onFailure.
        if (requestURLString.contains("https")) {
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add(activity.getString(R.string.ppd_cert_host_pattern), activity.getString(R.string.ppd_cert_public_key))
                    .add(activity.getString(R.string.production_cert_host_pattern), activity.getString(R.string.production_cert_public_key))
                    .build();
            builder.certificatePinner(certificatePinner);
            Log.i(TAG, "Pinning Client Created");
        }

        OkHttpClient okHttpClient = builder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "okHttp Client: onFailure: " + e.getLocalizedMessage());

                // A failure whose message mentions pinning is reported as -206; every other
                // IOException, such as a timeout, is reported as 0.
                if ((e.getMessage() != null) && e.getMessage().contains("pinning failure"))
                    downloadWithError(-206);
                else
                    downloadWithError(0);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory. It is stored in responseString, and
                // also in errorResponse when the code is not accepted.
                String responseBodyString = response.body().string();
                int statusCode = response.code();
                connectionHeaderFields = response.headers().toMultimap();
                if (connectionHeaderFields != null)
                    Log.i(TAG, "okHttp Client: onResponse: HeaderFields:" + connectionHeaderFields);
                Log.i(TAG, "okHttp Client: onResponse " + requestURLString + ": " + statusCode + " Body: " + responseBodyString);
                responseString = responseBodyString;
                handleDownloadResponse(statusCode, responseBodyString);
            }
        });

	}

	public void addRequestProperty(WHRequestProperty requestProperty) {
		if (requestProperty == null)
			return;

		if (requestHeaderFields == null)
			initRequestProperties();

		requestHeaderFields.put(requestProperty.getHeader(), requestProperty.getValue());
	}

    private void handleDownloadResponse(int statusCode, String responseBodyString) {
        // Finish and post-execute are posted in that order, so a listener's downloadDidFinish runs
        // before its doOnPostExecute.
        if (validStatusCodes.contains(statusCode)) {
            downloadDidFinished(responseBodyString);
            downloadTaskOnPostExecute(statusCode, responseBodyString);
        } else {
            // Kept so callers can read the rejected body through getErrorResponse after the error
            // callback.
            errorResponse = responseBodyString;
            downloadWithError(statusCode);
        }
    }

	private void initRequestProperties() {
		// Replaces the whole map, so later callers use it only when the map is null; otherwise
		// headers added earlier would be lost.
		requestHeaderFields = WHAPIHelper.getWHDefaultHeaders(activity);
	}

	private boolean shouldReturnRAWAError() {
		if (WHFeatureManager.shared().isRAWAAllowed() && !WHDataDetectorHelper.isMobileDataTurnedOff(activity)) {
			return true;
		}
		return false;
	}

	public void setPostParamsString(String postParams) {
		postParamsString = postParams;
	}

	public void setRequestType(WHHttpRequestType requestType) {
		this.requestType = requestType;
	}

	public void setRequestURLString(String urlString) {
		this.requestURLString = urlString;
	}

	private void initAllowStatusCode() {
		validStatusCodes = new ArrayList<>();
		validStatusCodes.add(200);
	}

	public void addAllowStatusCode(int statusCode) {
		if (validStatusCodes == null)
			initAllowStatusCode();

		validStatusCodes.add(statusCode);
	}

	public Map<String, List<String>> getConnectionHeaderFields() {
		return connectionHeaderFields;
	}

	/**
	 * Stores the body in modelData on the calling thread and delivers it on the UI thread; with no
	 * activity the listener is never called.
	 */
	protected void downloadDidFinished(final String modelData) {
		Log.i(TAG, "downloadDidFinished : " + modelData);
		this.modelData = modelData;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadTaskListener != null)
                        downloadTaskListener.downloadDidFinish(modelData);
                }
            });
        } else
            Log.i(TAG, "activity is required for this call back");

	}

	/**
	 * From this class, codes arriving here are the local codes -203, -205 and -206, 0 for a
	 * transport failure, or an unaccepted HTTP status.
	 */
	protected void downloadWithError(final int error) {
		Log.i(TAG, "downloadWithError : " + error);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadTaskListener != null)
                        downloadTaskListener.downloadWithError(error);
                }
            });
        } else
            Log.i(TAG, "activity is required for this call back");
    }

	protected void downloadTaskOnPostExecute(final int statusCode, final String data) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadTaskListener != null)
                        downloadTaskListener.doOnPostExecute(statusCode, data);
                }
            });
        } else
            Log.i(TAG, "activity is required for this call back");
} 

	protected void downloadTaskOnPreExecute() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadTaskListener != null)
                        downloadTaskListener.doOnPreExecute();
                }
            });
        } else
            Log.i(TAG, "activity is required for this call back");

	}

    public String getResponseString() {
        return responseString;
    }

    public void addToRequestHeaders(String key, String value){
        if (requestHeaderFields == null)
            initRequestProperties();

        requestHeaderFields.put(key, value);
    }
}
