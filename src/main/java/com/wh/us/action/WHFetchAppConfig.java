/*
 * Downloads the app's remote configuration and passes its sections to the app-wide managers.
 * fetchAppConfig sends a GET to the configurations endpoint, and doOnPostExecute parses a 200
 * reply into four keyed sections: blacklist, versions, links and properties. Versions go to
 * WHAppVersionManager, links to WHEnvironmentManager, and the properties array to the license,
 * feature and environment managers. Blacklist asset names are kept in this object's two lists. The
 * listener's dataRefreshDidFinish fires after parsing, so getBlackFiles and getBlackPrograms
 * return the new lists at that point.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHAppVersionManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHLicenseManager;
import com.wh.us.utils.WHAPIHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHFetchAppConfig implements WHDownloadTaskListener {
    public String TAG = WHFetchAppConfig.class.getSimpleName();

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    /**
     * Blacklisted asset names from the last parsed reply; empty until then, and replaced rather
     * than appended to on each parse.
     */
    private List<String> blackFiles;
    private List<String> blackPrograms;

    public List<String> getBlackFiles() {
        return blackFiles;
    }

    public List<String> getBlackPrograms() {
        return blackPrograms;
    }

    public WHFetchAppConfig(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        blackFiles = new ArrayList<>();
        blackPrograms = new ArrayList<>();
    }

    public void fetchAppConfig() {
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestType(WHHttpRequestType.GET);
        String urlString = buildConfigUrl();
        Log.i(TAG, "URL: " + urlString);
        downloader.setRequestURLString(urlString);
        downloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        downloader.isJSONType = true;
        downloader.processRequest();
    }

    /**
     * Uses the URL stored in WHDataStorageManager when one is set, otherwise the built-in resource
     * URL. Either must end with a separator, since "configurations" is appended directly. Being
     * protected, this method can be overridden by subclasses.
     */
    protected String buildConfigUrl() {
        String urlString = activity.getString(R.string.app_config_url);
        if (!WHDataStorageManager.shareManager(activity).getSelectedConfigUrl().equals("")) {
            urlString = WHDataStorageManager.shareManager(activity).getSelectedConfigUrl();
        }
        urlString = urlString + "configurations";
        return urlString;
    }

    private void parseAppConfigResponseData(int responseCode, String data) {
        // Any status other than 200 leaves all stored configuration untouched.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return;
        }

        String blackListKey = activity.getString(R.string.json_app_config_blacklist_key);
        String versionsKey = activity.getString(R.string.json_app_config_versions_key);
        String linksKey = activity.getString(R.string.json_app_config_links_key);
        String propertiesKey = activity.getString(R.string.json_app_config_properties_key);

        // Sections are applied in this order, and each getter throws if its key is missing. So a
        // missing versions section, for instance, leaves the blacklist updated but links and
        // properties not applied.
        try {
            JSONObject jsonObject = new JSONObject(data);
            parseAndSaveBlackListData(jsonObject.getJSONObject(blackListKey));
            parseAndSaveVersionsData(jsonObject.getJSONObject(versionsKey));
            parseAndSaveLinksData(jsonObject.getJSONObject(linksKey));
            parseAndSavePropertiesData(jsonObject.getJSONArray(propertiesKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseAndSaveBlackListData(JSONObject jsonBlackListObject) throws JSONException {
        if (jsonBlackListObject == null) {
            return;
        }
        // New lists are created rather than cleared, so a list reference obtained earlier keeps
        // the old names.
        blackFiles = new ArrayList<>();
        blackPrograms = new ArrayList<>();
        if (jsonBlackListObject.has("file")) {
            JSONArray fileArray = jsonBlackListObject.getJSONArray("file");

            for (int i = 0; i < fileArray.length(); i++) {
                JSONObject obj = fileArray.getJSONObject(i);
                // Entries without assetName are skipped; a non-object entry throws and stops
                // parsing of the remaining sections.
                if (obj.has("assetName")) {
                    String name = obj.getString("assetName");
                    blackFiles.add(name);
                    Log.i(TAG, "BlackList Files: " + name);
                }
            }
        }
        if (jsonBlackListObject.has("program")) {
            JSONArray programArray = jsonBlackListObject.getJSONArray("program");

            for (int i = 0; i < programArray.length(); i++) {
                JSONObject obj = programArray.getJSONObject(i);
                if (obj.has("assetName")) {
                    String name = obj.getString("assetName");
                    blackPrograms.add(name);
                    Log.i(TAG, "BlackList Programs: " + name);
                }
            }
        }
    }

    private void parseAndSaveVersionsData(JSONObject jsonVersionsObject) throws JSONException {
        if (jsonVersionsObject == null) {
            return;
        }
        WHAppVersionManager.shared().setConfig(activity, jsonVersionsObject);
    }

    private void parseAndSaveLinksData(JSONObject jsonLinksObject) throws JSONException {
        if (jsonLinksObject == null) {
            return;
        }
        WHEnvironmentManager.shared().setConfig(activity, jsonLinksObject);
    }

    private void parseAndSavePropertiesData(JSONArray jsonPropertiesArray) throws JSONException {
        if (jsonPropertiesArray == null) {
            return;
        }
        // The same properties array is passed to all three managers, in this order.
        WHLicenseManager.shared().setConfig(activity, jsonPropertiesArray);
        WHFeatureManager.shared().setConfig(activity, jsonPropertiesArray);
        WHEnvironmentManager.shared().setProperties(activity, jsonPropertiesArray);
    }

    @Override
    public void downloadDidFinish(String data) {

    }

    @Override
    public void downloadWithError(int errorCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    /**
     * dataRefreshDidFinish is called even when the status wasn't 200 or the body failed to parse,
     * so a finish callback alone does not mean new configuration was applied.
     */
    @Override
    public void doOnPostExecute(int responseCode, String data) {
        parseAppConfigResponseData(responseCode, data);
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
