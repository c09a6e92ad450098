package com.velvetec.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One custom field of a geolocation request: a name and its value.
 */
public final class CustomFieldItem {
    private final String name;
    private final String value;

    public CustomFieldItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("value", value);
        return json;
    }

    // A missing name or value stays null.
    public static CustomFieldItem fromJson(JSONObject json) {
        return new CustomFieldItem(json.optString("name", null), json.optString("value", null));
    }
}
