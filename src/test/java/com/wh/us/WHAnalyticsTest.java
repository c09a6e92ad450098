/*
 * Drives one log-in and a tap on Deposit Funds with each analytics SDK made observable, then
 * checks that each one received the expected event. App Center is watched through a send listener
 * installed before Log In is tapped. Facebook and AppsFlyer are watched through their debug log
 * lines, which Robolectric's ShadowLog captures. Google Analytics is checked through the hits read
 * from a tracker built with the app's tracking id.
 */
package com.wh.us;

import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.awi.cbscore.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.channel.AnalyticsListener;
import com.microsoft.appcenter.analytics.ingestion.models.EventLog;
import com.microsoft.appcenter.ingestion.models.Log;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The log-in and deposit events reach App Center, Facebook, AppsFlyer and Google Analytics. */
@Config(qualifiers = "h1200dp")
public class WHAnalyticsTest extends WHJobTestBase {

    @Test
    public void logInAndDepositEventsReachEachAnalyticsService() {
        // Stops on the log-in screen so the listener and debug switches below are in place before
        // any log-in event is sent.
        run.toLogin();
        // what each SDK is handed: App Center's send listener, and the event logs a developer build shows
        List<String> appCenter = new CopyOnWriteArrayList<>();
        // setListener is reached by reflection; the listener keeps only EventLog names, and the
        // copy-on-write list lets a sender add to it while await reads it.
        ReflectionHelpers.callStaticMethod(Analytics.class, "setListener", ReflectionHelpers.ClassParameter.from(
                AnalyticsListener.class, new AnalyticsListener() {
                    public void onBeforeSending(Log log) {
                        if (log instanceof EventLog) appCenter.add(((EventLog) log).getName());
                    }
                    public void onSendingFailed(Log log, Exception e) {
                    }
                    public void onSendingSucceeded(Log log) {
                    }
                }));
        // Debug logging makes both SDKs write their events to the log that logged() searches.
        FacebookSdk.setIsDebugEnabled(true);
        AppsFlyerLib.getInstance().setDebugLog(true);
        run.enter("10000001", "1234");
        run.toMain();
        run.tap(R.id.profileLayout);
        run.press("Deposit Funds");

        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // App Center sends its batch after 6 s
        // await runs the app until the listener has seen the log-in event, failing after
        // WHAppRun's 60 s limit.
        run.await(a -> appCenter.contains("login.Submit"));
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"whus_login_complete\""));
        assertTrue(logged("AppsFlyer", "sendTrackingWithEvent: depositfunds_initial"));
        // The whole hit list is also the assertion message, so a failure shows every recorded hit.
        String hits = GoogleAnalytics.getInstance(run.host.app).newTracker(run.host.app.getString(R.string.ga_trackingId)).getHits().toString();
        assertTrue(hits, hits.contains("screenName=LOGIN") && hits.contains("action=whus_login_complete"));
    }

    /**
     * True on the first captured log line whose tag begins with the given prefix and whose message
     * contains the text; false if none does.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(tag) && item.msg.contains(text)) return true;
        }
        return false;
    }
}
