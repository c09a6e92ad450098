// Stand-in for the Estimote core SDK's EstimoteSDK (the SDK is not served; see README "Stand-ins").
package com.estimote.coresdk.common.config;

import android.content.Context;

/** Keeps the app id and token the app identifies itself with; there is no cloud to send them to. */
public final class EstimoteSDK {

    private static String appId;
    private static String appToken;

    private EstimoteSDK() {
    }

    public static void initialize(Context context, String appId, String appToken) {
        EstimoteSDK.appId = appId;
        EstimoteSDK.appToken = appToken;
    }

}
