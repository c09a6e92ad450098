package com.wh.us.action.velvetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.awi.cbscore.R;
import com.wh.us.activities.WHMainActivity;
import com.wh.us.activities.WHSplashActivity;
import com.wh.us.model.manager.WHEnvironmentManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * The DC brand's geolocation: every check meets the licence server stand-in, which refuses, and
 * the app shows its own failure and goes no further.
 */
@RunWith(RobolectricTestRunner.class)
public class WHDCFlowTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = StubServer.start(0, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void backgroundRecheckMeetsTheRefusedLicenceAndLogsOut() throws Exception {
        // What the config leaves behind: the service links, the licence server and the retry count.
        JSONObject config = new JSONObject().put("featureLinks", new JSONArray());
        for (String key : new String[] {"accounts", "authentication", "bet", "betslip", "locations", "position",
                "product", "registrations", "messages"}) {
            config.put(key, server.baseUrl() + key + "/");
        }
        WHEnvironmentManager.shared().setConfig(app, config);
        WHEnvironmentManager.shared().setProperties(app, new JSONArray()
                .put(new JSONObject().put("key", "velveTecLicenseUrl").put("value", server.baseUrl() + "velvetec/licence"))
                .put(new JSONObject().put("key", "velveTecMaxRetries").put("value", "2")));
        WHMainActivity main = Robolectric.buildActivity(WHMainActivity.class).setup().get();

        // The alarm a successful check sets starts the service with the activity that scheduled it.
        WHGCLocator.scheduledActivity = main;
        Robolectric.buildService(WHGCRecheckService.class).create().get().onHandleIntent(new Intent());
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(app.getString(R.string.validate_location_error_bet_body), ShadowToast.getTextOfLatestToast());
        assertEquals(WHSplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
