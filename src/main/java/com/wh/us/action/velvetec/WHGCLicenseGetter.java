/*
 * Supplies a VelveTec license, preferring a stored one whose expiry lies in the future. doGet
 * either clears storage (forced) or loads the stored license; when one is at hand it reports start
 * and finish to the listener at once without a request. Otherwise a WHDownloader sends a GET to
 * the environment's license URL, and doOnPostExecute passes the body to parseJSON, which reads
 * "license" and "expires" and stores both. Success is reported when a license was read, anything
 * else as error 400 or the HTTP status. getLicense returns whatever the last doGet or download
 * left in the license field.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class WHGCLicenseGetter implements WHDownloadTaskListener {
    public static final String TAG = "WHGCLicenseGetter";
    /**
     * The Z pattern expects a numeric offset, as in 2030-01-01T00:00:00+0000; text in another form
     * parses to null through getParsedDate.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    private static final String LICENSE_KEY = "license";
    private static final String EXPIRE_DATE_KEY = "expires";

    private WHDataStorageManager storageManager;
    private WHDataRefreshListener dataRefreshListener;
    private Activity activity;
    private WHDownloader downloader;
    private String license;
    private String licenseUrl;
    private Date expireDate;

    public WHGCLicenseGetter(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        licenseUrl = WHEnvironmentManager.shared().getVelveTecLicenceUrl();
        storageManager = WHDataStorageManager.shareManager(activity);
    }

    public void doGet(boolean forceGetNewLicense) {
        Log.i(TAG, "doGet() started");

        if(forceGetNewLicense) { // clear storage and get new values
            // Clearing storage means a later non-forced call also finds no expiry and downloads.
            saveValuesToStore(null, null);
            license = null;
        } else {
            setLicenseFromStore();
        }

        // A fresh license is already available, skip the download
        if (license != null) {
            doOnPreExecute();
            dataRefreshListener.dataRefreshDidFinish(TAG);
            return;
        }

        initDownloader();
        downloader.processRequest();
    }

    private void initDownloader() {
        downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.setRequestType(WHHttpRequestType.GET);
        downloader.setRequestURLString(licenseUrl);
    }

    private void setLicenseFromStore() {
        expireDate = getParsedDate(storageManager.getVelveTecLicenseExpire());

        // A missing or unparsable expiry counts as expired, and so does one equal to now, since
        // after is strict.
        if (expireDate == null || !expireDate.after(new Date())) {
            expireDate = null;
            license = null;
            return;
        }

        Log.i(TAG, "existing fresh license available. Skipping download.");
        // The stored license may still be null despite a valid expiry; doGet then downloads.
        license = storageManager.getVelveTecLicense();
    }

    private void handleDownloadDidSuccess(String data) {
        // A missing listener or an empty body skips parsing and ends in error 400.
        if(dataRefreshListener != null && !WHUtility.isEmpty(data)) {
            parseJSON(data);
            // If "license" parses but "expires" is missing, license is set though nothing is
            // stored, and this still reports success.
            if (license != null) {
                dataRefreshListener.dataRefreshDidFinish(TAG);
                return;
            }
         }
        downloadWithError(400);
    }

    @Override
    public void downloadDidFinish(String result) {
        // Reads only the license field, without the expiry or storage handled by parseJSON; a
        // parse failure is printed and leaves license unchanged.
        try {
            JSONObject json = new JSONObject(result);
            license = json.getString("license");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "downloadDidFinish: " + result);
    }

    @Override
    public void downloadWithError(int errorCode) {
        Log.i(TAG, "downloadWithError: " + errorCode);
        if(dataRefreshListener != null){
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        if(statusCode == 200){
            handleDownloadDidSuccess(data);
        } else {
            downloadWithError(statusCode);
        }
    }

    @Override
    public void doOnPreExecute() {
        if(dataRefreshListener != null)
            dataRefreshListener.dataRefreshStart(TAG);
    }

    private void parseJSON(String result) {
        Log.d(TAG,result);
        try {
            JSONObject json = new JSONObject(result);
            // License is assigned before the expiry is read, so a missing "expires" leaves a
            // license set but skips the save below.
            license = json.getString(LICENSE_KEY);
            String expiredDateStr = json.getString(EXPIRE_DATE_KEY);
            expireDate = getParsedDate(expiredDateStr);
            // The raw expiry string is stored even if it did not parse, in which case the next
            // setLicenseFromStore treats it as expired.
            saveValuesToStore(license, expiredDateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null arguments clear both stored values, as the forced path in doGet uses.
     */
    private void saveValuesToStore(String license, String expireDate) {
        storageManager.setVelveTecLicense(license);
        storageManager.setVelveTecLicenseExpire(expireDate);
    }

    /**
     * Returns null both for empty input and for text that does not match the pattern.
     */
    private Date getParsedDate(String data){
        if(!WHUtility.isEmpty(data)){
            try {
                return dateFormatter.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public String getLicense(){
        return license;
    }

}
