/*
 * Keeps the app's version status from a JSON config in a lazily created singleton and reads the
 * JSON keys from string resources. It exposes whether the running version is supported or current,
 * the version name, and an optional link and message for the user.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app version info read from the version config
 * */
public class WHAppVersionManager {

    private static WHAppVersionManager versionManager;

    private boolean isSupported;
    private boolean isCurrent;
    private  String version;
    private String url;
    private String text;

    /**
     * With these defaults, isNotSupported and isNotCurrent both return true and the strings are
     * empty until a config is applied.
     */
    private WHAppVersionManager() {
        isSupported = false;
        isCurrent = false;
        version = "";
        url = "";
        text ="";
    }

    /**
     * Get a reference to the singleton instance of this class
     *
     * @return the WHAppVersionManager
     */
    public static WHAppVersionManager shared() {
        if (versionManager == null) {
            versionManager = new WHAppVersionManager();
        }
        return versionManager;
    }

    /**
     * The supported, current and version keys are required, so a missing one makes getBoolean or
     * getString throw JSONException, and fields assigned before the throw keep their new values.
     * The URL and text are optional and keep their previous values when absent.
     */
    public void setConfig(Context context, JSONObject defaultVersionInfo) throws JSONException {
        String isSupportedKey =context.getString(R.string.json_version_supported_key);
        String isCurrentKey =context.getString(R.string.json_version_current_key);
        String versionKey =context.getString(R.string.json_version_version_key);
        String versionUrlKey =context.getString(R.string.json_version_version_url_key);
        String versionTextKey =context.getString(R.string.json_version_version_text_key);

        this.isSupported = defaultVersionInfo.getBoolean(isSupportedKey);
        this.isCurrent = defaultVersionInfo.getBoolean(isCurrentKey);
        this.version = defaultVersionInfo.getString(versionKey);

        if (defaultVersionInfo.has(versionUrlKey)) {
            this.url = defaultVersionInfo.getString(versionUrlKey);
        }
        if (defaultVersionInfo.has(versionTextKey)) {
            this.text = defaultVersionInfo.getString(versionTextKey);
        }
    }

    public boolean isNotSupported() {
        return !isSupported;
    }

    public boolean isNotCurrent() {
        return !isCurrent;
    }

    public String getVersion() {
        return version;
    }
    public String getVersionUrl() { return url; }
    public String getVersionText() { return text; }
}
