package com.wh.us;

import com.awi.cbscore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9, My Odds: its competitions, a competition's events, an event's markets, a market's selections into the bet slip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class WHMyOddsTest {

    private WHAppRun run;

    @Before
    public void start() throws Exception {
        run = WHBrowseTest.loggedIn();
    }

    @After
    public void stop() throws Exception {
        run.stop();
        WHBrowseTest.freshProcess();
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
