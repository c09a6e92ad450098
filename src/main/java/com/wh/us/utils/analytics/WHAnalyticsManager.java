/*
 * Sends app events such as login, registration, bet slip, quick bet, account creation and promo
 * clicks to Facebook App Events, AppsFlyer, App Center Analytics and Google Analytics. Callers get
 * the one shared instance from shareManager, which builds it on the first call and swaps in the
 * given Context on later calls. Each event method turns its arguments into a Bundle or map and
 * hands it to one or more of those services. The only state shared between events is the Context,
 * the Facebook logger and the Google Analytics tracker.
 */
package com.wh.us.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.awi.cbscore.R;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.microsoft.appcenter.analytics.Analytics;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.utils.WHUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no public constructor, so every caller goes through shareManager and uses the same static
 * instance.
 */
public class WHAnalyticsManager {

    /**
     * Created on the first shareManager call and kept for the life of the process.
     */
    private static WHAnalyticsManager analyticsManager;
    /**
     * Replaced on every later shareManager call, so AppsFlyer events use the Context from the most
     * recent caller.
     */
    private Context context;
    /**
     * Created lazily and only once, with whatever Context was current at that time. A later
     * Context change does not rebuild it.
     */
    private AppEventsLogger logger;
    /**
     * Built once in the constructor from the ga_trackingId string resource. Both Google Analytics
     * methods send through it.
     */
    private Tracker GATracker;
    private GoogleAnalytics sAnalytics;
    /**
     * Username sent to Facebook and AppsFlyer when the registration or login account id is empty.
     */
    private String UNKNOWN = "unknown";

    /**
     * Sets up the Google Analytics instance and tracker from the first Context only.
     */
    private WHAnalyticsManager(Context context) {
        super();
        this.context = context;
        sAnalytics = GoogleAnalytics.getInstance(context);
        GATracker = sAnalytics.newTracker(context.getString(R.string.ga_trackingId));

    }

    /**
     * Returns the shared manager after making sure the Facebook logger exists. Callers pass a
     * Context every time, because the stored one is overwritten here.
     */
    public static WHAnalyticsManager shareManager(Context context) {
        if (analyticsManager == null)
            analyticsManager = new WHAnalyticsManager(context);
        else
            analyticsManager.context = context;

        analyticsManager.initLoggerIfNeeded();

        return analyticsManager;
    }

