package com.wh.us;

import com.awi.cbscore.R;
import com.wh.us.activities.WHMainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** My Odds: its competitions, a competition's events, an event's markets, a market's selections into the bet slip. */
@Config(qualifiers = "w400dp-h2400dp")
public class WHMyOddsTest extends WHJobTestBase {

    @Override
    protected boolean startsLoggedIn() {
        return true;
    }

    /** Opens the events of the competition "My Odds". */
    private void toCompetitionEvents() {
        run.openMenu();
        WHBrowseTest.tapText(run, run.host.app.getString(R.string.nav_item_my_odds));
        WHBetSlipTest.drawerFrames(run);
        WHBrowseTest.tapText(run, "My Odds");
    }

    /** At the end the phone turns on the event's markets, and Android makes that screen again. */
    @Test
    public void myOddsLeadsFromCompetitionsToSelectionsThatGoIntoTheBetSlip() {
        toCompetitionEvents();
        WHBrowseTest.tapText(run, "My Odds Specials");
        WHBrowseTest.tapText(run, "Raiders and Golden Knights both win");
        WHBrowseTest.tapText(run, "+450");
        WHBetSlipTest.slipCount(run, "1");
        run.host.controller.recreate();
        run.await(a -> a instanceof WHMainActivity && !a.isFinishing());
    }

    /** The phone turns on a competition's events: Android makes that screen again. */
    @Test
    public void theEventsAreMadeAgainWhenThePhoneTurns() {
        toCompetitionEvents();
        run.host.controller.recreate();
        run.await(a -> a instanceof WHMainActivity && !a.isFinishing());
    }
}
