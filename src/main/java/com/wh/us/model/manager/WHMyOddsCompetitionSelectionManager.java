/*
 * Holds the last competition, event and market picked on the My Odds screens in one lazily created
 * instance for the whole process; one screen sets a value and a later one reads it. Each setter
 * replaces only its own field, so values from earlier picks stay until they are overwritten.
 */
package com.wh.us.model.manager;

import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;

/**
 * Singleton holding the competition, event and market picked on the My Odds screens, so the next
 * screen can open them.
 */
public class WHMyOddsCompetitionSelectionManager {

    private static WHMyOddsCompetitionSelectionManager manager;
    private WHCompetition competition;
    private WHEvent event;
    private WHMarket market;

    /**
     * Creates the instance on the first call; its fields then live as long as the process.
     */
    public static WHMyOddsCompetitionSelectionManager shared() {
        if (manager == null) manager = new WHMyOddsCompetitionSelectionManager();
        return manager;
    }

    public WHCompetition getCompetition() {
        return competition;
    }

    public void setCompetition(WHCompetition competition) {
        this.competition = competition;
    }

    public WHEvent getEvent() {
        return event;
    }

    public void setEvent(WHEvent event) {
        this.event = event;
    }

    public WHMarket getMarket() {
        return market;
    }

    public void setMarket(WHMarket market) {
        this.market = market;
    }
}
