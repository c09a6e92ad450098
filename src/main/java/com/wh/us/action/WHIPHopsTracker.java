/*
 * Checks whether the device's IP address passes a route check against the Nevada locations
 * endpoint, and can first look up the public IP. validIpHops runs two stages: it downloads the
 * external-IP URL, and onPostExecute passes the trimmed body to validIpHopsWithIpAddress, which
 * downloads the routes URL and parses its "valid" flag. Both stages use the same inner AsyncTask
 * class, and isGetExternalIPStage tells onPostExecute which stage a response belongs to. Results
 * reach the caller only through WHDataRefreshListener callbacks tagged with TAG, after which
 * isValid() returns the parsed flag.
 */
package com.wh.us.action;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHConnectionResponseData;
import com.wh.us.utils.WHUtility;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class WHIPHopsTracker {

    public String TAG = "WHIPHopsTracker";
    private WHDataRefreshListener dataRefreshListener;
    private String ipAddressString;
    private Context context;
    private boolean isValid;
    private boolean isGetExternalIPStage; //Check stage - true => Get external ip stage, false => check valid ip hops stage

    public WHIPHopsTracker(Context context, WHDataRefreshListener dataRefreshListener) {
        this.context = context;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * A null or empty IP makes getUrl return null, so the task returns a null result and the
     * listener gets error -204 with a null tag.
     */
    public void validIpHopsWithIpAddress(String ipAddress) {
        this.ipAddressString = ipAddress;
        String url = getUrl(ipAddressString);
        WHRAWADownloader dataDownloader = new WHRAWADownloader();
        dataDownloader.setUrl(url);
        dataDownloader.execute();
        // Clearing the flag after execute() still works when this runs on the main thread, because
        // onPostExecute is posted to the main thread and runs only after this method returns.
        isGetExternalIPStage = false;
    }

    /**
     * The flag set after the download starts is read in onPostExecute, which runs after this
     * method returns.
     */
    public void validIpHops() {
        getPublicIpAddress();
        isGetExternalIPStage = true;
    }

    /**
     * Stays false until a routes response with status 200 has been parsed, and then keeps the last
     * parsed value.
     */
    public boolean isValid() {
        return isValid;
    }

    private void getPublicIpAddress() {
        String url = WHEnvironmentManager.shared().getExternalIpAddressUrl();
        WHRAWADownloader dataDownloader = new WHRAWADownloader();
        dataDownloader.setUrl(url);
        dataDownloader.execute();
    }

    /**
     * Appends the fixed Nevada routes path to the locations base URL, then adds the ip and
     * api_token query parameters.
     */
    private String getUrl(String ipAddress){
        if(WHUtility.isEmpty(ipAddress)){
            return null;
        }
        String baseUrl = WHEnvironmentManager.shared().getLocationsBaseUrl() +"locations/states/nevada/routes";
        baseUrl = baseUrl + "?ip=" + ipAddress + "&api_token=" + context.getString(R.string.api2TokenString);
        Log.i(TAG, "testing getUrl: " + baseUrl);
        return baseUrl;
    }

    /**
     * Each request creates a new instance because an AsyncTask can run only once. The URL comes
     * from setUrl before execute(), and the varargs parameter is ignored.
     */
    private class WHRAWADownloader extends AsyncTask<String, Objects, WHConnectionResponseData> {

        private String urlString;

        public void setUrl(String url){
            this.urlString = url;
        }

        @Override
        protected WHConnectionResponseData doInBackground(String... strings) {
            if(WHUtility.isEmpty(urlString)){
                return null;
            }

            WHConnectionResponseData connectionResponseData;
            int statusCode;
            String responseData = null;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            Scanner scanner = null;

            try{
                URL url = new URL(urlString);

                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setRequestProperty("Authorization", context.getString(R.string.api_basic_auth));
                urlConnection.setRequestMethod( "GET" );
                urlConnection.connect();

                statusCode = urlConnection.getResponseCode();
                // Bodies of 2xx and 3xx responses are read from the normal stream and all others
                // from the error stream, so error bodies are captured too.
                if( (statusCode >= 200) && (statusCode < 400) ){
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }else{
                    inputStream = new BufferedInputStream(urlConnection.getErrorStream());
                }

                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole body as one token, and an empty stream gives "".
                scanner = new Scanner(inputStream).useDelimiter("\\A");
                if( scanner.hasNext() ){
                    responseData = scanner.next();
                }else{
                    responseData = "";
                }
                Log.i(TAG, "doInBackground, responseData:"+responseData);
            }catch(FileNotFoundException fileNotFoundException) {
                statusCode = -204;
                fileNotFoundException.printStackTrace();
            } catch( IOException ioe ){
                statusCode = 401;
                ioe.printStackTrace();
            }catch(Exception e){
                statusCode = -201;
                e.printStackTrace();
            }finally{
                if (scanner != null) {
                    scanner.close();
                }
                if (inputStream != null) {
                    try{
                        inputStream.close();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    try{
                        urlConnection.disconnect();
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.e( TAG, "Connection disconnect Exception:"+e.toString() );
                    }
                }
            }

            // Once the URL is non-empty, a result is returned even on failure, so onPostExecute
            // tells a missing URL (null result) apart from a failed request (status code).
            connectionResponseData = new WHConnectionResponseData( statusCode, responseData );
            return connectionResponseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(dataRefreshListener != null) {
                dataRefreshListener.dataRefreshStart(TAG);
            }
        }

        @Override
        protected void onPostExecute(WHConnectionResponseData wHConnectionResponseData) {
            super.onPostExecute(wHConnectionResponseData);
            if(wHConnectionResponseData == null ){
                if(dataRefreshListener != null){
                    dataRefreshListener.dataRefreshWithError(-204,null);//response null
                }
            }else if(wHConnectionResponseData.getStatusCode() == 200){
                if(isGetExternalIPStage){
                    Log.i(TAG, "public ip: " + wHConnectionResponseData.getResponseBodyString());
                    if(!WHUtility.isEmpty(wHConnectionResponseData.getResponseBodyString())){
                        // trim() removes surrounding whitespace such as a trailing newline before
                        // the body is used as the ip query value.
                        ipAddressString = wHConnectionResponseData.getResponseBodyString().trim();
                        validIpHopsWithIpAddress(ipAddressString);
                        isGetExternalIPStage = false;
                    }else{
                        if(dataRefreshListener != null) {
                            dataRefreshListener.dataRefreshWithError(-204, TAG);//response null
                        }
                    }
                    // Returning here keeps the plain-text IP body from being parsed as JSON.
                    return;
                }
                String dataString = wHConnectionResponseData.getResponseBodyString();
                try {

                    JSONObject jsonObject = new JSONObject(dataString);
                    // Throws JSONException if "valid" is missing or can't be converted to a
                    // boolean. That error is reported as -202, and isValid keeps its earlier
                    // value.
                    isValid = jsonObject.getBoolean("valid");
                    if (dataRefreshListener != null) {
                        dataRefreshListener.dataRefreshDidFinish(TAG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dataRefreshListener != null) {
                        dataRefreshListener.dataRefreshWithError(-202, TAG);//json parser error
                    }
                }

            }else{

                if(dataRefreshListener != null){
                    dataRefreshListener.dataRefreshWithError(wHConnectionResponseData.getStatusCode(), TAG);
                }
            }
        }
    }

}
