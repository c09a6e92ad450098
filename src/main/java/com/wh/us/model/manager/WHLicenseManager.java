/*
 * Holds license key values read from a JSON configuration array in a lazily created singleton.
 * setConfig looks at objects that carry both a property-key field and a property-value field,
 * whose names come from string resources. It matches the key without regard to case against three
 * resource-defined names and stores the value in the matching field. The getters return whatever
 * was last stored.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHLicenseManager {

    private static WHLicenseManager licenseManager;

    private String blinkIdKey;

    private String estimoteAppKey;
    private String estimoteAppToken;

    public static WHLicenseManager shared(){
        if (licenseManager == null) {
            licenseManager = new WHLicenseManager();
        }
        return licenseManager;
    }

    /**
     * The first key starts as an empty string, so its getter is non-null before any config
     * arrives; the other two stay null until set.
     */
    private WHLicenseManager(){
        blinkIdKey = "";
    }

    public void setConfig(Context c, JSONArray arr) throws JSONException {

        String propertyKeyKey = c.getString(R.string.json_property_key_key);
        String propertyValueKey = c.getString(R.string.json_property_value_key);

        String blinkIdKeyKey = c.getString(R.string.json_blink_id_key_key);
        String estimoteAppKeyKey = c.getString(R.string.json_estimote_app_key_key);
        String estimoteAppTokenKey = c.getString(R.string.json_estimote_app_token_key);

        // Entries that lack either field, or whose key matches none of the three names, are
        // skipped. When a key repeats, the later entry wins. If an element is not an object,
        // getJSONObject throws JSONException, and values already assigned from earlier entries are
        // kept.
        for (int i = 0, l = arr.length(); i < l; i++) {
            JSONObject obj = arr.getJSONObject(i);
            if (obj.has(propertyKeyKey) && obj.has(propertyValueKey)) {
                String key = obj.getString(propertyKeyKey);
                String value = obj.getString(propertyValueKey);

                if(key.equalsIgnoreCase(blinkIdKeyKey)) {
                    blinkIdKey = value;
                } else if (key.equalsIgnoreCase(estimoteAppKeyKey)) {
                    estimoteAppKey = value;
                } else if (key.equalsIgnoreCase(estimoteAppTokenKey)) {
                    estimoteAppToken = value;
                }
            }
        }
    }

    public String getBlinkIdKey() {
        return blinkIdKey;
    }

    public String getEstimoteAppKey() {
        return estimoteAppKey;
    }

    public String getEstimoteAppToken() {
        return estimoteAppToken;
    }
}
