package com.wh.us.model.manager;

import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;

/**
 * Singleton holding the competition and event picked on the My Odds screens, so the next screen
 * can open them.
 */
public class WHMyOddsCompetitionSelectionManager {

    private static WHMyOddsCompetitionSelectionManager manager;
    private WHCompetition competition;
    private WHEvent event;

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
}
