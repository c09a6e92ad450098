// Stand-in for Google Analytics v4's HitBuilders (play-services-analytics-impl is not served; see README "Stand-ins").
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builds the hits a Tracker sends: each is a map of named values with its type. */
public final class HitBuilders {

    private HitBuilders() {
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            hit.put("type", "screenview");
        }

        public ScreenViewBuilder setNewSession() {
            hit.put("session", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
