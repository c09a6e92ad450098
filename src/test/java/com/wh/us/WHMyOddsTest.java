package com.wh.us;

import com.awi.cbscore.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** My Odds: its competitions, a competition's events, an event's markets, a market's selections into the bet slip. */
@Config(qualifiers = "w400dp-h2400dp")
public class WHMyOddsTest extends WHJobTestBase {

    @Override
    protected boolean startsLoggedIn() {
        return true;
    }

    @Test
    public void myOddsLeadsFromCompetitionsToSelectionsThatGoIntoTheBetSlip() {
        run.openMenu();
        WHBrowseTest.tapText(run, run.host.app.getString(R.string.nav_item_my_odds));
        WHBetSlipTest.drawerFrames(run);
        WHBrowseTest.tapText(run, "My Odds");
        WHBrowseTest.tapText(run, "My Odds Specials");
        WHBrowseTest.tapText(run, "Raiders and Golden Knights both win");
        WHBrowseTest.tapText(run, "+450");
        WHBetSlipTest.slipCount(run, "1");
    }
}
