package com.wh.us;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.awi.cbscore.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Quick bet: the default amount set on the Quick Bet screen, a long press on a price, the bet placed from the dialog. */
@Config(qualifiers = "w400dp-h2400dp")
public class WHQuickBetTest extends WHJobTestBase {

    @Override
    protected boolean startsLoggedIn() {
        return true;
    }

    @Override
    public void start() throws Exception {
        super.start();
        WHBetSlipTest.deviceAt(run, 36.1147, -115.1728);
    }

    @Test
    public void aLongPressOpensQuickBetWithTheDefaultAmountAndPlacesTheBet() {
        run.openMenu();
        WHBrowseTest.tapText(run, run.host.app.getString(R.string.nav_item_quick_bet));
        WHBetSlipTest.drawerFrames(run);
        run.type(R.id.quickBetWagerEditText, "."); // no number: refused like a zero amount
        run.tap(R.id.quickBetToggleButton);
        run.await(a -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Wager must be at least"));
        run.type(R.id.quickBetWagerEditText, "15");
        run.tap(R.id.quickBetToggleButton);

        run.openMenu();
        WHBrowseTest.tapText(run, run.host.app.getString(R.string.nav_item_available_sports));
        WHBetSlipTest.drawerFrames(run);
        WHBrowseTest.tapText(run, "NBA");
        WHBrowseTest.touchText(run, "-190", true);
        run.await(a -> ((TextView) run.view(R.id.quickBetWagerEditText)) != null
                && ((TextView) run.view(R.id.quickBetWagerEditText)).getText().toString().equals("15.00"));
        run.awaitText("Boston Celtics");
        run.await(a -> run.view(R.id.quickBetPlaceBetButton).isEnabled());
        run.type(R.id.quickBetWagerEditText, "."); // a user starting a wager with the decimal point
        run.type(R.id.quickBetWagerEditText, "11"); // another wager: the server prices it once typing pauses
        run.awaitText("16.79");
        run.await(a -> run.view(R.id.quickBetPlaceBetButton).isEnabled());
        run.tap(R.id.quickBetPlaceBetButton);
        run.await(a -> run.view(R.id.quickBetPlaceBetButton) == null); // the receipt replaces the dialog
        WHBetSlipTest.drawerFrames(run);
        run.awaitText("TSN: 100001");
        run.awaitText("11.00");
    }
}
