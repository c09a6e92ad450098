package com.wh.us;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.awi.cbscore.R;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.manager.WHACDataStorageManager;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHLocationTrackingConfiguration;
import com.wh.us.model.manager.WHMyOddsCompetitionSelectionManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.messaging.WHMessagingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * What every job test shares: a run of the app for each test, from the launcher or, where the job starts on the main
 * screen, logged in (startsLoggedIn); the run stopped after the test; the app's strings. A job with more set-up
 * overrides start() and calls it first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WHJobTestBase {

    protected WHAppRun run;

    /** Whether each test starts logged in on the main screen (loggedIn) instead of at the launcher. */
    protected boolean startsLoggedIn() {
        return false;
    }

    @Before
    public void start() throws Exception {
        run = startsLoggedIn() ? loggedIn() : new WHAppRun();
    }

    @After
    public void stop() throws Exception {
        run.stop();
        if (startsLoggedIn()) {
            freshProcess();
        }
    }

    protected String text(int id) {
        return run.host.app.getString(id);
    }

    /**
     * A run on a device whose user has allowed the app's permissions, logged in to the main screen. The app starts
     * as a new process: the singletons that earlier tests in this JVM left (a sign-up, a bet slip, a messaging
     * client bound to an old broker) are dropped first.
     */
    static WHAppRun loggedIn() throws Exception {
        freshProcess();
        WHAppRun run = new WHAppRun();
        shadowOf(run.host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        run.login("10000001", "1234");
        if (run.view(R.id.tutorialOverlayLayout).getVisibility() == View.VISIBLE) {
            run.tap(R.id.tutorialOverlayLayout);
            run.await(a -> run.view(R.id.tutorialOverlayLayout).getVisibility() != View.VISIBLE); // it fades, then lets taps through
        }
        return run;
    }

    /** Drops the app's singletons, as a new process of the app starts without them. */
    static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {WHACManager.class, WHACDataStorageManager.class, WHBetSlipManager.class, WHUserInfo.class, WHMessagingClient.class,
                WHMyOddsCompetitionSelectionManager.class, WHEnvironmentManager.class, WHLocationTrackingConfiguration.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof WHMessagingClient) {
                        ((WHMessagingClient) field.get(null)).disconnect(); // no reconnecting to a stopped broker
                    }
                    field.set(null, null);
                }
            }
        }
    }
}
