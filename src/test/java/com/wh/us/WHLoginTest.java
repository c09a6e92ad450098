/*
 * Runs the log-in screen against the server's answers for several accounts: accepting changed
 * house rules, a wrong PIN, a locked account, a two-factor code and a stopped server. Each step
 * waits for the text the screen shows before it asserts which activity is on top.
 */
package com.wh.us;

import static org.junit.Assert.assertTrue;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHMainActivity;
import com.wh.us.activities.WHSportCompetitionsFragment;

import org.junit.Test;

/** Log in: account and PIN against the server stand-in, its errors, the two-factor code, then the main screen. */
public class WHLoginTest extends WHJobTestBase {

    @Test
    public void logInAcceptsTheHouseRulesAndShowsTheMainScreenWithItsMenuAndSports() {
        WHLoginActivity first = run.toLogin();
        run.enter("10000001", "1234");
        run.awaitText("Our house rules have changed.");
        run.press(text(R.string.cancel)); // declined: back to the start, and the next log-in asks again
        // Declining must lead to a new WHLoginActivity instance, not first, that shows Ok, so the
        // test proves the log-in screen was started again.
        run.await(a -> a instanceof WHLoginActivity && a != first && run.shows("Ok"));
        run.press("Ok");
        run.enter("10000001", "1234");
        run.awaitText("Our house rules have changed.");
        run.press("I Accept");
        WHMainActivity main = run.toMain();

        run.awaitText("500.00");
        run.openMenu();
        run.awaitText(text(R.string.nav_item_available_sports));
        run.awaitText(text(R.string.nav_item_logout));
        // The fragment in container_body being WHSportCompetitionsFragment shows that the sports
        // list is what the main screen opens with.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WHSportCompetitionsFragment);
    }

    @Test
    public void aWrongPinOrALockedAccountIsRefusedWithTheServersReason() {
        run.toLogin();
        run.enter("10000001", "9999");
        run.awaitText("Incorrect account number or PIN. 2 attempts left.");
        run.press(text(R.string.ok));
        run.enter("10000003", "1111");
        run.awaitText("Your account is locked. Please contact customer service.");
        // A locked account stays on WHLoginActivity and never reaches the main screen.
        assertTrue(run.host.activity() instanceof WHLoginActivity);
    }

    @Test
    public void twoFactorAccountsAskForTheCodeAndRetryAWrongOne() {
        run.toLogin();
        run.enter("10000002", "2468");
        run.awaitText(text(R.string.two_factor_text));
        // "000000" is refused and "135790" is accepted. The balance of 250.00, unlike the first
        // account's 500.00, shows that this account's data was loaded.
        run.type(R.id.editCode, "000000");
        run.tap(R.id.btnOther);
        run.awaitText(text(R.string.two_factor_incorrect));
        run.type(R.id.editCode, "135790");
        run.tap(R.id.btnOther);
        run.toMain();
        run.awaitText("250.00");
    }

    @Test
    public void withTheServerGoneTheLogInFailsOnTheLogInScreen() {
        run.toLogin();
        // The server stops after the log-in screen is up but before the PIN is sent, so only the
        // log-in request finds no server.
        run.stopServer();
        run.enter("10000001", "1234");
        run.awaitText(text(R.string.error_login_generic));
        assertTrue(run.host.activity() instanceof WHLoginActivity);
    }
}
