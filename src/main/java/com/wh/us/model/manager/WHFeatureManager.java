/*
 * Holds feature switches parsed from a JSON configuration and answers whether each feature may be
 * offered. setConfig walks an array of key/value objects, matching keys and the yes value against
 * string resources, and stores one boolean per feature in a single shared instance. Most getters
 * also require a non-empty endpoint URL from WHEnvironmentManager, checked on every call, so a
 * feature stays off when its service address is missing even if the configuration enables it.
 * Until setConfig runs, every getter returns false.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;
import com.wh.us.utils.WHUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHFeatureManager {

    /**
     * Created lazily by shared(); all callers read and write the same flags.
     */
    private static WHFeatureManager featureManager = null;

    /**
     * Each flag starts false and changes only when setConfig sees its key, so features absent from
     * the configuration stay off.
     */
    private boolean isResetPinAllowed = false;
    private boolean isForgotPinAllowed = false;
    private boolean isRAWAAllowed = false;
    private boolean isSelfLimitsAllowed = false;
    private boolean isPCardAllowed = false;
    private boolean isSportsBookMapAllowed = false;
    private boolean isRegistrationsAllowed = false;
    private boolean isMyOddsAllowed = false;
    private boolean isFeatureHeaderAllowed = false;
    private boolean isAccountHistoryAllowed = false;
    private boolean isOpenTicketsAllowed = false;
    private boolean isLiveChatAllowed = false;
    private boolean isCoolingOffAllowed = false;

    public static WHFeatureManager shared() {
        if (featureManager == null) {
            featureManager = new WHFeatureManager();
        }
        return featureManager;
    }

    private WHFeatureManager() {    }

    /**
     * Property names, the yes value and the feature keys all come from string resources, so the
     * context must be non-null. Flags are not cleared first: a later call with a shorter array
     * keeps earlier values for keys it omits, and a key that appears twice takes its last value. A
     * non-object array element makes getJSONObject throw JSONException, ending the loop with the
     * flags set so far kept.
     */
    public void setConfig(Context context, JSONArray config) throws JSONException {

        String jsonPropertyKey = context.getString(R.string.json_property_key_key);
        String jsonPropertyValue = context.getString(R.string.json_property_value_key);
        String jsonPropertyYes = context.getString(R.string.json_property_yes_key);

        String jsonParlayCardAllowed = context.getString(R.string.json_is_parlay_card_allowed_key);
        String jsonRawaAllowed = context.getString(R.string.json_is_rawa_allowed_key);
        String jsonForgotPinAllowed = context.getString(R.string.json_is_forgot_pin_allowed_key);
        String jsonResetPinAllowed = context.getString(R.string.json_is_reset_pin_allowed_key);
        String jsonSelfLimitAllowed = context.getString(R.string.json_is_self_limit_allowed_key);
        String jsonSportsBookMapAllowed = context.getString(R.string.json_is_sportsbook_map_allowed_key);
        String jsonRegistrationsAllowed = context.getString(R.string.json_is_registrations_allowed_key);
        String jsonMyOddsAllowed = context.getString(R.string.json_is_my_odds_allowed_key);
        String jsonAccountHistoryAllowed = context.getString(R.string.json_is_account_history_allowed_key);
        String jsonOpenTicketsAllowed = context.getString(R.string.json_is_open_tickets_allowed_key);
        String jsonLiveChatAllowed = context.getString(R.string.json_is_live_chat_allowed_key);
        String jsonFeatureHeaderAllowed = context.getString(R.string.json_is_feature_header_allowed_key);

        int configSize = config.length();
        for (int i = 0; i < configSize; i++) {
            JSONObject configItemObject = config.getJSONObject(i);

            // check valid json
            if (!configItemObject.has(jsonPropertyKey) ||
                    !configItemObject.has(jsonPropertyValue)) {
                continue;
            }

            String key = configItemObject.getString(jsonPropertyKey);
            String value = configItemObject.getString(jsonPropertyValue);
            // Example: a value that differs from the yes resource only in letter case still counts
            // as yes; any other text, including an empty string, turns the matched feature off.
            boolean isYes = value.equalsIgnoreCase(jsonPropertyYes);

            // Keys are matched ignoring case; an unknown key falls through every branch and is
            // ignored.
            if (key.equalsIgnoreCase(jsonParlayCardAllowed)) {
                isPCardAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonRawaAllowed)) {
                isRAWAAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonForgotPinAllowed)) {
                isForgotPinAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonResetPinAllowed)) {
                isResetPinAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonSelfLimitAllowed)) {
                isSelfLimitsAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonSportsBookMapAllowed)) {
                isSportsBookMapAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonRegistrationsAllowed)) {
                isRegistrationsAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonMyOddsAllowed)) {
                isMyOddsAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonAccountHistoryAllowed)) {
                isAccountHistoryAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonOpenTicketsAllowed)) {
                isOpenTicketsAllowed = isYes;

            } else if (key.equalsIgnoreCase(jsonLiveChatAllowed)) {
                isLiveChatAllowed = isYes;

            }else if (key.equalsIgnoreCase(jsonFeatureHeaderAllowed)) {
                isFeatureHeaderAllowed = isYes;

            }

        }
    }


    /**
     * Needs both the configuration flag and a non-empty accounts API base URL; forgot-pin,
     * self-limits, account history, open tickets and live chat follow the same rule.
     */
    public boolean isResetPinAllowed() {
        return isResetPinAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl());
    }

    public boolean isForgotPinAllowed() {
        return isForgotPinAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl());
    }

    /**
     * Depends only on the configuration flag, with no URL check; isPCardAllowed works the same
     * way.
     */
    public boolean isRAWAAllowed() {
        return isRAWAAllowed;
    }

    public boolean isSelfLimitsAllowed() {
        return isSelfLimitsAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl());
    }

    public boolean isPCardAllowed() {
        return isPCardAllowed;
    }

    public boolean isMyOddsAllowed() {
        return !WHUtility.isEmpty(WHEnvironmentManager.shared().getProductBaseUrl()) && isMyOddsAllowed;
    }

    /**
     * Requires the locations URL rather than the accounts API URL.
     */
    public boolean isSportsBookMapAllowed() {
        return isSportsBookMapAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getLocationsBasedUrl());
    }

    public boolean isRegistrationsAllowed() {
        return isRegistrationsAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getRegistrationsBaseUrl());
    }

    /**
     * WHFeaturedHeaderManager.loadHeaderFromCached checks this first and loads nothing unless it
     * returns true.
     */
    public boolean isFeatureHeaderAllowed() {
        return isFeatureHeaderAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getFeatureHeaderImageUrl());
    }

    public boolean isAccountHistoryAllowed() {
        return isAccountHistoryAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl());
    }

    public boolean isOpenTicketsAllowed() {
        return isOpenTicketsAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl());
    }

    public boolean isLiveChatAllowed() {
        return isLiveChatAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl());
    }
}