    /**
     * Creates the Facebook logger only when none exists yet. This keeps repeated shareManager and
     * getLogger calls from making new loggers.
     */
    private void initLoggerIfNeeded() {
        if (logger == null)
            logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Every Facebook event goes through here, so a logger exists even if the field was never set.
     */
    private AppEventsLogger getLogger() {
        initLoggerIfNeeded();
        return logger;
    }

    /**
     * Logs a Facebook initiated-checkout event with the wager amount as its value and the
     * selection id as the content id.
     */
    public void createInitiatedCheckOutEvent(double wagerAmount, String selectionId) {
        String idToUse = selectionId;

        // When WHUtility.isEmpty reports the id empty, an empty string is sent instead, so the
        // content id parameter is always present.
        if (WHUtility.isEmpty(selectionId)) {
            idToUse = "";
        }

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idToUse);

        getLogger().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, wagerAmount, parameters);
    }

    /**
     * Facebook only. The stake is the event value and no parameters are sent.
     */
    public void createSpentCreditsEvent(double totalStake) {
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, totalStake);
    }

    /**
     * Reports a completed registration to Facebook and to AppsFlyer. Both receive the same
     * username.
     */
    public void createApprovalRegistrationEvent(String accountId) {
        String usernameToUse = accountId;
        if (WHUtility.isEmpty(accountId)) {
            usernameToUse = UNKNOWN;
        }

        Bundle parameters = new Bundle();
        // Builds a JSON-like text whose quotes are preceded by literal backslashes. For account
        // "abc" the value is [{\"username\": \"abc\"}].
        String param = "[{\\\"username\\\": \\\"" + usernameToUse + "\\\"}]";
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, param);

        getLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);

        // AppsFlyer gets the username as its customer user id under the af_complete_registration
        // event.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, usernameToUse);
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValue);
    }

    /**
     * Logs login completion to Facebook, then to Google Analytics. The App Center login-complete
     * event is sent by a different method.
     */
    public void createUserLoginCompletedEvent(String accountId) {
        String usernameToUse = accountId;
        if (WHUtility.isEmpty(accountId)) {
            usernameToUse = UNKNOWN;
        }

        Bundle parameters = new Bundle();
        String param = "[{\\\"username\\\": \\\"" + usernameToUse + "\\\"}]";
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, param);

        // Uses the custom name from WHAnalyticConstant instead of a Facebook standard event name.
        getLogger().logEvent(WHAnalyticConstant.WH_LOGIN_COMPLETE_UNDERSCORE, parameters);

        // Starts a new screen-view session first, so the login action event that follows belongs
        // to that session.
        startGASession();
        createAndUploadGAEvent(WHAnalyticConstant.WH_LOGIN_COMPLETE_UNDERSCORE);
    }

    public void createAndUploadLoginSubmitEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_LOGIN_SUBMIT);
    }

    /**
     * Sends one bet slip purchase to App Center and to AppsFlyer. App Center needs string values,
     * so each number is converted with String.valueOf.
     */
    public void createAndUploadBetSlipPurchaseEvent(String betSlipID, double totalStake, double totalBets, double numberOfSingleSelectionBets, double numberOfRoundRobinBets, double numberOfParlayBets, String accountNumber) {
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_BET_SLIP_ID, betSlipID);
        // String.valueOf on a double keeps the decimal point. For example a stake of 25.5 becomes
        // "25.5" and a bet count of 2 becomes "2.0".
        map.put(WHAnalyticConstant.WH_BET_SLIP_TOTAL_STAKE, String.valueOf(totalStake));
        map.put(WHAnalyticConstant.WH_BET_SLIP_TOTAL_BETS, String.valueOf(totalBets));
        map.put(WHAnalyticConstant.WH_BET_SLIP_SINGLE_BETS, String.valueOf(numberOfSingleSelectionBets));
        map.put(WHAnalyticConstant.WH_BET_SLIP_ROUND_ROBIN_BETS, String.valueOf(numberOfRoundRobinBets));
        map.put(WHAnalyticConstant.WH_BET_SLIP_PARLAY_BETS, String.valueOf(numberOfParlayBets));
        map.put(WHAnalyticConstant.WH_ACCOUNT_NUMBER, accountNumber);

        Analytics.trackEvent(WHAnalyticConstant.WH_BET_SLIP_PURCHASE, map);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, accountNumber);
        eventValue.put(AFInAppEventParameterName.RECEIPT_ID, betSlipID);
        // AppsFlyer receives the count and stake as doubles, not strings. The purchase is logged
        // as af_purchase.
        eventValue.put(AFInAppEventParameterName.QUANTITY, totalBets);
        eventValue.put(AFInAppEventParameterName.REVENUE, totalStake);
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
    }

    /**
     * Sends the error text to App Center as a single property.
     */
    public void createAndUploadBetSlipErrorEvent(String errorMessage) {
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_ERROR_STRING, errorMessage);

        Analytics.trackEvent(WHAnalyticConstant.WH_BET_SLIP_ERROR, map);
    }

    public void createAndUploadBetSlipSubmitEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_BET_SLIP_SUBMIT);
    }

    /**
     * App Center only. It carries the account number, whereas createUserLoginCompletedEvent feeds
     * Facebook and Google Analytics.
     */
    public void createAndUploadLoginCompleteEvent(String accountNumber) {
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_ACCOUNT_NUMBER, accountNumber);

        Analytics.trackEvent(WHAnalyticConstant.WH_LOGIN_COMPLETE, map);
    }

    public void createAndUploadLoginErrorEvent(String errorMessage) {
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_ERROR_STRING, errorMessage);

        Analytics.trackEvent(WHAnalyticConstant.WH_LOGIN_ERROR, map);
    }

    /**
     * One add-to-slip action is reported to all three of App Center, Facebook and AppsFlyer.
     */
    public void createAndUploadAddToBetSlipEvent(String selectionId) {
        Analytics.trackEvent(WHAnalyticConstant.WH_BET_SLIP_ADD);

        Bundle parameters = new Bundle();
        String idToUse = selectionId;

        // An empty selection id is replaced with an empty string. The same value then goes to both
        // Facebook and AppsFlyer.
        if (WHUtility.isEmpty(selectionId)) {
            idToUse = "";
        }

        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, idToUse);

        getLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameters);

        //FOR APP APPSFLYER
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // AppsFlyer's event is named af_add_to_cart and carries the same id as the Facebook
        // content id.
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, idToUse);
        AppsFlyerLib.getInstance().logEvent(context, "af_add_to_cart", eventValue);
    }

    /**
     * AppsFlyer only. The event name comes from WHAnalyticConstant.
     */
    public void createDepositFundsEvent(String accountId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, accountId);
        AppsFlyerLib.getInstance().logEvent(context, WHAnalyticConstant.WH_DEPOSIT_FUNDS_INITIAL, eventValue);
    }

    public void createAndUploadQuickBetLaunchEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_LAUNCH);
    }

    public void createAndUploadQuickBetCloseEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_CLOSE);
    }

    /**
     * App Center receives only the wager amount string. AppsFlyer gets a full af_purchase event.
     */
    public void createAndUploadQuickBetCompleteEvent(String wagerAmount, String accountId, double totalStake, String betSlipId) {
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_QUICK_BET_WAGER_AMOUNT, wagerAmount);

        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_COMPLETE, map);

        /**
         * For AppFlyer Analytic
         */
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, accountId);
        eventValue.put(AFInAppEventParameterName.RECEIPT_ID, betSlipId);
        // The quantity is the string "1" because a quick bet is always one bet. The bet slip
        // purchase method passes a double here instead.
        eventValue.put(AFInAppEventParameterName.QUANTITY, "1");
        eventValue.put(AFInAppEventParameterName.REVENUE, totalStake);

        // Tags this purchase as QUICKBET so it can be told apart from slip and promo purchases
        // that share the af_purchase name.
        eventValue.put("af_param_1", "QUICKBET");
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);

    }

    /**
     * Same as createAndUploadQuickBetCompleteEvent, except the AppsFlyer tag is PROMO. App Center
     * cannot tell the two apart.
     */
    public void createAndUploadQuickBetCompleteEventFromPromo(String wagerAmount, String accountId, double totalStake, String betSlipId) {
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_QUICK_BET_WAGER_AMOUNT, wagerAmount);

        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_COMPLETE, map);

        /**
         * For AppFlyer Analytic
         */
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, accountId);
        eventValue.put(AFInAppEventParameterName.RECEIPT_ID, betSlipId);
        eventValue.put(AFInAppEventParameterName.QUANTITY, "1");
        eventValue.put(AFInAppEventParameterName.REVENUE, totalStake);

        eventValue.put("af_param_1", "PROMO");
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);

    }

    public void createAndUploadQuickBetErrorEvent(String errorMessage) {
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_ERROR_STRING, errorMessage);

        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_ERROR, map);
    }

    public void createAndUploadQuickBetSubmitEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_SUBMIT);
    }

    public void createAndUploadHowItWorksEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_HOW_IT_WORKS);
    }

    public void createAndUploadAccountCreationLinkEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_LINK);
    }

    public void createAndUploadAccountCreationStartEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_START);
    }

    /**
     * Sends the entered email and phone number under the same keys to App Center and AppsFlyer.
     * The two services use different event names.
     */
    public void createAndUploadAccountCreationContactInfoEvent(String email, String phoneNumber) {
        String eventTracker = WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO;
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO_EMAIL, email);
        map.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO_PHONE_NUMBER, phoneNumber);

        Analytics.trackEvent(eventTracker, map);

        Map<String, Object> eventValueAp = new HashMap<String, Object>();

        eventValueAp.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO_EMAIL, email);
        eventValueAp.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO_PHONE_NUMBER, phoneNumber);

        // AppsFlyer uses its own account-info event name from WHAnalyticConstant, not the App
        // Center name.
        AppsFlyerLib.getInstance().logEvent(context, WHAnalyticConstant.WH_CREATE_ACCOUNT_ACCOUNT_INFO, eventValueAp);

    }

    /**
     * Sends the name and date of birth to App Center and AppsFlyer. The address is added only when
     * one is present.
     */
    public void createAndUploadAccountCreationScanIdEvent(String firstName, String lastName, WHACAddress address, String dateOfBirth) {
        String eventTracker = WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID;
        Map<String, Object> eventValue = new HashMap<String, Object>();
        Map<String, String> map = new HashMap<>();

        map.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_FIRST_NAME, firstName);
        map.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_LAST_NAME, lastName);
        map.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_DATE_OF_BIRTH, dateOfBirth);

        eventValue.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_FIRST_NAME, firstName);
        eventValue.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_LAST_NAME, lastName);
        eventValue.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_DATE_OF_BIRTH, dateOfBirth);


        // A null address leaves out the address key entirely. When present, the address's toString
        // output is sent to both services.
        if (address != null) {
            String addressString = address.toString();
            map.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_ADDRESS, addressString);
            eventValue.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_ADDRESS, addressString);
        }

        // App Center and AppsFlyer are called back to back with the same fields.
        Analytics.trackEvent(eventTracker, map);
        AppsFlyerLib.getInstance().logEvent(context, WHAnalyticConstant.WH_CREATE_ACCOUNT_SCAN_ID, eventValue);

    }

    public void createAndUploadAccountCreationHeadToSportsBookEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_HEAD_TO_SPORTS_BOOK);
    }

    public void createAndUploadAccountCreationImHereEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_IM_HERE);
    }

    public void createAndUploadAccountCreationSelfieEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_SELFIE);
    }

    public void createAndUploadAccountCreationApprovedEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_APPROVED);
    }

    public void createAndUploadAccountCreationFinishedEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_FINISHED);
    }

    public void createAndUploadAccountCreationRejectedEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_REJECTED);
    }

    /**
     * AppsFlyer only. The promo link goes in the content parameter of an af_ad_click event.
     */
    public void createAndUploadPromoClick(String accountId, String url) {
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, accountId);
        eventValue.put(AFInAppEventParameterName.CONTENT, url);

        AppsFlyerLib.getInstance().logEvent(context, "af_ad_click", eventValue);
    }

    /**
     * Sends a Google Analytics event hit whose category is always "Action" and whose action is the
     * given name.
     */
    public void createAndUploadGAEvent(String event) {
        GATracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(event).build());
    }

    /**
     * Sets the screen to LOGIN, then sends a screen view that starts a new session. Later hits
     * from this tracker carry that screen name.
     */
    public void startGASession() {
        GATracker.setScreenName("LOGIN");
        GATracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
    }

}
