/*
 * Drives a logged-in account through the self-limits screen and the cooling-off dialog, checking
 * what the screen shows after each step. setLimit taps a limit's button and hands the rest to
 * confirmLimit, which types an amount, confirms and waits for the expected text, whether an
 * outcome or an error. pressDialogButton clicks the newest AlertDialog's positive button and
 * drains the main looper, so the dialog's next step is up before the test waits on it. The
 * cooling-off tests depend on the dialog's fixed order: days, then the confirm question, then Log
 * Out.
 */
package com.wh.us;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHMainActivity;
import com.wh.us.activities.WHModalActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Self-limits (read, set, refuse, clear) and cooling-off, which ends in log-out. */
@Config(qualifiers = "h1200dp")
public class WHSelfLimitsTest extends WHJobTestBase {

    @Test
    public void aLimitIsSetRefusedWhenNotANumberAndClearedLater() throws Exception {
        run.login("10000001", "1234");
        run.tap(R.id.profileLayout);
        run.press("Self Limits");
        run.await(a -> a instanceof WHModalActivity);
        run.awaitText("No Limit");

        // "1O0" holds a letter O, not a zero, so it is refused; the GET that follows shows the
        // server's limits still carry no maxValue.
        setLimit(R.id.btnDepDaily, "1O0", "Please enter a number.");
        assertFalse(run.http("GET", "v2/accounts/10000001/voluntaryLimits", null).contains("maxValue"));

        // No button tap here: after the refusal the same daily-deposit entry is still open for
        // another amount.
        confirmLimit("100", "$100.00");

        run.tap(R.id.btnDepDaily);
        run.tap(R.id.btnNoLimit);
        run.awaitText("Daily Limit: No Limit, effective");
        // Clearing loosens the limit, so the old $100.00 is still shown beside the pending No
        // Limit.
        assertTrue(run.shows("$100.00"));
    }

    /** Hours 1 to 23 only; the server's refusal is shown as it words it; a looser limit waits, a tighter one applies. */
    @Test
    public void limitRulesOfTheScreenAndTheServer() {
        run.login("10000001", "1234");
        run.tap(R.id.profileLayout);
        run.press("Self Limits");
        run.awaitText("No Limit");

        // 24 is one past the allowed range and is refused; 5 is then typed into the entry that is
        // still open.
        setLimit(R.id.btnTimeDaily, "24", "Please enter a number of hours from 1 to 23.");
        confirmLimit("5", "5 Hours");

        setLimit(R.id.btnDepWeekly, "-5", "The limit must be zero (no limit) or more.");
        // The refusal must be dismissed with OK before the next limit's button can be tapped.
        run.press("OK");

        // 50 applies at once; the looser 80 only shows as pending, so $50.00 is still displayed.
        setLimit(R.id.btnSpendWeekly, "50", "$50.00");
        setLimit(R.id.btnSpendWeekly, "80", "Weekly Limit: $80.00, effective");
        assertTrue(run.shows("$50.00"));
    }

    @Test
    public void coolingOffTakesDaysWithinTheRangeAndLogsOut() {
        run.login("10000001", "1234");
        run.openMenu();
        run.press("Cooling Off");
        run.await(a -> run.view(R.id.setCoolingOffButton) != null);
        run.tap(R.id.setCoolingOffButton);
        // 2 is below the range, so the dialog stays on its days step and takes 3 next.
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

        // Logging in again is refused with a message naming the cooling-off period.
        run.enter("10000001", "1234");
        run.awaitText("cooling-off period");
    }

    /** A cooling-off dialog closed with Back at its confirm step takes days again when it is opened again. */
    @Test
    public void coolingOffOpenedAgainAfterBackAtTheConfirmStepTakesDays() {
        run.login("10000001", "1234");
        run.openMenu();
        run.press("Cooling Off");
        run.await(a -> run.view(R.id.setCoolingOffButton) != null);
        run.tap(R.id.setCoolingOffButton);
        run.type(R.id.editAmount, "3");
        pressDialogButton();
        run.awaitText("Are you sure?");
        ShadowDialog.getLatestDialog().onBackPressed();
        // Lets the dismissal finish before the button is tapped again.
        ShadowLooper.idleMainLooper();

        run.tap(R.id.setCoolingOffButton);
        assertTrue(run.view(R.id.editAmount).isShown());
    }

    /** The limit's button, then the amount typed and confirmed; the screen shows the outcome. */
    private void setLimit(int button, String amount, String shown) {
        run.tap(button);
        confirmLimit(amount, shown);
    }

    /**
     * Expects the limit's amount entry to be open already.
     */
    private void confirmLimit(String amount, String shown) {
        run.type(R.id.editAmount, amount);
        run.tap(R.id.btnConfirm);
        run.awaitText(shown);
    }

    /** The dialog's own positive button (Confirm, then Log Out). */
    private void pressDialogButton() {
        // Reports a user interaction to the activity, as a real touch would, before clicking the
        // button.
        run.activity().onUserInteraction();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the dialog's next step or the log-out is posted before the test
        // goes on.
        ShadowLooper.idleMainLooper();
    }
}
