package com.wh.us;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHMainActivity;
import com.wh.us.activities.WHModalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 13, self-limits (read, set, refuse, clear) and cooling-off, which ends in log-out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WHSelfLimitsTest {

    private WHAppRun run;

    @Before
    public void start() throws Exception {
        run = new WHAppRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void aLimitIsSetRefusedWhenNotANumberAndClearedLater() throws Exception {
        run.login("10000001", "1234");
        run.tap(R.id.profileLayout);
        run.press("Self Limits");
        run.await(a -> a instanceof WHModalActivity);
        run.awaitText("No Limit");

        run.tap(R.id.btnDepDaily);
        run.type(R.id.editAmount, "1O0");
        run.tap(R.id.btnConfirm);
        run.awaitText("Please enter a number.");
        assertFalse(run.http("GET", "v2/accounts/10000001/voluntaryLimits", null).contains("maxValue"));

        run.type(R.id.editAmount, "100");
        run.tap(R.id.btnConfirm);
        run.awaitText("$100.00");

        run.tap(R.id.btnDepDaily);
        run.tap(R.id.btnNoLimit);
        run.awaitText("Daily Limit: No Limit, effective");
        assertTrue(run.shows("$100.00"));
    }

    /** Hours 1 to 23 only; the server's refusal is shown as it words it; a looser limit waits, a tighter one applies. */
    @Test
    public void limitRulesOfTheScreenAndTheServer() {
        run.login("10000001", "1234");
        run.tap(R.id.profileLayout);
        run.press("Self Limits");
        run.awaitText("No Limit");

        run.tap(R.id.btnTimeDaily);
        run.type(R.id.editAmount, "24");
        run.tap(R.id.btnConfirm);
        run.awaitText("Please enter a number of hours from 1 to 23.");
        run.type(R.id.editAmount, "5");
        run.tap(R.id.btnConfirm);
        run.awaitText("5 Hours");

        run.tap(R.id.btnDepWeekly);
        run.type(R.id.editAmount, "-5");
        run.tap(R.id.btnConfirm);
        run.awaitText("The limit must be zero (no limit) or more.");
        run.press("OK");

        run.tap(R.id.btnSpendWeekly);
        run.type(R.id.editAmount, "50");
        run.tap(R.id.btnConfirm);
        run.awaitText("$50.00");
        run.tap(R.id.btnSpendWeekly);
        run.type(R.id.editAmount, "80");
        run.tap(R.id.btnConfirm);
        run.awaitText("Weekly Limit: $80.00, effective");
        assertTrue(run.shows("$50.00"));
    }

    @Test
    public void coolingOffTakesDaysWithinTheRangeAndLogsOut() {
        run.login("10000001", "1234");
        run.openMenu();
        run.press("Cooling Off");
        run.await(a -> run.view(R.id.setCoolingOffButton) != null);
        run.tap(R.id.setCoolingOffButton);
        run.type(R.id.editAmount, "2");
        pressDialogButton();
        run.awaitText("Please enter a number between 3 and 30.");
        run.type(R.id.editAmount, "3");
        pressDialogButton();
        run.awaitText("Are you sure?");
        pressDialogButton();
        run.awaitText("Log Out");
        pressDialogButton();
        run.await(a -> a instanceof WHLoginActivity);

        run.enter("10000001", "1234");
        run.awaitText("cooling-off period");
    }

    /** The dialog's own positive button (Confirm, then Log Out). */
    private void pressDialogButton() {
        run.activity().onUserInteraction();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
