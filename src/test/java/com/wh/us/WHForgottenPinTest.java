/*
 * Covers the help paths on the log-in screen: the forgotten-PIN dialog for a known account and for
 * an unknown one, and the links that open WHModalWebViewActivity on the live-chat and how-it-works
 * pages. Pages are checked by prefix, so any query after the path is ignored.
 */
package com.wh.us;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHModalWebViewActivity;

import org.junit.Test;

/** On the log-in screen: forgotten PIN, forgotten account number (live chat) and how it works (web pages). */
public class WHForgottenPinTest extends WHJobTestBase {

    @Test
    public void theForgottenPinIsEmailedAndAnUnknownAccountIsToldToCall() {
        run.toLogin();
        run.tap(R.id.forgotPasswordTextView);
        assertNull(((TextView) run.view(R.id.editCode)).getHint()); // no two-factor hint on the account field
        run.type(R.id.editCode, "10000001");
        run.press(text(R.string.reset));
        run.awaitText("We have emailed your PIN to j***@example.com.");
        run.press(text(R.string.ok));

        // The dialog is opened a second time after OK closes the first; 19999999 is an account the
        // server does not know.
        run.tap(R.id.forgotPasswordTextView);
        run.type(R.id.editCode, "19999999");
        run.press(text(R.string.reset));
        run.awaitText(text(R.string.please_contact_customer_service_with_number));
    }

    @Test
    public void theForgottenAccountNumberAndHowItWorksOpenTheirWebPages() {
        run.toLogin();
        run.tap(R.id.forgotAccountNameTextView);
        run.press(text(R.string.login_open_chat));
        run.await(a -> a instanceof WHModalWebViewActivity);
        assertTrue(run.webPage().startsWith(run.server.baseUrl() + "pages/live-chat"));

        // Back finishes the modal page, and the test waits for WHLoginActivity before tapping, so
        // the info button it taps belongs to the log-in screen.
        run.activity().onBackPressed();
        run.await(a -> a instanceof WHLoginActivity);
        run.tap(R.id.infoButton);
        run.await(a -> a instanceof WHModalWebViewActivity);
        assertTrue(run.webPage().startsWith(run.server.baseUrl() + "pages/how-it-works"));
    }
}
