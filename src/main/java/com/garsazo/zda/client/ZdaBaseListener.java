/*
 * Implements every ZDAEventListener callback by logging it through DebugLog, at debug level for
 * answers and warn level for errors, so a subclass overrides only what it needs and still gets the
 * log line by calling super.
 */
package com.garsazo.zda.client;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * Base of the client helpers: logs each answer of the ZDA service. Helpers override the answers
 * they handle and call super first.
 */
public class ZdaBaseListener implements ZDAEventListener {

    @Override
    public void onVersionResponse(String version) {
        DebugLog.debug("ZDA version: " + version);
    }

    @Override
    public void onAuthenticationComplete(String token) {
        // The token itself is left out of the log.
        DebugLog.debug("ZDA authentication complete");
    }

    @Override
    public void onXmlResponse(int requestId, String xml) {
        DebugLog.debug("ZDA XML response " + requestId + ": " + xml);
    }

    @Override
    public void onComplete(int requestId, String result) {
        DebugLog.debug("ZDA request " + requestId + " complete: " + result);
    }

    @Override
    public void onGetIdentitiesResponse(Identity[] identities) {
        // Logs the count only, so identities must not be null.
        DebugLog.debug("ZDA identities: " + identities.length);
    }

    @Override
    public void onUpdateIdentityResponse(Identity[] identities) {
        DebugLog.debug("ZDA identities updated: " + identities.length);
    }

    @Override
    public void onError(int requestId, String errorMessage) {
        // ErrorNotifier passes its error code in requestId.
        DebugLog.warn("ZDA request " + requestId + " failed: " + errorMessage);
    }
}
