/*
 * Drives the bet slip from a logged-in start: prices are tapped into the slip, the slip drawer is
 * drawn open frame by frame, and wagers are typed into its fields. Tests then place bets and wait
 * for the server's ticket number on the receipt, or for the message that blocks placement. The
 * static helpers share the WHAppRun of the base class. They set the device's GPS fix, count wager
 * fields by id, and wait on the slip counter, so they must follow the on-screen order. For
 * example, select comes before openSlip, and the device fix is set before the bet is placed.
 */
package com.wh.us;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.awi.cbscore.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Bet slip: selections into the slip, wagers, location check, placing the bet, the receipt with the server's ticket. */
@Config(qualifiers = "w400dp-h2400dp")
public class WHBetSlipTest extends WHJobTestBase {

    /** The device is at the given place (its GPS fix). */
    static void deviceAt(WHAppRun run, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The fix goes through Robolectric's shadow LocationManager, which hands it to the
        // location listeners registered there.
        shadowOf(run.host.app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Types the wager into the index-th wager field of the slip and ends the edit with Done. */
    static void wager(WHAppRun run, int id, int index, String amount) {
        // Waits until at least index + 1 matching fields are visible, then collects them again
        // from the current activity to pick the field.
        run.await(a -> fields(a.getWindow().getDecorView(), id, new java.util.ArrayList<>()).size() > index);
        EditText field = fields(run.activity().getWindow().getDecorView(), id, new java.util.ArrayList<>()).get(index);
        field.requestFocus();
        shadowOf(run.activity()).setCurrentFocus(field);
        field.setText(amount);
        // The Done action ends the edit as the keyboard key would. Focus is cleared afterwards so
        // the next wager starts with no field focused.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(run.activity()).setCurrentFocus(null);
        ShadowLooper.idleMainLooper();
    }

    static java.util.List<EditText> fields(View view, int id, java.util.List<EditText> found) {
        // A hidden or gone view is skipped with its whole subtree, so indexes count only visible
        // fields, in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view.getId() == id && view instanceof EditText) {
            found.add((EditText) view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            fields(((android.view.ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    /** From the main screen: NBA's games, then each price tapped into the slip, its count going up. */
    static void select(WHAppRun run, String... prices) {
        WHBrowseTest.tapText(run, "NBA");
        // After each tap the slip counter must reach the selection's position. For example, the
        // second price waits for "2" before the next tap.
        for (int i = 0; i < prices.length; i++) {
            WHBrowseTest.tapText(run, prices[i]);
            slipCount(run, String.valueOf(i + 1));
        }
    }

    static void slipCount(WHAppRun run, String count) {
        run.await(a -> ((android.widget.TextView) a.findViewById(R.id.betSlipCount)).getText().toString().equals(count));
        // Once the count matches, 3 s of posted work runs before the next step.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Taps the bet-slip icon; the drawer slides in frame by frame, as the screen draws it. */
    static void openSlip(WHAppRun run) {
        run.tap(R.id.tooBarBetSlipLayout);
        drawerFrames(run);
    }

    /** The frames of a drawer sliding in or out, as the screen draws them. */
    static void drawerFrames(WHAppRun run) {
        DrawerLayout drawer = run.activity().findViewById(R.id.drawer_layout);
        // Sixty frames at 16 ms run about 0.96 s of the drawer's scroll animation.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected boolean startsLoggedIn() {
        return true;
    }

    @Test
    public void twoSelectionsMakeSinglesAndAParlayThatIsPlacedAfterTheLocationCheck() {
        deviceAt(run, 36.1147, -115.1728);
        select(run, "-190", "+105");
        openSlip(run);
        run.awaitText("Parlay");
        wager(run, R.id.betSlipWagerEditText, 0, "20");
        run.awaitText("20.00");
        // The figure matches a $20 single at -190: 20 + 20 × 100 / 190 = 30.53.
        run.awaitText("Payout: $30.53");
        run.tap(R.id.btnBetSlipPlaceBet);
        run.awaitText("TSN: 100001");
    }

    @Test
    public void aSelectionRemovedLeavesASingleAndClearEmptiesTheSlip() {
        select(run, "-190", "+105");
        openSlip(run);
        run.awaitText("Parlay");
        run.tap(R.id.betSlipRemoveItem);
        slipCount(run, "1");
        // The Parlay line must disappear once only one selection is left; shows() scrolls the
        // lists while it looks.
        run.await(a -> !run.shows("Parlay"));
        run.tap(R.id.btnClearSlip);
        slipCount(run, "0");
        run.awaitText(run.host.app.getString(R.string.bet_slip_no_open_bet_message));
    }

    @Test
    public void blockingMessagesASuspendedMarketAndAWagerOverTheBalanceKeepPlaceBetOff() {
        select(run, "-190");
        openSlip(run);
        // A $1 wager is under the $2 minimum, so the message shows and Place Bet stays off.
        wager(run, R.id.betSlipWagerEditText, 0, "1");
        run.awaitText("The minimum wager is $2.00.");
        assertFalse(run.view(R.id.btnBetSlipPlaceBet).isEnabled());

        // $600 clears the minimum message, yet Place Bet stays off.
        wager(run, R.id.betSlipWagerEditText, 0, "600");
        run.await(a -> !run.shows("The minimum wager is"));
        assertFalse(run.view(R.id.btnBetSlipPlaceBet).isEnabled());

        wager(run, R.id.betSlipWagerEditText, 0, "20");
        run.await(a -> run.view(R.id.btnBetSlipPlaceBet).isEnabled());
        run.server.setMarketStatus("20013", true, true);
        run.awaitText("betting on this market is closed for now.");
        assertFalse(run.view(R.id.btnBetSlipPlaceBet).isEnabled());
    }

    @Test
    public void aBetFromOutsideTheStateIsRefusedAndAtTheBorderItIsPlacedAfterARetry() {
        // This fix lies outside Nevada; the refusal arrives as a toast, not on the slip.
        deviceAt(run, 34.05, -118.24);
        select(run, "-190");
        openSlip(run);
        wager(run, R.id.betSlipWagerEditText, 0, "20");
        run.await(a -> run.view(R.id.btnBetSlipPlaceBet).isEnabled());
        run.tap(R.id.btnBetSlipPlaceBet);
        run.await(a -> "Error 400: You appear to be outside Nevada. Betting is only allowed inside Nevada.".equals(ShadowToast.getTextOfLatestToast()));

        // The second fix is near the border, which brings up the border prompt and its retry.
        deviceAt(run, 37.0, -117.315);
        run.await(a -> run.view(R.id.btnBetSlipPlaceBet).isEnabled());
        run.tap(R.id.btnBetSlipPlaceBet);
        run.awaitText("You are close to the Nevada border.");
        run.press(run.host.app.getString(R.string.try_again));
        deviceAt(run, 36.1147, -115.1728); // the next fix, inside the state
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the border's 60 s of fixes
        run.awaitText("TSN: 100001");
    }

    @Test
    public void aBetWhoseTicketsTheServerHoldsBackTimesOutOnTheReceipt() {
        deviceAt(run, 36.1147, -115.1728);
        // Tickets are held back for an hour, far beyond the 30 s wait below, so the receipt can
        // only time out.
        run.server.setTicketDelay(TimeUnit.HOURS.toMillis(1));
        select(run, "-190");
        openSlip(run);
        wager(run, R.id.betSlipWagerEditText, 0, "20");
        run.tap(R.id.btnBetSlipPlaceBet);
        run.awaitText("Pending: 0 of 1");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // betPlacementTimeoutSeconds
        run.awaitText("Time Out");
        run.awaitText(run.host.app.getString(R.string.bet_slip_receipt_warning));
    }

    @Test
    public void aPriceThatMovesWhileTheBetIsPlacedIsOfferedAgainAtTheNewPrice() {
        deviceAt(run, 36.1147, -115.1728);
        select(run, "-190");
        openSlip(run);
        wager(run, R.id.betSlipWagerEditText, 0, "20");
        run.await(a -> run.view(R.id.btnBetSlipPlaceBet).isEnabled());
        run.tap(R.id.btnBetSlipPlaceBet);
        // The price moves on the server after the tap, while the placement is under way.
        run.server.moveSelection("200105", -210, null);
        run.awaitText("has changed");
        run.awaitText("Boston Celtics, -190 to -210");
        run.press(run.host.app.getString(R.string.yes));
        run.awaitText("TSN: 100001");
    }

    @Test
    public void threeSelectionsOfThreeEventsMakeRoundRobinsAndAWagerOnOneIsPlaced() {
        deviceAt(run, 36.1147, -115.1728);
        select(run, "-190", "+105");
        // Back leaves NBA's games so an NHL price can be added as the third selection.
        run.activity().onBackPressed();
        WHBrowseTest.tapText(run, "NHL");
        WHBrowseTest.tapText(run, "+115");
        slipCount(run, "3");
        openSlip(run);
        run.awaitText("Round Robins");
        run.awaitText("2's");
        // Index 4 is the fifth visible wager field in layout order, as fields() collects them.
        wager(run, R.id.betSlipWagerEditText, 4, "5");
        // Three legs by 2's make three two-leg parlays, so $5 each totals 3 × 5 = 15.00.
        run.awaitText("15.00");
        run.tap(R.id.btnBetSlipPlaceBet);
        run.awaitText("15.00 3 Leg Round Robin Parlay by 2's");
        run.awaitText("TSN: 100001");
    }

    @Test
    public void spreadsOfTwoEventsOfferTeaserLevelsAndATeaserAtOneIsPlaced() {
        deviceAt(run, 36.1147, -115.1728);
        select(run, "+4\u00bd", "-1\u00bd");
        openSlip(run);
        WHBrowseTest.tapText(run, "+4 Pts");
        // A 4-point teaser adds 4 to each spread: +4½ becomes +8½ and -1½ becomes +2½.
        run.awaitText("Boston Celtics (+4\u00bd \u2192 +8\u00bd)");
        run.awaitText("Golden State Warriors (-1\u00bd \u2192 +2\u00bd)");
        wager(run, R.id.betSlipWagerEditText, 2, "20");
        run.awaitText("20.00");
        run.tap(R.id.btnBetSlipPlaceBet);
        run.awaitText("20.00 2 Leg 4 Point Teaser");
        run.awaitText("TSN: 100001");
    }

    @Test
    public void aBoughtHalfPointMovesTheSpreadToTheServersLineAndIsPlacedAtIt() {
        deviceAt(run, 36.1147, -115.1728);
        select(run, "+4\u00bd");
        openSlip(run);
        run.press(run.host.app.getString(R.string.buy_half_point));
        ((android.widget.SeekBar) run.view(R.id.buyPointSeekBar)).setProgress(1);
        run.tap(R.id.buyButton);
        // Buying a half point moves +4½ to +5, and the price then shows as -120.
        run.awaitText("(+5)");
        run.awaitText("-120");
        wager(run, R.id.betSlipWagerEditText, 0, "20");
        run.tap(R.id.btnBetSlipPlaceBet);
        run.awaitText("Boston Celtics, (+5), -120");
        run.awaitText("TSN: 100001");
    }
}
