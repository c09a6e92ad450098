package com.wh.us.action.velvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.awi.cbscore.R;
import com.wh.us.WHJobTestBase;
import com.wh.us.WHParlayCardTest;
import com.wh.us.activities.WHMainActivity;
import com.wh.us.activities.WHSplashActivity;
import com.wh.us.model.manager.WHEnvironmentManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The DC brand's geolocation: every check meets the licence server stand-in, which refuses, and
 * the app shows its own failure and goes no further.
 */
@Config(shadows = WHDCFlowTest.DCBrand.class)
public class WHDCFlowTest extends WHJobTestBase {

    /** The DC brand's build: the same resources with the brand flag isDC set. */
    @Implements(Resources.class)
    public static class DCBrand extends ShadowResources {
        @RealObject
        Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            return id == R.bool.isDC || reflector(Real.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            boolean getBoolean(int id);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backgroundRecheckMeetsTheRefusedLicenceAndLogsOut() throws Exception {
        // What the config leaves behind: the service links, the licence server and the retry count.
        JSONObject config = new JSONObject().put("featureLinks", new JSONArray());
        for (String key : new String[] {"accounts", "authentication", "bet", "betslip", "locations", "position",
                "product", "registrations", "messages"}) {
            config.put(key, run.server.baseUrl() + key + "/");
        }
        WHEnvironmentManager.shared().setConfig(app, config);
        WHEnvironmentManager.shared().setProperties(app, new JSONArray()
                .put(new JSONObject().put("key", "velveTecLicenseUrl").put("value", run.server.baseUrl() + "velvetec/licence"))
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

    @Test
    public void fromTheLauncherLogInAndAParlayBetMeetTheRefusedLicence() throws Exception {
        run.login("10000001", "1234");
        // The log-in screen's check (reason LOGIN) runs once the main screen is up.
        run.await(a -> logged("WHLoginActivity", "location error: " + WHGCLocator.ERROR_VALIDATE_LOCATION));
        assertTrue(logged("WHLoginActivity", "location Progress: " + app.getString(R.string.locating)));
        // The licence server refused, each retry found no licence to give the client, and no packet was made.
        assertTrue(logged("WHGCLicenseGetter", "downloadWithError: 403"));
        assertTrue(logged("WHGCComplyLocator", "Retries Left:0"));
        assertFalse(logged("WHGCGeoPacketGetter", "GeoPacket retrieved"));

        // A parlay card bet: its check meets the same refusal, the app shows its location error
        // and places nothing.
        WHParlayCardTest.openWeekendCard(run);
        WHParlayCardTest.wagerTenOnThreeEntries(run);
        run.tap(R.id.btnParlayCardPlaceBet);
        run.await(a -> app.getString(R.string.validate_location_error_bet_body).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(run.shows(app.getString(R.string.bet_slip_receipt_wager_placed)));
        assertTrue(run.shows("3 Selections at $6.00"));
    }

    private static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
