/*
 * Keeps one shared, lazily created set of environment settings for the app: service base URLs,
 * feature links and many tunable flags and limits. setConfig reads the base URLs and the
 * feature-link array from a JSON object and splits the links into account and side-menu lists.
 * setProperties walks a key/value property array and overwrites the field defaults. The getters
 * then build versioned endpoint URLs through createUrlWithPath, and other methods read device,
 * package and manifest data or mirror user preferences through WHDataStorageManager. setConfig
 * must run before the link helpers and the session URL getters, because the link lists and
 * sessionApiBasedUrl stay null until it does.
 */
package com.wh.us.model.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHEnvironmentManager {

    public String         TAG                   = "WHEnvironmentManager";

    /**
     * Created on the first call to shared() and reused after that; every caller reads and writes
     * this one instance's fields.
     */
    private static WHEnvironmentManager environmentManager;
    /**
     * Both lists are null until setConfig builds them, and each setConfig call replaces them with
     * new lists.
     */
    private List<WHExternalLink>        accountLinks;
    private List<WHExternalLink>        sideMenuLinks;

    public  static String               URBAN_AIRSHIP_IN_PRODUCTION_KEY = "urban.airship.in.production";
    private static String               USER_AGENT_HASH_KEY = "user.agent.hash";

    /**
     * URL fields that start as "" make createUrlWithPath return only its path, for example "/v1/",
     * if read before setConfig. Those with no initializer stay null until they are set.
     */
    private String registrationsBaseUrl = "";
    private String accountsApiBaseUrl = "";
    private String mobileApiBaseUrl;
    private String bettingApiBaseUrl;
    private String externalIpAddressUrl = "";
    private String locationsBaseUrl = "";
    private String productBaseUrl = "";
    private String betSlipBaseUrl = "";
    private String betsBaseUrl = "";
    private String linesUrl = "";
    private String ticketUrl = "";
    private String desc = "";
    private String locationsBasedUrl = "";
    /**
     * Set only through setPreLocateCacheKeyUrl; getPrelocatePositionId takes its last path
     * segment.
     */
    private String prelocateCacheKeyUrl;
    private String positionUrl = "";
    private String applicationName = "";
    private String sessionApiBasedUrl;
    private String termsUrl = "";
    private String privacyPolicyUrl = "";
    private String networkName;
    private String messagesUrl = "";
    private boolean isAccountCreationPromoCodeDisplayed = false;
    /**
     * Replaced by setProperties when the minimum-bet key is present; that branch falls back to
     * 0.0, not to this 2.0.
     */
    private double minBetAmount = 2.0;
    private int maxLegNumber = 10;
    private int connectionTimeoutSeconds = 60;
    private int heartbeatTimer = 30;
    private String legalLandingPageUrl = "";
    private String featureHeaderImageUrl = "";
    private String featureHeaderTitleText = "";
    private String featureHeaderContentText = "";
    /**
     * Kept as the raw property text; getBetPlacementTimeoutSeconds parses it on every call.
     */
    private String betPlacementTimeoutSeconds = "60";
    private String messagingHost = "";
    private String messagingPort = "";
    private String messagingPassword = "";
    private String messagingUserName = "";
    private String parlayCardMessage = "";
    private String liveChatUrl = "";

    /**
     * These flags keep the property text as given. Only some getters turn them into booleans by
     * comparing with "Y"; the rest return the string itself.
     */
    private String useBiometric = "N";
    private String useCoolingOff = "N";
    private int    minCoolingOffDays = 3;
    private int    maxCoolingOffDays = 30;
    private String passwordType = "alphanumeric";
    private int minPasswordCharacters = 4;
    private int maxPasswordCharacters = 8;
    private String useDepositLimits = "Y";
    private String useSpendingLimits = "Y";
    private String useTimeLimits = "Y";
    private String showIntoxicationDisclaimer = "N";
    private String intoxicationDisclaimerText = "";
    private String velveTecLicenseUrl = "";
    private int velveTecMaxRetries = 0;
    private String useTetheredRegistrations = "Y";
    private String registrationLocationID = "";
    private String useVelveTecInitiatedFlow = "N";
    private String communityID = "";
    private String showRegistrationRewardsNumber = "N";
    /**
     * setConfig sets these to 11 and 13 when R.bool.isCZ is true. setProperties can replace them,
     * so whichever of the two runs last wins.
     */
    private int minRewardsLength = 8;
    private int maxRewardsLength = 8;

    private String communities = "";

    private List<String> configUrls;

    private int  environmentIndex;
    private boolean isWagerAllowed;
    private boolean shouldDisplayWagerStatusMessage;
    /**
     * Starts true, while isWagerAllowed starts false; the two are set separately through their own
     * setters.
     */
    private boolean isWagerAllowedFromHeartBeat = true;
    private String userAgentHash;
    private String responsibleGamblingMessage = "";
    private String howItWorksUrl;
    private String phoneNumber;
    /**
     * Only a cache. getDefaultQuickBetAmount reloads it from storage on every call.
     */
    private double defaultQuickBetAmount=2.00;
    private boolean isQuickBetEnable;
    private boolean loginIsTwoFacter = false;
    private boolean loginNotification = false;
    private int timeLimitAtLogin = 0;
    private int registrationImageWidth = 400;
    private String appsFlyerIdKey = "";
    private String logoUrl = "";
    private long timeToRecheckVelveTec = 0L;
    private String appVersion = "";
    private boolean  justLoggedIn = true;
    /**
     * In seconds: 60 * 60 * 24 * 3 = 259200. setProperties uses the same number as its parse
     * fallback.
     */
    private  int accountCreationMaxApprovalWaitTime = 60 * 60 * 24 * 3; // 3 days
    /**
     * In seconds: 60 * 60 * 24 * 7 = 604800.
     */
    private  int accountCreationDataMaxAge = 60 * 60 * 24 * 7; // 7 days
    private double inactivityTimeOutInMinutes = 15;

    /**
     * Returns the single instance and builds it on the first call.
     */
    public static WHEnvironmentManager shared() {

        if (environmentManager == null) {
            environmentManager = new WHEnvironmentManager();
        }

        return environmentManager;
    }

    private WHEnvironmentManager () {
    }

    /**
     * Reads the JSON key names from string resources and then reads the values from baseConfig.
     * baseConfig.getString and getJSONArray throw JSONException when a key is missing. The URL
     * fields are assigned before the link loop, so a failure partway through keeps the new URLs
     * and leaves partly filled link lists.
     */
    public void setConfig(Context context, JSONObject baseConfig) throws JSONException {
        String accountKey = context.getString(R.string.json_links_accounts_key);
        String authKey = context.getString(R.string.json_links_authentication_key);
        String betKey = context.getString(R.string.json_links_bet_key);
        String betSlipKey = context.getString(R.string.json_links_betslip_key);
        String locationKey = context.getString(R.string.json_links_location_key);
        String positionKey = context.getString(R.string.json_links_position_key);
        String productKey = context.getString(R.string.json_links_product_key);
        String registrationKey = context.getString(R.string.json_links_registrations_key);
        String messageKey = context.getString(R.string.json_links_messages_key);
        String featureLinksKey = context.getString(R.string.json_links_feature_links_key);

        // Every one of these keys is required. The authentication value feeds
        // getSessionApiBasedUrl, getSessionApiV2BaseUrl and getHeartBeatUrl, and the location
        // value feeds getLocationsBaseUrl.
        accountsApiBaseUrl = baseConfig.getString(accountKey);
        sessionApiBasedUrl = baseConfig.getString(authKey);
        betsBaseUrl = baseConfig.getString(betKey);
        betSlipBaseUrl = baseConfig.getString(betSlipKey);
        locationsBasedUrl = baseConfig.getString(locationKey);
        positionUrl = baseConfig.getString(positionKey);
        productBaseUrl = baseConfig.getString(productKey);
        registrationsBaseUrl = baseConfig.getString(registrationKey);
        messagesUrl = baseConfig.getString(messageKey);
        JSONArray featureLinks = baseConfig.getJSONArray(featureLinksKey);

        String titleKey = context.getString(R.string.json_feature_links_title_key);
        String keyUrl = context.getString(R.string.json_feature_links_url_key);
        String profileKey = context.getString(R.string.json_feature_links_profile_key);
        String httpMethodKey = context.getString(R.string.json_feature_links_method_key);
        String htmlPost = context.getString(R.string.html_post);
        // New lists on every call, so links that addExtraAccountLinks added earlier are dropped.
        // Call addExtraAccountLinks again after any new setConfig.
        accountLinks = new ArrayList<>();
        sideMenuLinks = new ArrayList<>();

        int linksLength = featureLinks.length();
        for (int i = 0; i < linksLength; i++) {
            JSONObject featureLink;
            String title;
            String url;
            String httpMethod;
            boolean shouldPost;

            featureLink = featureLinks.getJSONObject(i);
            title = featureLink.getString(titleKey);
            url = featureLink.getString(keyUrl);
            httpMethod = featureLink.getString(httpMethodKey);
            // Each link object must have the title, url, method and profile keys, or JSONException
            // stops the loop. org.json getBoolean also accepts the strings "true" and "false".
            boolean showInProfile = featureLink.getBoolean(profileKey);
            // The POST flag compares the method with the html_post resource, ignoring case. For
            // example, "post" and "POST" both match when that resource holds either spelling.
            shouldPost = httpMethod.equalsIgnoreCase(htmlPost);

            WHExternalLink link;

            link = new WHExternalLink();
            link.setTitle(title);
            link.setUrl(url);
            link.setShouldPost(shouldPost);
            // The profile flag decides the list: true goes to the account links, false to the
            // side-menu links.
            if(showInProfile){
                accountLinks.add(link);
            } else {
                sideMenuLinks.add(link);
            }
            // The flag is set after the link is added. This still takes effect because the list
            // holds this same object.
            if(title.equalsIgnoreCase("Self Exclusion")){
                link.setShouldOpenInBrowser(true);
            }
        }
        // A resource-level override of the rewards length bounds. setProperties can replace it if
        // the rewards length keys come later.
        if(context.getResources().getBoolean(R.bool.isCZ)) {
            minRewardsLength = 11;
            maxRewardsLength = 13;
        }
    }

    /**
     * Each array entry is an object with a key field and a value field, and both are named by
     * string resources. Keys are matched ignoring case, and the first matching branch wins.
     * Unknown keys are ignored. If a key appears twice, the later entry overwrites the earlier
     * one. Several local names, such as legalLandingPageUrl and registrationLocationID, hide
     * fields with the same names: the local holds the JSON key, so those branches assign through
     * this.
     */
    public void setProperties(Context context, JSONArray environmentProperties)
        throws JSONException
    {
        String propertyKeyKey = context.getString(R.string.json_property_key_key);
        String propertyValueKey = context.getString(R.string.json_property_value_key);
        String propertyYesKey = context.getString(R.string.json_property_yes_key);
        String externalIpAddressKey = context.getString(R.string.json_property_external_ip_address_url_key);
        String mobileApiKey = context.getString(R.string.json_property_mobile_api_url_key);
        String bettingApiKey = context.getString(R.string.json_property_betting_api_url_key);
        String linesKey = context.getString(R.string.json_property_lines_key);
        String ticketKey = context.getString(R.string.json_property_ticket_key);
        String termsKey = context.getString(R.string.json_property_terms_key);
        String privacyKey = context.getString(R.string.json_property_privacy_key);
        String promoCodeKey  = context.getString(R.string.json_property_use_promo_code_key);
        String accountCreationMaxDataAgeKey  = context.getString(R.string.json_property_account_creation_data_max_age_key);
        String accountCreationMaxApprovalWaitTimeKey  = context.getString(R.string.json_property_account_creation_max_approval_wait_time_key);
        String legalLandingPageUrl = context.getString(R.string.json_property_legal_landing_page_url_key);
        String responsibleGamblingMessage = context.getString(R.string.json_property_responsible_gambling_text_key);
        String howItWorksUrlKey = context.getString(R.string.json_property_how_it_works_key);
        String inactivityTimeOutInMinutesKey = context.getString(R.string.json_property_inactivity_time_out_in_minutes_key);
        String featureHeaderImageUrl = context.getString(R.string.json_property_feature_header_image_url_key);
        String featureHeaderTitleText = context.getString(R.string.json_property_feature_header_title_text_key);
        String featureHeaderContentText = context.getString(R.string.json_property_feature_header_content_text_key);
        String minBetAmountKey = context.getString(R.string.json_property_min_bet_amount_key);
        String betPlacementTimeoutSecondsKey = context.getString(R.string.json_property_bet_placement_timeout_seconds_key);
        String messagingHostKey = context.getString(R.string.json_property_messaging_host_key);
        String messagingPortKey = context.getString(R.string.json_property_messaging_port_key);
        String messagingUserNameKey = context.getString(R.string.json_property_messaging_user_name_key);
        String messagingPasswordKey = context.getString(R.string.json_property_messaging_password_key);
        String parlayCardMessageKey = context.getString(R.string.json_property_parlay_card_message_key);
        String connectionTimeoutSecondsKey = context.getString(R.string.json_property_connection_timeout_seconds_key);
        String maxLegNumberKey = context.getString(R.string.json_property_max_leg_number_key);
        String liveChatUrlKey = context.getString(R.string.json_property_live_chat_url_key);
        context.getString(R.string.json_property_connection_timeout);

        String useBiometricKey = context.getString(R.string.json_property_use_biometric);
        String useCoolingOffKey = context.getString(R.string.json_is_cooling_off_allowed_key);
        String minCoolingOffKey = context.getString(R.string.json_cooling_off_min_key);
        String maxCoolingOffKey = context.getString(R.string.json_cooling_off_max_key);
        String heartbeatTimerKey = context.getString(R.string.json_heartbeat_timer_key);
        String passwordTypeKey = context.getString(R.string.json_password_type_key);
        String minPasswordCharactersKey = context.getString(R.string.json_min_password_characters_key);
        String maxPasswordCharactersKey = context.getString(R.string.json_max_password_characters_key);
        String useSpendingLimitsKey = context.getString(R.string.json_use_spending_limits_key);
        String useDepositLimitsKey = context.getString(R.string.json_use_deposit_limits_key);
        String useTimeLimitsKey = context.getString(R.string.json_use_time_limits_key);
        String showIntoxicationDisclaimerKey = context.getString(R.string.json_show_intoxication_disclaimer_key);
        String intoxicationDisclaimerKey = context.getString(R.string.json_intoxication_disclaimer_text_key);
        String useTetheredRegistrationsKey = context.getString(R.string.json_use_tethered_registrations_key);
        String registrationLocationID = context.getString(R.string.json_registration_location_id_key);
        String useVelveTecInitiatedFlowKey = context.getString(R.string.json_use_geo_comply_initiated_flow_key);
        String velveTecLicenseUrlKey = context.getString(R.string.json_geo_comply_license_url_key);
        String velveTecMaxRetriesKey = context.getString(R.string.json_geo_comply_max_retries_key);
        String registrationImageWidthKey = context.getString(R.string.json_registration_image_width);
        String communityIDKey = context.getString(R.string.json_community_id);
        String showRegistrationRewardsKey = context.getString(R.string.json_show_registration_rewards_number);
        String minRewardsLengthKey = context.getString(R.string.json_min_rewards_length);
        String maxRewardsLengthKey = context.getString(R.string.json_max_rewards_length);
        String communitiesKey = context.getString(R.string.json_property_communities_key);
        String appsFlyerIdKey = context.getString(R.string.json_property_appsflyerid_key);
        String logoUrlKey = context.getString(R.string.json_property_logo_url);


        String key;
        String value;
        JSONObject environmentProperty;

        int propertiesLength = environmentProperties.length();
        for (int i = 0; i < propertiesLength; i++) {
            environmentProperty = environmentProperties.getJSONObject(i);
            // Entries missing either the key or the value are skipped silently, and the field
            // keeps its previous value or default.
            if(environmentProperty.has(propertyKeyKey) && environmentProperty.has(propertyValueKey)) {
                key = environmentProperty.getString(propertyKeyKey);
                value = environmentProperty.getString(propertyValueKey);

                // Plain string properties are copied as given. Only the numeric and promo-code
                // branches below transform the value.
                if (key.equalsIgnoreCase(externalIpAddressKey)) {
                    externalIpAddressUrl = value;
                }
                else if (key.equalsIgnoreCase(mobileApiKey)) {
                    mobileApiBaseUrl = value;
                }
                else if (key.equalsIgnoreCase(bettingApiKey)) {
                    bettingApiBaseUrl = value;
                }
                else if (key.equalsIgnoreCase(linesKey)) {
                    linesUrl = value;
                }
                else if (key.equalsIgnoreCase(ticketKey)) {
                    ticketUrl = value;
                }
                else if (key.equalsIgnoreCase(termsKey)) {
                    termsUrl = value;
                }
                else if (key.equalsIgnoreCase(privacyKey)) {
                    privacyPolicyUrl = value;
                }
                else if (key.equalsIgnoreCase(promoCodeKey)) {
                    // True only when the value equals the yes-key resource, ignoring case. Any
                    // other text, including "", gives false.
                    isAccountCreationPromoCodeDisplayed = value.equalsIgnoreCase(propertyYesKey);
                }
                else if (key.equalsIgnoreCase(accountCreationMaxDataAgeKey)) {
                    // The second argument is the fallback passed to WHUtility.parseInteger: 604800
                    // seconds here, and 259200 in the next branch.
                    accountCreationDataMaxAge = WHUtility.parseInteger(value, 60 * 60 * 24 * 7);
                }
                else if (key.equalsIgnoreCase(accountCreationMaxApprovalWaitTimeKey)) {
                    accountCreationMaxApprovalWaitTime = WHUtility.parseInteger(value, 60 * 60 * 24 * 3);
                }
                else if (key.equalsIgnoreCase(legalLandingPageUrl)) {
                    this.legalLandingPageUrl = value;
                }
                else if (key.equalsIgnoreCase(responsibleGamblingMessage)){
                    this.responsibleGamblingMessage = value;
                }
                else if(key.equalsIgnoreCase(howItWorksUrlKey)){
                    this.howItWorksUrl = value;
                }
                else if(key.equalsIgnoreCase(inactivityTimeOutInMinutesKey)){
                    // Falls back to 15 minutes, which matches the field default.
                    this.inactivityTimeOutInMinutes = WHUtility.parseDouble(value, 15);
                }
                else if (key.equalsIgnoreCase(featureHeaderImageUrl)){
                    this.featureHeaderImageUrl = value;
                }
                else if (key.equalsIgnoreCase(featureHeaderTitleText)){
                    this.featureHeaderTitleText = value;
                }
                else if (key.equalsIgnoreCase(featureHeaderContentText)){
                    this.featureHeaderContentText = value;
                }
                else if (key.equalsIgnoreCase(minBetAmountKey)){
                    // The fallback here is 0.0, so this key can lower the minimum bet below its
                    // starting value of 2.0.
                    this.minBetAmount =  WHUtility.parseDouble(value, 0.0);
                }
                else if (key.equalsIgnoreCase(betPlacementTimeoutSecondsKey)){
                    this.betPlacementTimeoutSeconds = value;
                }
                else if (key.equalsIgnoreCase(messagingHostKey)){
                    this.messagingHost = value;
                }
                else if (key.equalsIgnoreCase(messagingPortKey)){
                    this.messagingPort = value;
                }
                else if (key.equalsIgnoreCase(messagingUserNameKey)){
                    this.messagingUserName = value;
                }
                else if (key.equalsIgnoreCase(messagingPasswordKey)){
                    this.messagingPassword = value;
                }
                else if (key.equalsIgnoreCase(parlayCardMessageKey)){
                    this.parlayCardMessage = value;
                }
                else if (key.equalsIgnoreCase(connectionTimeoutSecondsKey)){
                    // A non-numeric value keeps the current setting.
                    this.connectionTimeoutSeconds= WHUtility.parseInteger(value, connectionTimeoutSeconds);
                }
                else if (key.equalsIgnoreCase(maxLegNumberKey)){
                    this.maxLegNumber = WHUtility.parseInteger(value, 10);
                }
                else if (key.equalsIgnoreCase(liveChatUrlKey)) {
                    this.liveChatUrl = value;
                }
                else if (key.equalsIgnoreCase(useBiometricKey)) {
                    this.useBiometric = value;
                }
                else if (key.equalsIgnoreCase(useCoolingOffKey)) {
                    this.useCoolingOff = value;
                }
                else if (key.equalsIgnoreCase(heartbeatTimerKey)) {
                    // These branches pass the current field value as the fallback, so the
                    // heartbeat, cooling-off, password and retry settings keep what they had.
                    // Other numeric branches use fixed constants instead.
                    this.heartbeatTimer = WHUtility.parseInteger(value, heartbeatTimer);
                }else if (key.equalsIgnoreCase(minCoolingOffKey)) {
                    this.minCoolingOffDays = WHUtility.parseInteger(value, minCoolingOffDays);
                }
                else if (key.equalsIgnoreCase(maxCoolingOffKey)) {
                    this.maxCoolingOffDays = WHUtility.parseInteger(value, maxCoolingOffDays);
                }
                else if (key.equalsIgnoreCase(passwordTypeKey)) {
                    this.passwordType = value;
                }
                else if (key.equalsIgnoreCase(minPasswordCharactersKey)) {
                    this.minPasswordCharacters = WHUtility.parseInteger(value, minPasswordCharacters);
                }
                else if (key.equalsIgnoreCase(maxPasswordCharactersKey)) {
                    this.maxPasswordCharacters = WHUtility.parseInteger(value, maxPasswordCharacters);
                }
                else if (key.equalsIgnoreCase(useDepositLimitsKey)) {
                    this.useDepositLimits = value;
                }
                else if (key.equalsIgnoreCase(useSpendingLimitsKey)) {
                    this.useSpendingLimits = value;
                }
                else if (key.equalsIgnoreCase(useTimeLimitsKey)) {
                    this.useTimeLimits = value;
                }
                else if (key.equalsIgnoreCase(showIntoxicationDisclaimerKey)) {
                    this.showIntoxicationDisclaimer = value;
                }
                else if (key.equalsIgnoreCase(intoxicationDisclaimerKey)) {
                    this.intoxicationDisclaimerText = value;
                }else if (key.equalsIgnoreCase(useTetheredRegistrationsKey)) {
                    this.useTetheredRegistrations = value;
                }else if (key.equalsIgnoreCase(registrationLocationID)) {
                    this.registrationLocationID = value;
                }else if (key.equalsIgnoreCase(useVelveTecInitiatedFlowKey)) {
                    this.useVelveTecInitiatedFlow = value;
                }else if (key.equalsIgnoreCase(velveTecLicenseUrlKey)) {
                    this.velveTecLicenseUrl = value;
                }else if (key.equalsIgnoreCase(velveTecMaxRetriesKey)) {
                    this.velveTecMaxRetries = WHUtility.parseInteger(value, velveTecMaxRetries);
                }else if (key.equalsIgnoreCase(registrationImageWidthKey)){
                    this.registrationImageWidth = WHUtility.parseInteger(value,400);
                }
                else if (key.equalsIgnoreCase(communityIDKey)){
                    this.communityID = value;
                }
                else if (key.equalsIgnoreCase(showRegistrationRewardsKey)){
                    this.showRegistrationRewardsNumber = value;
                }
                else if (key.equalsIgnoreCase(minRewardsLengthKey)){
                    // Both rewards-length branches fall back to 20, not to 8 or to the 11 and 13
                    // set by setConfig.
                    this.minRewardsLength = WHUtility.parseInteger(value,20);
                }
                else if (key.equalsIgnoreCase(maxRewardsLengthKey)){
                    this.maxRewardsLength = WHUtility.parseInteger(value,20);
                }
                else if (key.equalsIgnoreCase(communitiesKey)) {
                    this.communities = value;
                }
                else if (key.equalsIgnoreCase(appsFlyerIdKey)) {
                    this.appsFlyerIdKey = value;
                }
                else if (key.equalsIgnoreCase(logoUrlKey)) {
                    this.logoUrl = value;
                }
            }
        }

    }

    public List<WHExternalLink> getAccountLinks() {
        return accountLinks;
    }

    public List<WHExternalLink> getSideMenuLinks() {
        return sideMenuLinks;
    }

    public String    getLinesUrl() {
        return linesUrl;
    }

    public String    getTicketUrl() {
        return ticketUrl;
    }

    public String    getDesc() {
        return desc;
    }

    public String    getLocationsBasedUrl() {
        return locationsBasedUrl;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getLegalLandingPageUrl() {
        return legalLandingPageUrl;
    }

    public boolean isAccountCreationPromoCodeDisplayed(){
        return isAccountCreationPromoCodeDisplayed;
    }

    public int getAccountCreationMaxApprovalWaitTime() {
        return accountCreationMaxApprovalWaitTime;
    }

    public int getAccountCreationDataMaxAge() {
        return accountCreationDataMaxAge;
    }

    /**
     * Appends "/api/v1/" unless messagesUrl already contains it. With the default "" this returns
     * "/api/v1/".
     */
    public String getMessagesUrl(){
        return  createUrlWithPath(messagesUrl,"/api/v1/");
    }

    /**
     * Writes both the in-memory value and storage, so getPhoneNumber can fall back to the stored
     * number later.
     */
    public void setPhoneNumber(Context context, String phoneNumber){
        this.phoneNumber = phoneNumber;
        WHDataStorageManager.shareManager(context).setPhoneNumber(phoneNumber);
    }

    /**
     * Returns null for a null context and "" when neither phone-state permission is granted. It
     * returns the SIM's line number when that is non-empty, otherwise the stored number, otherwise
     * "". The result also replaces the phoneNumber field.
     */
    public String getPhoneNumber(Context context){

        if(context == null) {
            return null;
        }

        // Both checks are joined with &&, so granting either permission is enough to go on.
        if (ContextCompat.checkSelfPermission(context,
            Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context,
            Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {

            return "";
        }

        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String result;

            result = telephonyMgr.getLine1Number();

            if (result != null && !result.isEmpty()) {
                phoneNumber = result;
            } else {
                //retrieve phone number from shared preferences because this phone neither have SIM card or user has removed the SIM card
                phoneNumber = WHDataStorageManager.shareManager(context).getPhoneNumber();
            }
            // The storage fallback can give null, and that is turned into "" so callers never get
            // null from this path.
            if (phoneNumber == null) {
                phoneNumber = "";
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            phoneNumber = "";
        }
        return phoneNumber;
    }

    public String getDeviceId(Context context) {
        return WHUtility.getDeviceId(context);
    }

    /**
     * Returns null when the package lookup fails, so callers must handle null.
     */
    public String getAppVersion(Context context){
        String version = null;
        try
        {
            PackageInfo uPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = uPackageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Can't get package info or version name");
        }
        return version;
    }

    /**
     * Loads the manifest value only while WHUtility.isEmpty reports the cached hash empty, and
     * keeps it for later calls.
     */
    public String getUserAgentHash(Context context) {
        if(WHUtility.isEmpty(userAgentHash)) {
            userAgentHash = getMetaDataValue(context, USER_AGENT_HASH_KEY);
        }
        return userAgentHash;
    }

    /**
     * Returns "" when the metadata bundle is null or has no string under key. Bundle.getString
     * with a default gives that default for a missing key.
     */
    public String getMetaDataValue(Context context, String key) {
        Bundle metaData;
        metaData = getMetaDataBundle(context);
        String value = "";
        if(metaData ==null) {
            return value;
        } else {
            value = metaData.getString(key,"");
            return value;
        }
    }

    /**
     * Same pattern as getMetaDataValue: false when the bundle is null or the key is absent.
     */
    public Boolean getBooleanMetaDataValue(Context context, String key) {
        Bundle metaData;
        metaData = getMetaDataBundle(context);
        Boolean value = false;
        if(metaData ==null) {
            return value;
        } else {
            value = metaData.getBoolean(key,false);
            return value;
        }
    }

    /**
     * Gives null when the package cannot be found. ApplicationInfo.metaData is also null when the
     * manifest declares no meta-data entries, and both callers handle that null.
     */
    private Bundle getMetaDataBundle(Context context) {
        Bundle metaDataBundle = null;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            metaDataBundle = applicationInfo.metaData;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Can't get package info or meta data");
        }
        return metaDataBundle;
    }

    public String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * Resets the cached networkName to "" and uses the operator name only when it is non-null.
     */
    public String getNetworkName(Context context){
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        networkName = "";
        if(manager.getNetworkOperatorName()!= null) {
            networkName = manager.getNetworkOperatorName();
        }
        return networkName;
    }

    public String getAppVersionWithoutBuildNumber() {
        String result = appVersion;
        // Despite its name, firstDot holds the index of the last dot. A value of 0 or -1 means no
        // usable prefix exists.
        int firstDot = appVersion.lastIndexOf('.');
        if(firstDot <= 0){
            return result;
        }
        String[] splitVersion = appVersion.split("\\.");
        // String.split drops trailing empty parts, so "1.2.3." splits into 3 parts and is returned
        // unchanged.
        if(splitVersion.length > 3){
            // Remove the build number for the test environments
            result = appVersion.substring(0, firstDot);
            return result;
        } else {
            result = appVersion;
            return  result;
        }
    }

    /**
     * Unlike the method without a context, this one always cuts at the last dot, whatever the part
     * count: "1.2.3" gives "1.2". It relies on getAppVersion returning a non-null name.
     */
    public String getAppVersionWithoutBuildNumber(Context context) {
        String result = getAppVersion(context);
        int firstDot = result.lastIndexOf('.');
        if(firstDot <= 0){
            return result;
        }
        result = result.substring(0, firstDot);
        return  result;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public String getMobileApiBaseUrl() {
        return mobileApiBaseUrl;
    }


    public boolean isWagerAllowed() {
        return isWagerAllowed;
    }

    public boolean isWagerAllowedFromHeartBeat() {
        return isWagerAllowedFromHeartBeat;
    }

    public void setIsWagerAllowed(boolean allowWager) {
        isWagerAllowed = allowWager;
    }

    public void setIsWagerAllowedFromHeartbeat(boolean allowWager) {
        isWagerAllowedFromHeartBeat = allowWager;
    }

    public boolean isShouldDisplayWagerStatusMessage() {return shouldDisplayWagerStatusMessage;}

    public void setShouldDisplayWagerStatusMessage(boolean display) {
        shouldDisplayWagerStatusMessage = display;
    }

    public String getRegistrationsBaseUrl(){

        return createUrlWithPath(registrationsBaseUrl,"/v1/");
    }

    public String getRegistrationsV2BaseUrl(){
        return createUrlWithPath(registrationsBaseUrl.toLowerCase().replace("/v1/","/api/v2/"),"/v2/");
    }

    public String getAccountsApiBaseUrl() {
        return createUrlWithPath(accountsApiBaseUrl,"/v1/");
    }

    public String getAccountsV2BaseUrl() {
        return createUrlWithPath(accountsApiBaseUrl.replace("v1","api/v2"),"/api/v2/");
    }

    public String getPaymentsBaseUrl(){
        String baseUrl = getAccountsApiBaseUrl().replace("/v1/","").replace("accounts","payments");
        return baseUrl;
    }

    /**
     * Reads locationsBasedUrl, the value setConfig fills from the location key.
     */
    public String getLocationsBaseUrl(){
    return createUrlWithPath(locationsBasedUrl,"/v1/");
    }

    public String getProductBaseUrl() {
        return createUrlWithPath(productBaseUrl,"/api/v2/");
    }

    public String getBetSlipBaseUrl(){
        return createUrlWithPath(betSlipBaseUrl,"/api/v1/");
    }

    public String getExternalIpAddressUrl() {
        return externalIpAddressUrl;
    }

    public String getPreLocateCacheKeyUrl() {
        return prelocateCacheKeyUrl;
    }

    public String getPrelocatePositionId() {
        String positionId = "";
        if(prelocateCacheKeyUrl !=null) {
            String[] tokens = prelocateCacheKeyUrl.split("/");
            positionId = tokens[tokens.length - 1];
        }
        return positionId;
    }

    public void setPreLocateCacheKeyUrl(String positionUrl){
        prelocateCacheKeyUrl = positionUrl;
    }

    public String getPositionUrl() {
        return createUrlWithPath(positionUrl,"/api/v1/");
    }

    public String getSessionApiBasedUrl(){
        return sessionApiBasedUrl;
    }

    public String getSessionApiV2BaseUrl(){
        return sessionApiBasedUrl.toLowerCase().replace("v1/","v2/");
    }

    /**
     * Builds exactly the same URL as getSessionApiV2BaseUrl.
     */
    public String getHeartBeatUrl(){
        return sessionApiBasedUrl.toLowerCase().replace("v1/","v2/");
    }
    public String getResponsibleGamblingMessage() {
        return responsibleGamblingMessage;
    }

    public String getHowItWorksUrl() {
        return howItWorksUrl;
    }

    public double getInactivityTimeOutInMinutes() {
        return inactivityTimeOutInMinutes;
    }
    public String getFeatureHeaderImageUrl() {
        return featureHeaderImageUrl;
    }

    public String getFeatureHeaderTitleText() {
        return featureHeaderTitleText;
    }

    public String getFeatureHeaderContentText() {
        return featureHeaderContentText;
    }

    public String getBetsBaseUrl(){
        return createUrlWithPath(betsBaseUrl,"/api/v1/");
    }
    public double getMinBetAmount(){
        return minBetAmount;
    }

    /**
     * Returns milliseconds despite the name. The cast applies after the multiplication, so the
     * fraction is kept: "2.5" gives 2500. An unparseable value falls back to 60.0,
     * giving 60000.
     */
    public long getBetPlacementTimeoutSeconds(){
        long timeout = (long) (WHUtility.parseDouble(betPlacementTimeoutSeconds,60.0) * 1000L);
        return timeout;
    }

    /**
     * The string form of the integer setting, for example "60".
     */
    public String getConnectionTimeoutSeconds(){
        return ""+connectionTimeoutSeconds;
    }

    public int getConnectionTimeoutSecondsInt(){
        return connectionTimeoutSeconds;
    }

    public String getMessagingHost(){ return messagingHost; }

    public String getMessagingPassword(){
        return messagingPassword;
    }

    public String getMessagingUserName(){
        return messagingUserName;
    }

    public String getMessagingPort(){
        return messagingPort;
    }

    public String getParlayCardMessage() { return parlayCardMessage; }

    public String getUseBiometric() {
        return this.useBiometric;
    }

    /**
     * True only for "Y" in any case; the default "N" and any other text give false.
     */
    public boolean getUseCoolingOff() {
        return this.useCoolingOff.equalsIgnoreCase("Y");
    }

    public int getHeartbeatTimer() {
        return heartbeatTimer;
    }

    /**
     * Reads the stored string on every call. Null or "" gives 2.00. Any other text goes through
     * Double.valueOf, which throws NumberFormatException for non-numeric text.
     */
    public double getDefaultQuickBetAmount(Context context){
        String value = WHDataStorageManager.shareManager(context).getDefaultQuickBetAmountString();
        if(value == null || value.isEmpty()){
            defaultQuickBetAmount = 2.00;
        }
        else{
            defaultQuickBetAmount = Double.valueOf(value);
        }
        return defaultQuickBetAmount;
    }

    /**
     * Appends "" to the double, so 2.0 is passed as "2.0" to WHUtility.getPrettyDollarAmount for
     * formatting.
     */
    public String getDefaultQuickBetAmountDisplay(Context context){
        String value = getDefaultQuickBetAmount(context) + "";
        return WHUtility.getPrettyDollarAmount(value);
    }
    /**
     * Stores String.valueOf(value), for example 5 as "5.0", which getDefaultQuickBetAmount reads
     * back as 5.0.
     */
    public void setDefaultQuickBetAmount(Context context,double value){
        this.defaultQuickBetAmount = value;
        String toStore = String.valueOf(value);
        WHDataStorageManager.shareManager(context).setDefaultQuickBetAmountString(toStore);
    }

    /**
     * Storage is the source of truth; the field is only overwritten with the stored value on each
     * read.
     */
    public boolean isQuickBetEnable(Context context){
        isQuickBetEnable = WHDataStorageManager.shareManager(context).isQuickBetEnabled();
        return isQuickBetEnable;
    }

    public void setIsQuickBetEnable(Context context,boolean value){
        this.isQuickBetEnable = value;
        WHDataStorageManager.shareManager(context).setIsQuickBetEnabled(isQuickBetEnable);
    }

    public int getMaxLegNumber() {
        return maxLegNumber;
    }

    public String getLiveChatUrl() {
        return liveChatUrl;
    }

    /**
     * Requires setConfig to have built accountLinks. Each helper first checks for an existing link
     * with the same title, ignoring case, so repeated calls add no duplicates. The order matters
     * for placement: self limits and reset PIN are appended at the end, while the history links
     * are inserted at the front.
     */
    public void addExtraAccountLinks(Context context){
        addSelfLimitsToAccountLinksIfNeeded(context);
        addResetPinToMenuIfNeeded(context);
        addAccountHistoriesToAccountLinksIfNeeded(context);
    }

    /**
     * Added only when no link already has this title and WHFeatureManager allows it. The new link
     * carries a feature string equal to its title and no URL, unlike the configured links.
     */
    private void addResetPinToMenuIfNeeded(Context context){
        String title = context.getString(R.string.reset_password);
        for(WHExternalLink link: accountLinks){
                if(link.getTitle().equalsIgnoreCase(title)){
                    return;
                }
        }
        if(!WHFeatureManager.shared().isResetPinAllowed()){
            return;
        }
        WHExternalLink link = new WHExternalLink();
        link.setTitle(title);
        link.setFeatureString(title);
        accountLinks.add(link);
    }

    /**
     * Same check-then-append pattern as the reset PIN link, using the self-limits title and
     * feature flag.
     */
    private void addSelfLimitsToAccountLinksIfNeeded(Context context){
            String title = context.getString(R.string.self_limits);
            for(WHExternalLink link: accountLinks){
                    if(link.getTitle().equalsIgnoreCase(title)){
                        return;
                    }
            }
            if(!WHFeatureManager.shared().isSelfLimitsAllowed()){
                return;
            }
            WHExternalLink link = new WHExternalLink();
            link.setTitle(title);
            link.setFeatureString(title);
            accountLinks.add(link);
    }

    /**
     * Scans once for both titles. A link matching the account-history title is not also checked
     * against the open-tickets title.
     */
    private void addAccountHistoriesToAccountLinksIfNeeded(Context context){
        String accountTitle = context.getString(R.string.account_history);
        String openTicketsTitle = context.getString(R.string.open_ticket);
        boolean accountHistoryFound = false;
        boolean openTicketsFound = false;

        for(WHExternalLink link: accountLinks) {
          if (link.getTitle().equalsIgnoreCase(accountTitle)) {
             accountHistoryFound = true;
           } else if (link.getTitle().equalsIgnoreCase(openTicketsTitle)) {
                openTicketsFound = true;
            }
        }
        // Open tickets are inserted at index 0 first, and account history is then inserted at
        // index 0 in front of them. When both are added, the list starts with account history,
        // then open tickets.
        if(WHFeatureManager.shared().isOpenTicketsAllowed() && !openTicketsFound){
                WHExternalLink openTicketsLink = new WHExternalLink();
                openTicketsLink.setTitle(openTicketsTitle);
                openTicketsLink.setFeatureString(openTicketsTitle);
                accountLinks.add(0,openTicketsLink);
        }
        if(WHFeatureManager.shared().isAccountHistoryAllowed() && !accountHistoryFound) {
            WHExternalLink accountHistoryLink = new WHExternalLink();
            accountHistoryLink.setTitle(accountTitle);
            accountHistoryLink.setFeatureString(accountTitle);
            accountLinks.add(0,accountHistoryLink);
        }
    }


    public boolean getLoginTwoFactor() {return loginIsTwoFacter;}

    public void setLoginTwoFactor(boolean requires2FA) { loginIsTwoFacter = requires2FA;}

    public boolean getLoginNotifications() {return loginNotification;}

    public void setLoginNotifications(boolean loginNotifications) { loginNotification = loginNotifications;}

    public int getMinCoolingOffDays() {
        return minCoolingOffDays;
    }

    public int getMaxCoolingOffDays() {
        return maxCoolingOffDays;
    }

    public int getMinPasswordCharacters() {
        return minPasswordCharacters;
    }

    public int getMaxPasswordCharacters() {
        return maxPasswordCharacters;
    }

    public String getPasswordType() {
        return passwordType;
    }

    public boolean isPasswordTypeNumeric(){ return passwordType.equalsIgnoreCase("numeric");}

    public String getUseDepositLimits() {
        return useDepositLimits;
    }
    public String getUseSpendingLimits() {
        return useSpendingLimits;
    }
    public String getUseTimeLimits() {
        return useTimeLimits;
    }

    public String getIntoxicationDisclaimerText() {
        return intoxicationDisclaimerText;
    }

    public String getShowIntoxicationDisclaimer() {
        return showIntoxicationDisclaimer;
    }

    public void setTimeLimitAtLogin(int seconds) { timeLimitAtLogin = seconds; }

    public int getTimeLimitAtLogin() { return timeLimitAtLogin;}

    public String getVelveTecLicenceUrl() { return velveTecLicenseUrl;}

    public int getVelveTecMaxRetries() {
        return  velveTecMaxRetries;
    }

    /**
     * Derived only from registrationLocationID: true exactly when it is "" (its default). The
     * stored useTetheredRegistrations text is not read here.
     */
    public boolean getUseTetheredRegistrations(){return  registrationLocationID.equals("");}

    public String getRegistrationLocationID(){return registrationLocationID;}

    /**
     * Returns -1 when the ID is not an integer, including the default "", and prints the stack
     * trace. For example, "42" gives 42.
     */
    public int getRegistrationLocationIDInt(){
        int locationID = -1;
        try{
            locationID = Integer.parseInt(registrationLocationID);
        } catch (Exception e){
            e.printStackTrace();
        }
        return locationID;
    }

    public String getUseVelveTecInitiatedFlow(){ return useVelveTecInitiatedFlow;}

    public int getRegistrationImageWidth(){
        return registrationImageWidth;
    }

    public String getCommunityID() {return communityID;}

    public boolean getShowRegistrationRewards(){return showRegistrationRewardsNumber.equalsIgnoreCase("Y");}

    public int getMinRewardsLength(){return minRewardsLength;}

    public int getMaxRewardsLength(){return maxRewardsLength;}

    public String getCommunityGroup() {
        return communities;
    }

    public String getAppsFlyerIdKey(){
        return appsFlyerIdKey;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    private String createUrlWithPath(String url, String path) {
        if(url.indexOf(path)==-1){
            url = url+path;
        }
        return url;
    }

    public void setTimeToRecheckVelveTec(long timeAsLong) {
        timeToRecheckVelveTec = timeAsLong;
    }

    public long getTimeToRecheckVelveTec(){
        return timeToRecheckVelveTec;
    }

    /**
     * Starts true and changes only through setJustLoggedIn.
     */
    public boolean getJustLoggedIn() {
        return justLoggedIn;
    }

    public void setJustLoggedIn(boolean justLoggedIn) {
        this.justLoggedIn = justLoggedIn;
    }

}
