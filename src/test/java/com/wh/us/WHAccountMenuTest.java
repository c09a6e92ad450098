/*
 * Drives the main screen through the run helper from WHJobTestBase. The test logs in, opens the
 * profile menu, follows its open-tickets and deposit links, and checks each page against the test
 * server. The h1200dp qualifier gives the screen a height of 1200dp.
 */
package com.wh.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHMainActivity;
import com.wh.us.activities.WHModalActivity;
import com.wh.us.activities.WHModalWebViewActivity;
import com.wh.us.model.manager.WHUserInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The profile menu: name, balances and links; open tickets with the session; the deposit page and its completion. */
@Config(qualifiers = "h1200dp")
public class WHAccountMenuTest extends WHJobTestBase {

    @Test
    public void theProfileMenuShowsTheAccountOpensItsTicketsAndCompletesADeposit() throws Exception {
        run.login("10000001", "1234");
        run.tap(R.id.profileLayout);
        run.awaitText("Jane Doe");
        assertTrue(run.screen(), run.shows("10000001") && run.shows("$500.00") && run.shows("Self Limits"));

        run.press("Open Tickets");
        run.await(a -> a instanceof WHModalActivity);
        // The tickets page is requested for the logged-in account with onlyOpen=1, relative to the
        // test server's base URL.
        assertEquals(run.server.baseUrl() + "v1/history/10000001?onlyOpen=1", run.webPage());
        Map<String, String> headers = shadowOf(run.find(WebView.class)).getLastAdditionalHttpHeaders();
        // The web view sends the session token as an extra header, the same token the user info
        // holds after login.
        assertEquals(WHUserInfo.shared().getToken(), headers.get("X-WHUS-Session"));
        run.activity().onBackPressed();
        run.await(a -> a instanceof WHMainActivity);

        run.tap(R.id.profileLayout);
        run.press("Deposit Funds");
        run.await(a -> a instanceof WHModalWebViewActivity);
        // the user deposits $25 on the page (the web view's form post)
        assertTrue(run.http("POST", "deposit", "ACCT_ID=10000001&TOKEN=" + WHUserInfo.shared().getToken() + "&amount=25").startsWith("200"));
        run.tap(R.id.webViewCloseButton);
        run.await(a -> a instanceof WHMainActivity);
        // $500.00 plus 25 gives $525.00, which the main screen must show once the deposit view is
        // closed.
        run.awaitText("$525.00");
    }
}
