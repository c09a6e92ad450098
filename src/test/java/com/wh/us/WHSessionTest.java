package com.wh.us;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHMainActivity;
import com.wh.us.model.manager.WHInactivityTimeCheckManager;
import com.wh.us.model.manager.WHUserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The session: balance refreshed on return, inactivity prompt, log-out back to the start. */
public class WHSessionTest extends WHJobTestBase {

    @Test
    public void theBalanceIsRefreshedOnReturnAndLogOutLeadsBackToLogIn() {
        run.login("10000001", "1234");
        run.awaitText("500.00");
        run.server.credit("10000001", 25);
        run.host.controller.pause().stop().restart().resume();
        run.awaitText("525.00");

        run.logout();
    }

    /** With a daily log-in time limit the heartbeat (every 30 s, the config's) checks the session; an ended one logs out. */
    @Test
    public void theHeartbeatOfATimeLimitedAccountLogsOutWhenTheSessionHasEnded() throws Exception {
        run.login("10000001", "1234");
        assertTrue(run.http("POST", "v2/accounts/10000001/voluntaryLimits/login-time/daily", "{\"maxValue\":7200}").startsWith("200"));
        run.logout();
        run.enter("10000001", "1234");
        run.toMain();
        assertTrue(run.http("DELETE", "v1/sessions/" + WHUserInfo.shared().getToken(), null).startsWith("200"));
        run.host.runUntil(a -> run.shows("Your session has ended. Please log in again."), 45000);
        run.press(text(R.string.ok));
        run.await(a -> a instanceof WHLoginActivity);
    }

    /** Fifteen minutes untouched (the config's inactivity time-out) bring the prompt; unanswered for 20 s it logs out. */
    @Test
    public void anIdleSessionIsPromptedAndLoggedOutUnlessTheUserContinues() {
        WHMainActivity main = run.login("10000001", "1234");
        long idle = System.currentTimeMillis() - 16 * 60 * 1000;
        WHInactivityTimeCheckManager.shareManager(main).setActivityLastTouchTime(idle);
        run.press(text(R.string.continue_button_text));
        assertFalse(run.shows(text(R.string.session_activity_message)));

        WHInactivityTimeCheckManager.shareManager(main).setActivityLastTouchTime(idle);
        run.awaitText(text(R.string.session_activity_message));
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        run.await(a -> a instanceof WHLoginActivity);
    }
}
