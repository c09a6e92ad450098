// Stand-in for the Xiaomi GetApps referrer library's GetAppsReferrerStateListener (not served; see README "Stand-ins").
package com.miui.referrer.api;

/**
 * The optional interface AppsFlyer refers to when the Xiaomi store's referrer library is present.
 * A JVM verifier needs the type to load AppsFlyer; the library itself is not here, so nothing
 * implements or calls it.
 */
public interface GetAppsReferrerStateListener {
}
