/*
 * Exercises parlay cards from the side menu. Each test starts logged in, with the device set to a
 * location, on the weekend card's grid of entries. Entries are picked by their text, and the grid
 * is scrolled when an entry is off screen. A wager is typed and confirmed with the keyboard's Done
 * action, and the main looper is then idled so toasts and button states settle before anything is
 * asserted. openWeekendCard and wagerTenOnThreeEntries are public and static so other tests can
 * reuse them with their own run.
 */
package com.wh.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHParlayCardFragment;
import com.wh.us.activities.WHParlayCardPlaceBetFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Parlay cards: from the drawer, pick entries of a card, wager within its limits, place, receipt. */
public class WHParlayCardTest extends WHJobTestBase {

    @Override
    public void start() throws Exception {
        // super.start creates the run first; the location is then set before log-in, so it is in
        // place when the app logs in.
        super.start();
        WHBetSlipTest.deviceAt(run, 36.1147, -115.1728);
        run.login("10000001", "1234");
        openWeekendCard(run);
    }

    /** From the main screen: the side menu's parlay cards, then the weekend card. */
    public static void openWeekendCard(WHAppRun run) {
        run.openMenu();
        run.touchRow(run.host.app.getString(R.string.nav_item_parlay_cards));
        run.touchRow("Weekend Parlay Card");
        run.awaitText("Make 3 to 6 Selections");
    }

    /** Three entries picked, then $10 wagered on them. */
    public static void wagerTenOnThreeEntries(WHAppRun run) {
        pick(run, "Boston Celtics +4");
        pick(run, "Phoenix Suns +1");
        pick(run, "Kansas City Chiefs -3");
        run.tap(R.id.btnParlayCardPlaceBet);
        run.await(a -> run.shows("3 Selections at $6.00"));
        wager(run, "10");
    }

    @Test
    public void aPickedWageredCardIsPlacedAndTheReceiptShowsTheServersTicket() {
        wagerTenOnThreeEntries(run);
        // A $10 wager at $6.00 per dollar pays 10 × 6 + 10 = 70.00, so the payoff includes the
        // stake.
        assertTrue(shownText(R.id.parlayCardPlaceBetTotalPayoffTextView).endsWith("70.00"));
        run.tap(R.id.btnParlayCardPlaceBet);

        run.awaitText(run.host.app.getString(R.string.bet_slip_receipt_wager_placed));
        String ticket = shownText(R.id.receiptTicketId);
        assertEquals("100001", ticket);
        assertEquals("$10.00", shownText(R.id.receiptCostTextView));
        assertEquals("$70.00", shownText(R.id.receiptMaxPayoutTextView)); // what the wager screen promised
        run.tap(R.id.btnReceiptClose);
    }

    @Test
    public void picksMustFitTheLegRangeAndWagersTheLimitsOfTheirRow() {
        String[] entries = {"Boston Celtics +4", "Los Angeles Lakers -4", "Under 228", "Golden State Warriors -1",
                "Phoenix Suns +1", "Kansas City Chiefs -3", "Las Vegas Raiders +3"};
        pick(run, entries[0]);
        pick(run, entries[1]);
        // Two picks fall below the card's range of 3 to 6, so Place Bet stays disabled and the
        // rate shows $0.00.
        assertFalse(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
        assertEquals("$0.00 per dollar wagered", shownText(R.id.parlayCardWagerTextView));
        for (int i = 2; i < entries.length; i++) {
            pick(run, entries[i]);
        }
        // Seven picks go one over the maximum of 6, which the message asks the user to remove.
        assertEquals("You can only select 6 Selections.\nPlease remove 1 selection.", shownText(R.id.parlayCardSelectionMaxMinTextView));
        assertFalse(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
        // Tapping a picked entry again unpicks it: 7 − 2 leaves 5 picks, which pay $20.00 per
        // dollar.
        pick(run, entries[6]);
        pick(run, entries[5]);
        assertEquals("5 of 6", shownText(R.id.selectionsNumberTextView));
        assertEquals("$20.00 per dollar wagered", shownText(R.id.parlayCardWagerTextView));
        run.tap(R.id.btnParlayCardPlaceBet);
        run.awaitText("5 Selections at");

        // $1 is under the $2.00 minimum and $501 is over the $500.00 maximum, so both keep the
        // button disabled. $2.50 is accepted and pays 2.5 × 20 + 2.5 = 52.50.
        wager(run, "1");
        assertEquals("Wager must be at least $2.00", ShadowToast.getTextOfLatestToast());
        assertFalse(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
        wager(run, "501");
        assertEquals("Wager range: from $2.00 to $500.00", ShadowToast.getTextOfLatestToast());
        assertFalse(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
        wager(run, "2.5");
        assertTrue(shownText(R.id.parlayCardPlaceBetTotalPayoffTextView).endsWith("52.50"));
        assertTrue(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
    }

    private String shownText(int id) {
        return ((TextView) run.view(id)).getText().toString();
    }

    /** The user taps the entry on the card, scrolling down to it if it is below the screen. */
    private static void pick(WHAppRun run, String entry) {
        // A null find means the entry is not on screen. Selecting the last item scrolls the grid
        // to the bottom, and idling lets the new rows lay out before the press.
        if (run.find(entry) == null) {
            GridView grid = (GridView) run.view(R.id.parlayEntriesGridView);
            grid.setSelection(grid.getCount() - 1);
            ShadowLooper.idleMainLooper();
        }
        run.press(entry);
    }

    /** The user types the wager and presses Done on the keyboard. */
    private static void wager(WHAppRun run, String amount) {
        run.type(R.id.parlayCardWagerEditText, amount);
        ((EditText) run.view(R.id.parlayCardWagerEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Idling runs the work queued by the Done action, so its toast and the button state are in
        // place before the caller checks them.
        ShadowLooper.idleMainLooper();
    }
}
