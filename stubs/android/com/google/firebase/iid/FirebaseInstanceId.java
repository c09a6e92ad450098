// Stand-in for Firebase IID's FirebaseInstanceId (Google Play services is not there; see README "Stand-ins").
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * The app's instance id: made on the device at the first request and kept in the app's
 * preferences, so it stays the same until the app's data is cleared.
 */
public final class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_ID = "id";

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Application application) {
        preferences = application.getSharedPreferences(PREFERENCES, Application.MODE_PRIVATE);
    }

    /** The instance of the application running in this process. */
    public static FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("no application in this process");
        }
        return new FirebaseInstanceId(application);
    }

    public String getId() {
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String id = getId();
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }
        }, null);
    }
}
