package com.wh.us.misc;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.awi.cbscore.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class WHApplication extends MultiDexApplication {

    public String TAG = "WHApplication";
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    /**
     * Override onCreate method.
     */
    @Override
    public void onCreate() {
        // AppsFlyer is set up before the analytics instance is created; getDefaultTracker relies
        // on sAnalytics having been assigned here.
        super.onCreate();
        setupAppsFlyer();
        sAnalytics = GoogleAnalytics.getInstance(this);
    }

    /**
     * Override onTerminate method.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Set up application data for AppsFlyer.
     */
    private void setupAppsFlyer() {

        AppsFlyerConversionListener appsFlyerListener = new AppsFlyerConversionListener() {

            /**
             * Logs the attribution data received on app open.
             * @param data data
             */
            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                // Logs every attribution key with its value at debug level.
                for (String attrName : data.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " +
                            data.get(attrName));
                }
            }

            /**
             * Conversion of the data is successful.
             * @param data data
             */
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
            }

            /**
             * Conversion of the data failed.
             * @param data data
             */
            @Override
            public void onConversionDataFail(String data) {
            }

            /**
             * Logs an attribution failure.
             * @param data data
             */
            @Override
            public void onAttributionFailure(String data) {
                Log.d(TAG, "error onAttributionFailure : " + data);
            }
        };

        String appsFlyerDevKey = getString(R.string.AF_DEV_KEY);
        // The listener is registered in init before start begins tracking, so attribution
        // callbacks can reach it.
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, appsFlyerListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this, appsFlyerDevKey);
        // Debug logging is on only when the resource is exactly "true", compared case-sensitively.
        boolean isDeveloperMode = getString(R.string.developer_mode).equals("true");
        AppsFlyerLib.getInstance().setDebugLog(isDeveloperMode);
    }

    /**
     * Get Default Tracker.
     * @return tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(getString(R.string.ga_trackingId));
        }
        return sTracker;
    }
}
