// Stand-in for Google Analytics v4's GoogleAnalytics (play-services-analytics-impl is not served; see README "Stand-ins").
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The app's analytics: one Tracker per tracking id, each keeping the hits sent to it. Sends nothing out. */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private static Context instanceContext;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instanceContext != application) {
            instance = new GoogleAnalytics();
            instanceContext = application;
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
