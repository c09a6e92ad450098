/*
 * Holds the shared ZDA session and runs its startup chain. initializeZda gets the service,
 * registers for push and asks for the version; onVersionResponse then authenticates with the
 * stored credentials, and onAuthenticationComplete stores the token. The other helpers treat a
 * non-null token as "initialized", and the initializing flag makes callbacks that arrive outside a
 * running startup do nothing. The methods that read or write this state are synchronized on the
 * singleton, so the callbacks and the getters used by other helpers see consistent values.
 */
package com.garsazo.zda.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garsazo.zda.client.api.ZDAClassFactory;
import com.garsazo.zda.client.api.ZDAEventService;

public class ZdaInitializationHelper extends ZdaBaseListener {
    private static ZdaInitializationHelper ourInstance = new ZdaInitializationHelper();

    private ZDAEventService zdaService = null;
    private String token = null;
    private String zdaVersion = null;
    private String credentialsApi = null;
    private String credentialsPassword = null;
    /**
     * True from initializeZda until the authentication result, an error or logOut. It blocks a
     * second startup and makes late version or authentication callbacks do nothing.
     */
    private boolean initializing = false;
    private Context context;


    private ZdaInitializationHelper() {
    }

    public static ZdaInitializationHelper getInstance() {
        return ourInstance;
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized ZDAEventService getZdaService() {
        return zdaService;
    }

    public synchronized String getZdaVersion() {
        return zdaVersion;
    }

    /**
     * Does nothing when a token already exists or a startup is running. The outcome is reported
     * only through events, never through a return value.
     */
    public synchronized void initializeZda(Context context, String credentialsApi, String credentialsPassword) {
        if (isInitialized() || initializing) {
            return;
        }

        this.context = context;
        this.credentialsApi = credentialsApi;
        this.credentialsPassword = credentialsPassword;

        this.initializing = true;
        this.zdaService = ZDAClassFactory.getEventService(context);
        this.zdaService.registerForPush();
        this.zdaService.getVersion(this);
    }

    public synchronized boolean isInitialized() {
        return this.token != null;
    }

    public synchronized void logOut() {
        if (zdaService != null) {
            zdaService.resetState(null);
        }
        // Clearing the token makes isInitialized false, so the other helpers refuse new requests
        // until initializeZda runs again.
        this.token = null;
        this.initializing = false;
        ZdaEventsManager.getInstance().onEvent(1005);
    }

    @Override
    public synchronized void onAuthenticationComplete(String token) {
        super.onAuthenticationComplete(token);

        // Ignored unless a startup is running, so an authentication result that arrives after
        // logOut or after an error does not restore a token.
        if (initializing) {
            this.token = token;
            ZdaEventsManager.getInstance().onEvent(1002, this.token);
            this.initializing = false;
            ZdaEventsManager.getInstance().onEvent(1003);
        }
    }

    @Override
    public synchronized void onError(int requestId, String errorMessage) {
        // An error at the version step or the authentication step ends the startup without a
        // token, so initializeZda can be called again.
        super.onError(requestId, errorMessage);
        this.initializing = false;
        ZdaEventsManager.getInstance().onEvent(1004);
    }

    @Override
    public synchronized void onVersionResponse(String version) {
        super.onVersionResponse(version);

        if (initializing) {
            this.zdaVersion = version;
            ZdaEventsManager.getInstance().onEvent(1001, this.zdaVersion);

            // authenticateUser gets null unless the context is an Activity; in that case the
            // logged warning says permissions will not be checked.
            Activity act = null;
            if (context != null && context instanceof Activity) {
                act = (Activity) context;
            }
            if (act == null) {
                Log.w("ZDA", "ZdaInitializationHelper: the context is not an Activity. Permissions will not be checked. See authenticateUser.");
            }

            zdaService.authenticateUser(credentialsApi, credentialsPassword, this, act);
        }
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }
}
