package com.wh.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHParlayCardFragment;
import com.wh.us.activities.WHParlayCardPlaceBetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 10, parlay cards: from the drawer, pick entries of a card, wager within its limits, place, receipt. */
@RunWith(RobolectricTestRunner.class)
public class WHParlayCardTest {

    private WHAppRun run;

    @Before
    public void start() throws Exception {
        run = new WHAppRun();
        Location lasVegas = new Location(LocationManager.GPS_PROVIDER);
        lasVegas.setLatitude(36.1147);
        lasVegas.setLongitude(-115.1728);
        lasVegas.setAccuracy(10);
        lasVegas.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) run.host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lasVegas);
        run.login("10000001", "1234");
        run.openMenu();
        touchRow(run.host.app.getString(R.string.nav_item_parlay_cards));
        touchRow("Weekend Parlay Card");
        run.awaitText("Make 3 to 6 Selections");
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void aPickedWageredCardIsPlacedAndTheReceiptShowsTheServersTicket() {
        pick("Boston Celtics +4");
        pick("Phoenix Suns +1");
        pick("Kansas City Chiefs -3");
        run.tap(R.id.btnParlayCardPlaceBet);
        run.await(a -> run.shows("3 Selections at $6.00"));
        wager("10");
        assertTrue(text(R.id.parlayCardPlaceBetTotalPayoffTextView).endsWith("70.00"));
        run.tap(R.id.btnParlayCardPlaceBet);

        run.awaitText(run.host.app.getString(R.string.bet_slip_receipt_wager_placed));
        String ticket = text(R.id.receiptTicketId);
        assertEquals("100001", ticket);
        assertEquals("$10.00", text(R.id.receiptCostTextView));
        assertEquals("$60.00", text(R.id.receiptMaxPayoutTextView));
        run.tap(R.id.btnReceiptClose);
    }

    @Test
    public void picksMustFitTheLegRangeAndWagersTheLimitsOfTheirRow() {
        String[] entries = {"Boston Celtics +4", "Los Angeles Lakers -4", "Under 228", "Golden State Warriors -1",
                "Phoenix Suns +1", "Kansas City Chiefs -3", "Las Vegas Raiders +3"};
        pick(entries[0]);
        pick(entries[1]);
        assertFalse(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
        assertEquals("$0.00 per dollar wagered", text(R.id.parlayCardWagerTextView));
        for (int i = 2; i < entries.length; i++) {
            pick(entries[i]);
        }
        assertEquals("You can only select 6 Selections.\nPlease remove 1 selection.", text(R.id.parlayCardSelectionMaxMinTextView));
        assertFalse(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
        pick(entries[6]);
        pick(entries[5]);
        assertEquals("5 of 6", text(R.id.selectionsNumberTextView));
        assertEquals("$20.00 per dollar wagered", text(R.id.parlayCardWagerTextView));
        run.tap(R.id.btnParlayCardPlaceBet);
        run.awaitText("5 Selections at");

        wager("1");
        assertEquals("Wager must be at least $2.00", ShadowToast.getTextOfLatestToast());
        assertFalse(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
        wager("501");
        assertEquals("Wager range: from $2.00 to $500.00", ShadowToast.getTextOfLatestToast());
        assertFalse(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
        wager("2.5");
        assertTrue(text(R.id.parlayCardPlaceBetTotalPayoffTextView).endsWith("52.50"));
        assertTrue(run.view(R.id.btnParlayCardPlaceBet).isEnabled());
    }

    private String text(int id) {
        return ((TextView) run.view(id)).getText().toString();
    }

    /** The user taps the entry on the card, scrolling down to it if it is below the screen. */
    private void pick(String entry) {
        if (run.find(entry) == null) {
            GridView grid = (GridView) run.view(R.id.parlayEntriesGridView);
            grid.setSelection(grid.getCount() - 1);
            ShadowLooper.idleMainLooper();
        }
        run.press(entry);
    }

    /** The user types the wager and presses Done on the keyboard. */
    private void wager(String amount) {
        run.type(R.id.parlayCardWagerEditText, amount);
        ((EditText) run.view(R.id.parlayCardWagerEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    /** A finger taps the list row that shows the text. */
    private void touchRow(String text) {
        run.awaitText(text);
        View row = run.find(text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        run.activity().onUserInteraction();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
